/*
 * Binds Carousel items into SimpleListViewHolder rows on top of FooterAdapter and turns row clicks
 * into onCarouselClick2 calls on an optional CarouselClickListener. The base adapter gets
 * viewListener through getDefaultListener. viewListener's onItemClick maps the clicked position
 * back to an item and forwards it, while the other callbacks fall through to the interface
 * defaults. Positions outside the item list bind nothing and click nothing.
 */
package cz.o2.o2tv.adapters;

import android.view.View;
import android.view.ViewGroup;

import cz.o2.o2tv.adapter.FooterAdapter;
import cz.o2.o2tv.carousel.BaseViewHolder.PositionClickListener;
import cz.o2.o2tv.carousel.SimpleListViewHolder;
import cz.o2.o2tv.core.models.unity.Carousel;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class CarouselAdapter2 extends FooterAdapter<Carousel, SimpleListViewHolder> {
    /**
     * Reads items and clickListener when the click happens, so a listener set after binding still
     * receives clicks.
     */
    private PositionClickListener viewListener = new PositionClickListener() {
        @Override
        public void onItemClick(View view, int i) {
            List items = getItems();
            if (items != null) {
                // getOrNull returns null for a position outside the list, e.g. position 5 in a
                // 5-item list, and the call then ends without a callback.
                Carousel carousel = (Carousel) CollectionsKt.getOrNull(items, i);
                if (carousel != null) {
                    CarouselClickListener clickListener = getClickListener();
                    if (clickListener != null) {
                        clickListener.onCarouselClick2(carousel);
                    }
                }
            }
        }

        @Override
        public void onItemLongClick(View view, int i) {
            PositionClickListener.DefaultImpls.onItemLongClick(this, view, i);
        }

        @Override
        public void onClick(View view) {
            PositionClickListener.DefaultImpls.onClick(this, view);
        }

        @Override
        public boolean onLongClick(View view) {
            return PositionClickListener.DefaultImpls.onLongClick(this, view);
        }
    };
    private CarouselClickListener clickListener;

    public interface CarouselClickListener {
        void onCarouselClick2(Carousel carousel);
    }

    protected PositionClickListener getDefaultListener() {
        return this.viewListener;
    }

    public final CarouselClickListener getClickListener() {
        return this.clickListener;
    }

    /**
     * super.onBindViewHolder runs before the item is bound; if the position has no carousel or the
     * list is null, only the super call takes effect.
     */
    public void onBindViewHolder(SimpleListViewHolder simpleListViewHolder, int i) {
        super.onBindViewHolder(simpleListViewHolder, i);
        List items = getItems();
        if (items != null) {
            Carousel carousel = (Carousel) CollectionsKt.getOrNull(items, i);
            if (carousel != null) {
                simpleListViewHolder.bindCarousel(carousel);
            }
        }
    }

    public SimpleListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SimpleListViewHolder(viewGroup);
    }

    /**
     * Passing null stops click delivery, because the click handler checks for a listener each
     * time.
     */
    public final void setClickListener(CarouselClickListener carouselClickListener) {
        this.clickListener = carouselClickListener;
    }
}
