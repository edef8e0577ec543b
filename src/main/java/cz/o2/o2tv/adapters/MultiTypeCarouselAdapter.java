/*
 * Shows Carousel items in CarouselViewHolder2 rows over FooterAdapter. The holder layout is chosen
 * per adapter from the carousel type passed to the constructor, not per row. Binding sends view
 * type 2 to bindMore and every other position to bindCarousel, and recycling calls reset on the
 * holder. Clicks reach the base adapter through getDefaultListener; itemListener2 maps the clicked
 * position to an item and calls the optional MultiTypeClickListener.
 */
package cz.o2.o2tv.adapters;

import android.view.View;
import android.view.ViewGroup;

import cz.o2.o2tv.adapter.FooterAdapter;
import cz.o2.o2tv.carousel.BaseViewHolder.PositionClickListener;
import cz.o2.o2tv.carousel.CarouselViewHolder2;
import cz.o2.o2tv.core.models.unity.Carousel;
import cz.o2.o2tv.core.models.unity.CarouselType;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class MultiTypeCarouselAdapter extends FooterAdapter<Carousel, CarouselViewHolder2> {
    /**
     * Compared against CarouselType int values in onCreateViewHolder; it is fixed for the life of
     * the adapter.
     */
    private final int carouselType;
    private MultiTypeClickListener clickListener;
    private PositionClickListener itemListener2;

    public interface MultiTypeClickListener {
        void onCarouselClick(Carousel carousel);
    }

    public MultiTypeCarouselAdapter(int i) {
        this.carouselType = i;
        // Looks the item up when the click happens, so list changes after binding are seen; a
        // position outside the list or an absent listener does nothing, and the other callbacks
        // use the interface defaults.
        this.itemListener2 = new PositionClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                List items = getItems();
                if (items != null) {
                    Carousel carousel = (Carousel) CollectionsKt.getOrNull(items, i);
                    if (carousel != null) {
                        MultiTypeClickListener clickListener = getClickListener();
                        if (clickListener != null) {
                            clickListener.onCarouselClick(carousel);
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
    }

    protected PositionClickListener getDefaultListener() {
        return this.itemListener2;
    }

    public final MultiTypeClickListener getClickListener() {
        return this.clickListener;
    }

    /**
     * The super call runs for every position. For view type 2 the holder gets bindMore with no
     * item lookup; any other type binds the carousel at i, if one exists.
     */
    public void onBindViewHolder(CarouselViewHolder2 carouselViewHolder2, int i) {
        super.onBindViewHolder(carouselViewHolder2, i);
        if (getItemViewType(i) != 2) {
            List items = getItems();
            if (items != null) {
                Carousel carousel = (Carousel) CollectionsKt.getOrNull(items, i);
                if (carousel != null) {
                    carouselViewHolder2.bindCarousel(carousel);
                }
            }
        } else {
            carouselViewHolder2.bindMore();
        }
    }

    public CarouselViewHolder2 onCreateViewHolder(ViewGroup viewGroup, int i) {
        int i2 = this.carouselType;
        // The choice depends on carouselType and ignores the view type i, so every row of one
        // adapter gets the same holder kind, including a type 2 row; for example, CHANNELS gives
        // createChannelsHolder and an unmatched value gives createDefaultHolder.
        return i2 == CarouselType.CHANNELS.getIntValue() ? CarouselViewHolder2.factory.createChannelsHolder(viewGroup) : i2 == CarouselType.LIST.getIntValue() ? CarouselViewHolder2.factory.createListHolder(viewGroup) : i2 == CarouselType.CATEGORY_TV.getIntValue() ? CarouselViewHolder2.factory.createCategoryTvHolder(viewGroup) : CarouselViewHolder2.factory.createDefaultHolder(viewGroup);
    }

    /**
     * reset runs after the base recycling, so the holder is cleared before it is bound again.
     */
    public void onViewRecycled(CarouselViewHolder2 carouselViewHolder2) {
        super.onViewRecycled(carouselViewHolder2);
        carouselViewHolder2.reset();
    }

    /**
     * Passing null stops click delivery, because the click handler checks for a listener each
     * time.
     */
    public final void setClickListener(MultiTypeClickListener multiTypeClickListener) {
        this.clickListener = multiTypeClickListener;
    }
}
