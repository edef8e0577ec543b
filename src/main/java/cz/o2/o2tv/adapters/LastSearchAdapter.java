/*
 * Lists previous searches as LastSearchViewHolder rows on top of FooterAdapter. A shared
 * PositionClickListener maps a clicked position to the LastSearchItem at that index and passes it
 * to the SearchItemClickListener in searchListener. The listener is read at click time, so it can
 * be set later or cleared with null to ignore clicks. On recycling, the click listeners on the
 * row's view are removed after base recycling.
 */
package cz.o2.o2tv.adapters;

import android.view.View;
import android.view.ViewGroup;

import cz.o2.o2tv.adapter.FooterAdapter;
import cz.o2.o2tv.carousel.BaseViewHolder;
import cz.o2.o2tv.carousel.BaseViewHolder.PositionClickListener.PositionClickListenerHelper;
import cz.o2.o2tv.carousel.LastSearchViewHolder;
import cz.o2.o2tv.core.models.LastSearchItem;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LastSearchAdapter
extends FooterAdapter<LastSearchItem, LastSearchViewHolder> {

    /**
     * Created once and shared by every row. Its view callbacks only delegate to
     * PositionClickListenerHelper, and onItemClick does the lookup.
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

        // getOrNull guards the index, so a click at a position with no item, such as 3 in a
        // three-entry list, does nothing.
        public void onItemClick(@NotNull View view, int n) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            List<? extends LastSearchItem> list = LastSearchAdapter.this.getItems();
            if (list != null) {
                LastSearchItem lastSearchItem = CollectionsKt.getOrNull(list, n);
                if (lastSearchItem != null) {
                    SearchItemClickListener searchItemClickListener = LastSearchAdapter.this.getSearchListener();
                    if (searchItemClickListener != null) {
                        searchItemClickListener.onSearchItemClicked(lastSearchItem);
                    }
                }
            }
        }

        // Long clicks reach only the helper's no-op, so searchListener is never told about them.
        public void onItemLongClick(@NotNull View view, int n) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            PositionClickListenerHelper.noOpLongClick(this, view, n);
        }
    };
    @Nullable
    private SearchItemClickListener searchListener;

    @Override
    @NotNull
    protected BaseViewHolder.PositionClickListener getDefaultListener() {
        return this.itemClickHandler;
    }

    @Nullable
    public final SearchItemClickListener getSearchListener() {
        return this.searchListener;
    }

    public void onBindViewHolder(@NotNull LastSearchViewHolder lastSearchViewHolder, int n) {
        Intrinsics.checkParameterIsNotNull(lastSearchViewHolder, "holder");
        // The base binding runs first. There is no "more" view-type branch here, so every position
        // with an item is bound the same way.
        super.onBindViewHolder(lastSearchViewHolder, n);
        List<? extends LastSearchItem> list = this.getItems();
        if (list == null) return;
        LastSearchItem lastSearchItem = CollectionsKt.getOrNull(list, n);
        // A position with no item keeps only the base binding.
        if (lastSearchItem == null) return;
        lastSearchViewHolder.bind(lastSearchItem);
    }

    public LastSearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        return new LastSearchViewHolder(viewGroup);
    }

    @Override
    public void onViewRecycled(@NotNull LastSearchViewHolder lastSearchViewHolder) {
        Intrinsics.checkParameterIsNotNull(lastSearchViewHolder, "holder");
        super.onViewRecycled(lastSearchViewHolder);
        // itemView is checked for null before its listeners are cleared, so a holder without a
        // view is skipped.
        View view = lastSearchViewHolder.itemView;
        if (view == null) return;
        BaseViewHolder.ListenerBinder listenerBinder = BaseViewHolder.Companion;
        Intrinsics.checkExpressionValueIsNotNull(view, "it");
        // Removes the listeners from the recycled row's view, so a reused row does not keep the
        // previous binding's listeners.
        listenerBinder.clearListeners(view);
    }

    /**
     * Applies from the next click on, because onItemClick reads the listener each time.
     */
    public final void setSearchListener(@Nullable SearchItemClickListener searchItemClickListener) {
        this.searchListener = searchItemClickListener;
    }

    public static interface SearchItemClickListener {
        public void onSearchItemClicked(@NotNull LastSearchItem item);
    }

}
