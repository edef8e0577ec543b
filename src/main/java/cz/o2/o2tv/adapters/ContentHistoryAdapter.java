/*
 * Shows the user's content history as a row of CarouselViewHolder2 cells, where a position of view
 * type 2 is bound as a "more" cell instead of a history entry. One anonymous
 * PositionClickListener, supplied to the base FooterAdapter via getDefaultListener, maps a clicked
 * position to the ContentHistory at that index. It then passes that entry to the
 * HistoryClickListener in historyListener. That listener is fetched on every click, so it can be
 * set after construction or cleared with null, and a null listener means clicks are ignored.
 * Holders are reset after base recycling.
 */
package cz.o2.o2tv.adapters;

import android.view.View;
import android.view.ViewGroup;

import cz.o2.o2tv.adapter.FooterAdapter;
import cz.o2.o2tv.carousel.BaseViewHolder;
import cz.o2.o2tv.carousel.BaseViewHolder.PositionClickListener.PositionClickListenerHelper;
import cz.o2.o2tv.carousel.CarouselViewHolder2;
import cz.o2.o2tv.core.models.nangu.ContentHistory;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContentHistoryAdapter
extends FooterAdapter<cz.o2.o2tv.core.models.nangu.ContentHistory, CarouselViewHolder2> {

    /**
     * One handler instance serves every holder of this adapter. Its view callbacks only forward to
     * PositionClickListenerHelper, and the position callbacks do the item lookup.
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

        // Uses getOrNull, so a null list or a position such as 4 in a four-entry list produces no
        // callback and no exception.
        public void onItemClick(@NotNull View view, int n) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            List<? extends ContentHistory> list = ContentHistoryAdapter.this.getItems();
            if (list != null) {
                ContentHistory contentHistory = CollectionsKt.getOrNull(list, n);
                if (contentHistory != null) {
                    HistoryClickListener historyClickListener = ContentHistoryAdapter.this.getHistoryListener();
                    if (historyClickListener != null) {
                        historyClickListener.onHistoryClicked(contentHistory);
                    }
                }
            }
        }

        // Long clicks are routed to the helper's no-op, so historyListener never hears about them.
        public void onItemLongClick(@NotNull View view, int n) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            PositionClickListenerHelper.noOpLongClick(this, view, n);
        }
    };
    @Nullable
    private HistoryClickListener historyListener;

    @Override
    @NotNull
    protected BaseViewHolder.PositionClickListener getDefaultListener() {
        return this.itemClickHandler;
    }

    @Nullable
    public final HistoryClickListener getHistoryListener() {
        return this.historyListener;
    }

    @Override
    public void onBindViewHolder(@NotNull CarouselViewHolder2 carouselViewHolder2, int n) {
        ContentHistory contentHistory;
        Intrinsics.checkParameterIsNotNull(carouselViewHolder2, "holder");
        // Base binding comes first for every position, the "more" cell included.
        super.onBindViewHolder(carouselViewHolder2, n);
        // view type 2 is the trailing "more" item
        if (this.getItemViewType(n) != 2) {
            List<? extends ContentHistory> list = this.getItems();
            // When the list is null or shorter than the position, the holder keeps only what the
            // base binding set.
            if (list == null || (contentHistory = CollectionsKt.getOrNull(list, n)) == null) return;
            carouselViewHolder2.bindHistory(contentHistory);
            return;
        }
        carouselViewHolder2.bindMore();
    }

    @Override
    public CarouselViewHolder2 onCreateViewHolder(ViewGroup viewGroup, int n) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        // Every view type gets the same history holder, so the "more" cell is told apart only at
        // bind time by bindMore.
        return CarouselViewHolder2.Companion.createHistoryHolder(viewGroup);
    }

    @Override
    public void onViewRecycled(@NotNull CarouselViewHolder2 carouselViewHolder2) {
        Intrinsics.checkParameterIsNotNull(carouselViewHolder2, "holder");
        super.onViewRecycled(carouselViewHolder2);
        // Clearing through reset() follows the base recycling, so a reused holder starts from a
        // cleared state before its next bind.
        carouselViewHolder2.reset();
    }

    /**
     * Read on every click, so a replacement applies from the next click without rebinding.
     */
    public final void setHistoryListener(@Nullable HistoryClickListener historyClickListener) {
        this.historyListener = historyClickListener;
    }

    public static interface HistoryClickListener {
        public void onHistoryClicked(@NotNull ContentHistory history);
    }

}
