/*
 * Lays out content history entries as a grid carousel of CarouselViewHolder2 cells. A position of
 * view type 2 becomes a "more" cell. Clicks on a position are resolved by a shared
 * PositionClickListener into the ContentHistory at that index, which is passed to an optional
 * Kotlin function stored in itemSelectedCallback. The callback is read at click time, so it may be
 * assigned at any point, and while it is null clicks do nothing. The context and a width dimension
 * resource are handed to GridAdapter on construction, and holders are reset after base recycling.
 */
package cz.o2.o2tv.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cz.o2.o2tv.R;
import cz.o2.o2tv.adapter.GridAdapter;
import cz.o2.o2tv.carousel.BaseViewHolder;
import cz.o2.o2tv.carousel.BaseViewHolder.PositionClickListener.PositionClickListenerHelper;
import cz.o2.o2tv.carousel.CarouselViewHolder2;
import cz.o2.o2tv.core.models.nangu.ContentHistory;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContentHistoryCarouselAdapter
extends GridAdapter<ContentHistory, CarouselViewHolder2> {

    /**
     * Stored with a contravariant type so a function accepting any supertype of ContentHistory can
     * be assigned. The getter narrows it back for callers.
     */
    private Function1<? super ContentHistory, Unit> itemSelectedCallback;
    /**
     * A single handler for all holders, exposed to the base class through getDefaultListener.
     */
    private BaseViewHolder.PositionClickListener itemClickHandler = new BaseViewHolder.PositionClickListener(){

        public void onClick(@NotNull View view) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            PositionClickListenerHelper.dispatchClick(this, view);
        }

        public boolean onLongClick(@NotNull View view) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            return PositionClickListenerHelper.dispatchLongClick(this, view);
        }

        // A null list, a position beyond the last entry, or a null callback each end the click
        // without effect.
        public void onItemClick(@NotNull View view, int n) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            List<? extends ContentHistory> list = ContentHistoryCarouselAdapter.this.getItems();
            if (list != null) {
                ContentHistory contentHistory = CollectionsKt.getOrNull(list, n);
                if (contentHistory != null) {
                    Function1<ContentHistory, Unit> function1 = ContentHistoryCarouselAdapter.this.getItemSelectedCallback();
                    if (function1 != null) {
                        // The Unit result is discarded, since only the side effect of the callback
                        // matters.
                        Unit unit = function1.invoke(contentHistory);
                    }
                }
            }
        }

        // Item long clicks do nothing beyond the helper's no-op.
        public void onItemLongClick(@NotNull View view, int n) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            PositionClickListenerHelper.noOpLongClick(this, view, n);
        }
    };

    /**
     * The context may be null. It is passed to GridAdapter together with the carousel base width
     * dimension id.
     */
    public ContentHistoryCarouselAdapter(@Nullable Context context) {
        super(context, R.dimen.carousel_view_base_width);
    }

    @Override
    @NotNull
    protected BaseViewHolder.PositionClickListener getDefaultListener() {
        return this.itemClickHandler;
    }

    @Nullable
    public final Function1<ContentHistory, Unit> getItemSelectedCallback() {
        // The unchecked cast only narrows the stored function type, and the value itself is
        // returned unchanged.
        return (Function1<ContentHistory, Unit>) this.itemSelectedCallback;
    }

    @Override
    public void onBindViewHolder(@NotNull CarouselViewHolder2 carouselViewHolder2, int n) {
        Intrinsics.checkParameterIsNotNull(carouselViewHolder2, "holder");
        // The base binding runs before the "more" check, so it also covers the "more" cell.
        super.onBindViewHolder(carouselViewHolder2, n);
        // view type 2 is the trailing "more" item
        if (this.getItemViewType(n) == 2) {
            carouselViewHolder2.bindMore();
            return;
        }
        List<? extends ContentHistory> list = this.getItems();
        // A null list or an out-of-range index gives null, and the holder is then left as the base
        // binding set it.
        ContentHistory contentHistory = list != null ? CollectionsKt.getOrNull(list, n) : null;
        if (contentHistory != null) {
            carouselViewHolder2.bindHistory(contentHistory);
        }
    }

    @Override
    public CarouselViewHolder2 onCreateViewHolder(ViewGroup viewGroup, int n) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        // All view types share the history carousel holder, and bindMore or bindHistory decides
        // its content per position.
        return CarouselViewHolder2.Companion.createHistoryCarouselHolder(viewGroup);
    }

    @Override
    public void onViewRecycled(@NotNull CarouselViewHolder2 carouselViewHolder2) {
        Intrinsics.checkParameterIsNotNull(carouselViewHolder2, "holder");
        super.onViewRecycled(carouselViewHolder2);
        // reset() follows base recycling so the holder is cleared before any rebind.
        carouselViewHolder2.reset();
    }

    /**
     * Passing null disables click forwarding from the next click on.
     */
    public final void setItemSelectedCallback(@Nullable Function1<? super ContentHistory, Unit> function1) {
        this.itemSelectedCallback = function1;
    }
}
