/*
 * Observes a RecyclerViewWithEmpty's adapter and shows or hides its empty view on each full data
 * change. RecyclerViewWithEmpty also calls onChanged itself when its own visibility is set. Only
 * the whole-set callback is overridden, so range inserts or removals alone leave the empty view as
 * it was.
 */
package cz.o2.o2tv.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cz.o2.o2tv.extensions2.ViewExtensions;

public final class EmptyStateObserver
  extends RecyclerView.AdapterDataObserver
{
  /**
   * Owning list; each check reads its adapter, empty view and visibility at that moment.
   */
  final RecyclerViewWithEmpty recyclerView;
  
  EmptyStateObserver(RecyclerViewWithEmpty recyclerView)
  {
    this.recyclerView = recyclerView;
  }
  
  // Shows the empty view only while the list is visible and has no items.
  @Override
  public void onChanged()
  {
    if ((this.recyclerView.getAdapter() != null) && (RecyclerViewWithEmpty.getEmptyView(this.recyclerView) != null))
    {
      View emptyView = RecyclerViewWithEmpty.getEmptyView(this.recyclerView);
      if (emptyView != null)
      {
        RecyclerView.Adapter<?> adapter = this.recyclerView.getAdapter();
        // For example, an adapter with 0 items on a hidden list keeps the empty view hidden.
        boolean showEmpty = (adapter != null) && (adapter.getItemCount() == 0) && ViewExtensions.isVisible(this.recyclerView);
        ViewExtensions.makeVisible(emptyView, showEmpty);
      }
    }
  }
}
