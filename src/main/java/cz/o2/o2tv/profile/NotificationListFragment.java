/*
 * Shows the user's notifications in a list that falls back to a placeholder when it is empty. A
 * view model fetched in onCreate outlives the view, while onViewCreated builds the adapter,
 * attaches it to the recycler view and only then subscribes to the view model's notification data,
 * whose updates are passed straight to the adapter. onDestroyView removes that subscription and
 * empties the view cache so that a recreated view starts clean. The nested Factory is the way
 * callers obtain an instance.
 */
package cz.o2.o2tv.profile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cz.pelvalin.mobile.langusta.L;
import cz.pelvalin.mobile.langusta.Listener;
import cz.o2.o2tv.R;
import cz.o2.o2tv.adapters.NotificationAdapter;
import cz.o2.o2tv.viewmodel.NotificationsViewModel;
import cz.o2.o2tv.core.models.NotificationItem;
import cz.o2.o2tv.fragments2.BaseToolbarFragment;
import cz.o2.o2tv.utils.DrawableDividerItemDecoration;
import cz.o2.o2tv.views.PlaceholderView;
import cz.o2.o2tv.views.RecyclerViewWithEmpty;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

public final class NotificationListFragment extends BaseToolbarFragment {
    /**
     * Single shared factory, and the intended way to create this fragment.
     */
    public final static Factory factory = new Factory(null);
    private NotificationAdapter adapter;
    /**
     * Maps view ids to views already looked up in the current view tree; it is created lazily and
     * emptied whenever the view is destroyed.
     */
    private HashMap viewCache;
    private NotificationsViewModel viewModel;

    /**
     * Called at the end of onViewCreated, after the adapter exists, because every emitted list
     * goes straight to showNotifications, which needs the adapter.
     */
    private final void observeNotifications() {
        NotificationsViewModel viewModel = this.viewModel;
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
        }

        // The fragment itself is the lifecycle owner, so this observer is not dropped when only
        // the view is destroyed; onDestroyView has to remove it.
        viewModel.getNotificationsData().observe(this, new Observer<List<? extends NotificationItem>>() {
            @Override
            public final void onChanged(List<? extends NotificationItem> it) {
                NotificationListFragment.this.showNotifications(it);
            }
        });
    }

    private final void onNotificationClicked(NotificationItem item) {
    }

    /**
     * Throws if the adapter was never assigned, which happens when data arrives before
     * onViewCreated has run.
     */
    private final void showNotifications(List<? extends NotificationItem> data) {
        NotificationAdapter adapter = this.adapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mNotificationListAdapter");
        }

        adapter.updateItems(data);
    }

    @Override
    public void clearViews() {
        // Only clears the map and keeps the HashMap instance, so findCachedView fills it again
        // from the next view tree.
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Supplies listener2, which adds the empty-list message to the base listener's handling.
     */
    @Override
    public Listener getListener() {
        return this.listener2;
    }

    @Override
    protected String getTitle() {
        return L.getString("profile.notifications");
    }

    /**
     * Returns null when no view exists, either before onCreateView or after the view is gone. A
     * null result from findViewById is stored too, but because it reads as a miss the lookup is
     * repeated on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(false);
        // Scoped to this fragment, so the same view model and its data survive view recreation and
        // configuration changes.
        NotificationsViewModel viewModel = (NotificationsViewModel) ViewModelProviders.of((Fragment)this).get(NotificationsViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProviders.of(th…ionViewModel::class.java)");
        this.viewModel = viewModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NotificationsViewModel viewModel = this.viewModel;
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
        }

        // Without this line, each recreated view would add one more observer, and every update
        // would reach the adapter several times.
        viewModel.getNotificationsData().removeObservers(this);
        // Runs after the base teardown so cached views from the old tree are not reused for the
        // next one.
        this.clearViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The cast has no null check, so the layout must contain R.id.recyclerView.
        RecyclerViewWithEmpty recyclerViewWithEmpty = (RecyclerViewWithEmpty)this.findCachedView(R.id.recyclerView);
        PlaceholderView placeholderView = (PlaceholderView)this.findCachedView(R.id.placeholder_empty_view);
        Intrinsics.checkExpressionValueIsNotNull(placeholderView, "placeholder_empty_view");
        // The recycler view switches to this placeholder when the adapter has no items.
        recyclerViewWithEmpty.setEmptyView(placeholderView);
        Drawable divider = ContextCompat.getDrawable(recyclerViewWithEmpty.getContext(), R.drawable.divider_default);
        if (divider != null) {
            Context context = recyclerViewWithEmpty.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            Intrinsics.checkExpressionValueIsNotNull(divider, "it");
            recyclerViewWithEmpty.addItemDecoration(new DrawableDividerItemDecoration(context, 1, divider));
        }

        // A new adapter is built for each view and replaces the field, so the old view's adapter
        // is discarded.
        NotificationAdapter listAdapter = new NotificationAdapter();
        listAdapter.setItemCallback(new Function1<NotificationItem, Unit>() {
            @Override
            public Unit invoke(NotificationItem item) {
                NotificationListFragment.this.onNotificationClicked(item);
                return Unit.INSTANCE;
            }
        });
        this.adapter = listAdapter;

        NotificationAdapter adapter = this.adapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mNotificationListAdapter");
        }

        // The adapter is attached before observing so the first emitted list is shown right away.
        recyclerViewWithEmpty.setAdapter(adapter);
        this.observeNotifications();
    }

    /**
     * Created with the fragment, so it is available before any view exists.
     */
    private final Listener listener2 = new Listener() {
        @Override
        public final void onChanged(String key, boolean newValue) {
            // Delegates to the base listener first, then puts the localized "no items" text into
            // the placeholder.
            NotificationListFragment.super.getListener().onChanged(key, newValue);
            ((PlaceholderView) NotificationListFragment.this.findCachedView(R.id.placeholder_empty_view)).setMessage(L.getString("list.no.items.to.show"));
        }
    };

    public final static class Factory {
        private Factory() {
        }

        public final Fragment create() {
            Fragment fragment = new NotificationListFragment();
            // Attaches an empty arguments bundle; the fragment reads no arguments.
            fragment.setArguments(new Bundle());
            return fragment;
        }

        public Factory(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

}
