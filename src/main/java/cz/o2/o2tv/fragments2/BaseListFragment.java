/*
 * Base for list screens that show items in a wrapping grid with a skeleton loader and separate
 * empty and error placeholders. Subclasses supply the adapter, the retry click listener and view
 * lookup; onViewCreated wires them into the recycler view and starts the skeleton at once.
 * Subclasses then call updateEmptyState when data or an error arrives, which hides the skeleton
 * and picks the placeholder, and showLoading to bring the skeleton back. onDestroyView detaches
 * the retry listener before clearing cached views.
 */
package cz.o2.o2tv.fragments2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import cz.pelvalin.mobile.langusta.L;
import cz.pelvalin.mobile.langusta.Listener;
import cz.o2.o2tv.R;
import cz.o2.o2tv.extensions2.ViewExtensions;
import cz.o2.o2tv.utils.EmptyDividerDecoration;
import cz.o2.o2tv.views.PlaceholderView;
import cz.o2.o2tv.views.RecyclerViewWithEmpty;
import cz.o2.o2tv.views.skeleton.LoadingDialog;
import cz.o2.o2tv.views.skeleton.SkeletonLoader;

import kotlin.jvm.internal.Intrinsics;
public abstract class BaseListFragment extends BaseToolbarFragment {
  /**
   * Null until onViewCreated runs, so showLoading and the hide step of updateEmptyState do nothing
   * before then.
   */
  private LoadingDialog loadingDialog;
  /**
   * Re-applies the localized placeholder texts when the language listener fires.
   */
  private Listener changeListener =
      (key, languageChanged) -> {
        ((PlaceholderView) findViewCached(R.id.placeholder_empty_view))
            .setMessage(L.getString("list.no.items.to.show"));
        ((PlaceholderView) findViewCached(R.id.placeholder_error_view))
            .setMessage(L.getString("error.loading.data"));
        ((PlaceholderView) findViewCached(R.id.placeholder_error_view))
            .setActionButtonText(L.getString("button.action.try.again"));
      };

  public final void showLoading() {
    if (loadingDialog != null) {
      loadingDialog.show();
    }
  }

  @Override
  public Listener getListener() {
    return changeListener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Intrinsics.checkParameterIsNotNull(inflater, "inflater");
    return inflater.inflate(R.layout.fragment_list, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    ((PlaceholderView) findViewCached(R.id.placeholder_error_view)).setActionButtonOnClickListener(null);
    clearViews();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    Intrinsics.checkParameterIsNotNull(view, "view");
    super.onViewCreated(view, savedInstanceState);
    RecyclerViewWithEmpty empty = (RecyclerViewWithEmpty) findViewCached(R.id.recyclerView);
    // The error placeholder is the first empty view; updateEmptyState later switches it to match
    // the result.
    empty.setEmptyView((PlaceholderView) findViewCached(R.id.placeholder_error_view));
    // Items flow in rows that wrap, with free space spread around each item.
    FlexboxLayoutManager manager = new FlexboxLayoutManager(empty.getContext());
    manager.setFlexDirection(FlexDirection.ROW);
    manager.setJustifyContent(JustifyContent.SPACE_AROUND);
    empty.setLayoutManager(manager);
    empty.addItemDecoration(
        new EmptyDividerDecoration(empty.getContext(), 0, 2, null));
    empty.setAdapter(createAdapter());
    // The skeleton is bound to the same adapter and shows placeholder rows until updateEmptyState
    // hides it.
    SkeletonLoader skeletonLoader = new SkeletonLoader(empty);
    skeletonLoader.bindAdapter(empty.getAdapter(), R.layout.item_grid_item_skeleton);
    skeletonLoader.show();
    loadingDialog = skeletonLoader;
    ((PlaceholderView) findViewCached(R.id.placeholder_error_view)).setActionButtonOnClickListener(createActionClickListener());
  }

  /**
   * Example: isEmpty true and errorAppeared false makes the empty placeholder the recycler view's
   * empty view and visible, and hides the error placeholder; the two flags set the two
   * placeholders independently.
   */
  public final void updateEmptyState(boolean isEmpty, boolean errorAppeared) {
    if (loadingDialog != null) {
      loadingDialog.hide();
    }
    RecyclerViewWithEmpty menuscrollview = (RecyclerViewWithEmpty) findViewCached(R.id.recyclerView);
    PlaceholderView emptyView =
        (PlaceholderView)
            findViewCached(
                errorAppeared ? R.id.placeholder_error_view : R.id.placeholder_empty_view);
    menuscrollview.setEmptyView(emptyView);
    PlaceholderView placeholderView =  (PlaceholderView) findViewCached(R.id.placeholder_error_view);
    ViewExtensions.makeVisible(placeholderView, errorAppeared, View.GONE);
    PlaceholderView placeholderView2 =  (PlaceholderView) findViewCached(R.id.placeholder_empty_view);
    ViewExtensions.makeVisible(placeholderView2, isEmpty, View.GONE);
  }

  /**
   * Results are cast and used here without null checks, so implementations must return the
   * matching view while the fragment's view exists.
   */
  public abstract View findViewCached(int id);

  /**
   * Called once per view creation; the result is also the adapter the skeleton loader binds to.
   */
  public abstract RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter();

  public abstract View.OnClickListener createActionClickListener();
}
