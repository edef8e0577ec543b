/*
 * RecyclerView that keeps one EmptyStateObserver registered on whichever adapter is current and
 * re-checks its empty view whenever its own visibility is set. setEmptyView only stores the view,
 * so the empty view updates at the next adapter change or visibility call.
 */
package cz.o2.o2tv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewWithEmpty
  extends RecyclerView
{
  private View emptyView;
  /**
   * One observer for the life of the view, moved from adapter to adapter in setAdapter.
   */
  private final EmptyStateObserver observer = new EmptyStateObserver(this);
  
  public RecyclerViewWithEmpty(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public RecyclerViewWithEmpty(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }
  
  /**
   * Static accessor through which EmptyStateObserver reads the private empty view.
   */
  public static final View getEmptyView(RecyclerViewWithEmpty recyclerView)
  {
    return recyclerView.emptyView;
  }
  
  @Override
  public void setAdapter(RecyclerView.Adapter adapter)
  {
    RecyclerView.Adapter<?> currentAdapter = getAdapter();
    // Unregistering first stops the old adapter's changes from toggling this view's empty view.
    if (currentAdapter != null) {
      currentAdapter.unregisterAdapterDataObserver(this.observer);
    }
    super.setAdapter(adapter);
    if (adapter != null) {
      adapter.registerAdapterDataObserver(this.observer);
    }
  }
  
  public final void setEmptyView(View emptyView)
  {
    this.emptyView = emptyView;
  }
  
  @Override
  public void setVisibility(int visibility)
  {
    super.setVisibility(visibility);
    // Re-checks right away, so hiding the list also hides the empty view, and showing it can show
    // the empty view.
    this.observer.onChanged();
  }
}
