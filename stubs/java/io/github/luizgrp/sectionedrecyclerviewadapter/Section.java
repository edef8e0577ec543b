// Stand-in for SectionedRecyclerViewAdapter's Section (io.github.luizgrp.sectionedrecyclerviewadapter,
// served by no registry): a block of rows with an optional header; while LOADING or EMPTY it shows one
// loading or empty row in place of its items.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Section {
    public enum State { LOADING, LOADED, EMPTY }

    final SectionParameters parameters;
    private State state = State.LOADED;

    public Section(SectionParameters parameters) {
        this.parameters = parameters;
    }

    public final State getState() {
        return state;
    }

    public final void setState(State state) {
        this.state = state;
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /** Called when the parameters say the header view will be provided. */
    public View getHeaderView(ViewGroup parent) {
        throw new UnsupportedOperationException("getHeaderView is not overridden");
    }

    /** Called when the parameters say the loading view will be provided. */
    public View getLoadingView(ViewGroup parent) {
        throw new UnsupportedOperationException("getLoadingView is not overridden");
    }

    /** Called when the parameters say the empty view will be provided. */
    public View getEmptyView(ViewGroup parent) {
        throw new UnsupportedOperationException("getEmptyView is not overridden");
    }

    final boolean hasHeader() {
        return parameters.headerViewWillBeProvided;
    }

    /** Rows of this section in the adapter, header included. */
    final int getSectionItemsTotal() {
        return (hasHeader() ? 1 : 0) + (state == State.LOADED ? getContentItemsTotal() : 1);
    }
}
