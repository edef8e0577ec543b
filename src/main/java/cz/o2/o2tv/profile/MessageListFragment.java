/*
 * Shows the user's messages in a recycler list that falls back to a placeholder when empty.
 * onCreate obtains a fragment-scoped MessagesViewModel. onViewCreated binds the list, its divider
 * and a new MessageAdapter, then observes the view model's messages LiveData, which pushes each
 * emitted list into the adapter. onDestroyView undoes this: it detaches the adapter callback,
 * removes the observers and clears the view cache. A custom Listener returned by getListener
 * defers to the base listener and then sets the placeholder's localized no-items message.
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
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import cz.pelvalin.mobile.langusta.L;
import cz.pelvalin.mobile.langusta.Listener;
import cz.o2.o2tv.R;
import cz.o2.o2tv.adapters.MessageAdapter;
import cz.o2.o2tv.core.models.MessageItem;
import cz.o2.o2tv.viewmodel.MessagesViewModel;
import cz.o2.o2tv.fragments2.BaseToolbarFragment;
import cz.o2.o2tv.utils.DrawableDividerItemDecoration;
import cz.o2.o2tv.views.PlaceholderView;
import cz.o2.o2tv.views.RecyclerViewWithEmpty;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;
import java.util.List;

public final class MessageListFragment extends BaseToolbarFragment {
	public static final Companion Companion = new Companion(null);

	/**
	 * Set in onCreate; observeMessages and onDestroyView use it without a null check.
	 */
	private MessagesViewModel viewModel;

	/**
	 * Created anew in each onViewCreated. The observer reads this field when data arrives, so it
	 * must be assigned before observeMessages runs.
	 */
	private MessageAdapter messageAdapter;

	private HashMap viewCache;

	/**
	 * Built in the constructor and handed out by getListener in place of the base listener.
	 */
	private Listener messageListener;

	public static final class Companion {
		private Companion() {
		}

		public Companion(final DefaultConstructorMarker marker) {
			this();
		}

		/**
		 * Attaches an empty arguments bundle so that getArguments is non-null.
		 */
		public Fragment newInstance() {
			final MessageListFragment messageListFragment = new MessageListFragment();
			messageListFragment.setArguments(new Bundle());
			return (Fragment) messageListFragment;
		}

	}

	private final void observeMessages() {
		final MessagesViewModel mViewModel = this.viewModel;
		// Observes with the fragment as owner. Because onDestroyView removes these observers, each
		// new view starts with the one observer added here.
		mViewModel.getMessagesData().observe(this, new Observer<List<? extends MessageItem>>() {
			@Override
			public void onChanged(final List<? extends MessageItem> list) {
				messageAdapter.updateItems(list);
			}
		});
	}

	private final void handleMessageClick(final MessageItem messageItem) {
	}

	@Override
	public void clearViews() {
		final HashMap hashMap = this.viewCache;
		if (hashMap != null) {
			hashMap.clear();
		}
	}

	@Override
	public Listener getListener() {
		return this.messageListener;
	}

	@Override
	protected String getTitle() {
		return L.getString("profile.my.messages");
	}

	/**
	 * Looks up a view by id and caches the result, returning null when the fragment has no view
	 * yet. A miss stores whatever findViewById returns, and a stored null reads as a miss, so that
	 * id is queried again next time.
	 */
	public View findCachedView(final int i) {
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}
		View view = (View) this.viewCache.get(i);
		if (view == null) {
			final View view2 = this.getView();
			if (view2 == null) {
				return null;
			}
			view = view2.findViewById(i);
			this.viewCache.put(i, view);
		}
		return view;
	}

	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		this.setHasOptionsMenu(false);
		final ViewModel viewModel = ViewModelProviders.of(this).get(MessagesViewModel.class);
		this.viewModel = (MessagesViewModel) viewModel;
	}

	@Override
	public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
		return layoutInflater.inflate(R.layout.fragment_list, viewGroup, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		final MessageAdapter messageAdapter = this.messageAdapter;
		// The item callback refers back to the fragment, so it is cleared while the field still
		// points at this view's adapter. This relies on onViewCreated having assigned the field.
		messageAdapter.setItemCallback(null);
		final MessagesViewModel mViewModel = this.viewModel;
		// Removes the observers for this owner so the next onViewCreated does not add a second
		// one.
		mViewModel.getMessagesData().removeObservers(this);
		this.clearViews();
	}

	@Override
	public void onViewCreated(final View view, final Bundle bundle) {
		super.onViewCreated(view, bundle);
		final RecyclerViewWithEmpty recyclerViewWithEmpty = (RecyclerViewWithEmpty) this.findCachedView(R.id.recyclerView);
		final PlaceholderView placeholderView = (PlaceholderView) this.findCachedView(R.id.placeholder_empty_view);
		recyclerViewWithEmpty.setEmptyView((View) placeholderView);
		final Drawable drawable = ContextCompat.getDrawable(recyclerViewWithEmpty.getContext(), R.drawable.divider_default);
		// If the divider drawable cannot be resolved, the list is shown without dividers.
		if (drawable != null) {
			final Context context = recyclerViewWithEmpty.getContext();
			final DrawableDividerItemDecoration drawableDividerItemDecoration = new DrawableDividerItemDecoration(context, 1, drawable);
			recyclerViewWithEmpty.addItemDecoration(drawableDividerItemDecoration);
		}
		final MessageAdapter o = new MessageAdapter();
		// Item clicks are forwarded to handleMessageClick; Unit.INSTANCE satisfies the Kotlin
		// function type.
		o.setItemCallback(new Function1<MessageItem, Unit>() {
			@Override
			public Unit invoke(final MessageItem messageItem) {
				handleMessageClick(messageItem);
				return Unit.INSTANCE;
			}
		});
		messageAdapter = o;
		recyclerViewWithEmpty.setAdapter(o);
		this.observeMessages();
	}

	public MessageListFragment() {
		final Listener messageListener = new Listener() {
			@Override
			public final void onChanged(final String s, final boolean b) {
				// The base listener runs first, so the inherited behaviour happens before the
				// placeholder text is replaced with the localized no-items message.
				MessageListFragment.super.getListener().onChanged(s, b);
				final PlaceholderView placeholderView = (PlaceholderView) MessageListFragment.this.findCachedView(R.id.placeholder_empty_view);
				final String list_no_items_to_show = L.getString("list.no.items.to.show");
				placeholderView.setMessage(list_no_items_to_show);
			}
		};
		this.messageListener = messageListener;
	}
}
