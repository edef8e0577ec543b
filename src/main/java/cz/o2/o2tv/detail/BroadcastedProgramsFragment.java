/*
 * Shows the list of programs loaded for one program id and starts playback of a tapped entry,
 * asking for login first when no session exists. onCreate reads "program_id" from the arguments
 * set by Factory.newInstance and hands it to the view model. onViewCreated builds the adapter,
 * wires the recycler view and the retry button, then observes the view model's grouped-program
 * data; the observer fills the adapter and switches the loading and error views. A tap is stored
 * in selectedProgram so that onActivityResult can replay it after a successful login, and the
 * saved state bundle keeps it across recreation.
 */
package cz.o2.o2tv.detail;

import org.jetbrains.anko.BundleKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import cz.pelvalin.mobile.langusta.L;
import cz.pelvalin.mobile.langusta.Listener;
import cz.o2.o2tv.R;
import cz.o2.o2tv.activities.login.LoginActivity;
import cz.o2.o2tv.adapters.ChannelProgramAdapter;
import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.extensions.NullSafeBlocks;
import cz.o2.o2tv.viewmodel.detail.ChannelProgramsViewModel;
import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.unity.ChannelWithProgram;
import cz.o2.o2tv.extensions2.ViewExtensions;
import cz.o2.o2tv.fragments2.BaseToolbarFragment;
import cz.o2.o2tv.utils.EmptyDividerDecoration;
import cz.o2.o2tv.utils.PlayerLauncher;
import cz.o2.o2tv.views.PlaceholderView;
import cz.o2.o2tv.views.RecyclerViewWithEmpty;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import java.util.HashMap;
import java.util.List;

public final class BroadcastedProgramsFragment extends BaseToolbarFragment {
  public static final Factory factory = new Factory(null);
  /**
   * Returned by getListener; it re-applies the localized placeholder texts on every call, and
   * re-sets the toolbar title from getTitle only when the language itself changed.
   */
  private Listener changeListener =
      (key, languageChanged) -> {
        ((PlaceholderView) findChildView(R.id.placeholder_empty_view))
            .setMessage(L.getString("list.no.items.to.show"));
        ((PlaceholderView) findChildView(R.id.placeholder_error_view))
            .setMessage(L.getString("error.loading.data"));
        ((PlaceholderView) findChildView(R.id.placeholder_error_view))
            .setActionButtonText(L.getString("button.action.try.again"));
        if (languageChanged) {
          String str = getTitle();
          if (str != null) {
            setTitle(str);
          }
        }
      };
  private ChannelProgramsViewModel viewModel;
  private ChannelProgramAdapter adapter;
  /**
   * Maps a view id to the view found for it; created lazily by findChildView and emptied by
   * clearViews.
   */
  private HashMap viewCache;
  /**
   * Last tapped program, kept so the tap can be replayed after login; saved and restored under
   * "grouped_program_for_playing".
   */
  private ChannelWithProgram selectedProgram;

  /**
   * Static accessor used by the observer; it throws an uninitialized-property exception if called
   * before onViewCreated has assigned the adapter.
   */
  public static final ChannelProgramAdapter getAdapterOf(BroadcastedProgramsFragment broadcastedProgramsFragment) {
    ChannelProgramAdapter programAdapter = broadcastedProgramsFragment.adapter;
    if (programAdapter == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
    }
    return programAdapter;
  }

  public static final void onProgramClick(BroadcastedProgramsFragment fragment, ChannelWithProgram program){
    fragment.onGroupedProgramClick(program);
  }

  private final void observeViewModel() {
    ChannelProgramsViewModel viewModel = this.viewModel;
    if (viewModel == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
    }
    // Uses the fragment as lifecycle owner; onDestroyView removes this observer, and each
    // onViewCreated registers a new one.
    viewModel.getGroupedProgramsData().observe(this, new Resource.ResourceObserver<List<ChannelWithProgram>>() {
      // The error placeholder is shown only while the adapter is empty, so an error after earlier
      // data keeps the old list, while a successful but empty result also shows it.
      private void updateErrorState() {
        PlaceholderView view = (PlaceholderView) findChildView(R.id.placeholder_error_view);
        Intrinsics.checkExpressionValueIsNotNull(view, "placeholder_error_view");
        ViewExtensions.makeVisible(view, BroadcastedProgramsFragment.getAdapterOf(BroadcastedProgramsFragment.this).getItemCount() == 0, View.GONE);
      }

      @Override
      public void onError(int i, String str) {
        ConstraintLayout constraintLayout = (ConstraintLayout) findChildView(R.id.progressBar_loading);
        Intrinsics.checkExpressionValueIsNotNull(constraintLayout, "progressBar_loading");
        ViewExtensions.makeVisible(constraintLayout, false, View.GONE);
        updateErrorState();
      }

      @Override
      public void onEmpty() {
        ConstraintLayout constraintLayout = (ConstraintLayout) findChildView(R.id.progressBar_loading);
        Intrinsics.checkExpressionValueIsNotNull(constraintLayout, "progressBar_loading");
        ViewExtensions.makeVisible(constraintLayout, true, View.GONE);
      }

      @Override
      public void onSuccess(List<ChannelWithProgram> list) {
        getAdapterOf(BroadcastedProgramsFragment.this).setItems(list);
        ConstraintLayout constraintLayout = (ConstraintLayout) findChildView(R.id.progressBar_loading);
        Intrinsics.checkExpressionValueIsNotNull(constraintLayout, "progressBar_loading");
        ViewExtensions.makeVisible(constraintLayout, false, View.GONE);
        updateErrorState();
      }
    });
  }

  /**
   * When logged in, the activity and the stored program's playable go to applyIfNotNull2, whose
   * block launches the player with them; otherwise login is started.
   */
  private final void onGroupedProgramClick(ChannelWithProgram program) {
    selectedProgram = program;
    if (UserSessionStore.INSTANCE.isLoggedIn()) {
      NullSafeBlocks.applyIfNotNull2(getActivity(), selectedProgram != null ? selectedProgram.getProgram() : null, (fragmentActivity, playable) -> {
        PlayerLauncher.INSTANCE.launchProgram(fragmentActivity, playable, null, null);
        return Unit.INSTANCE;
      });
      return;
    }
    // This request code must match the one checked in onActivityResult.
    LoginActivity.Companion.launchForResult(this, 3642);
  }

  @Override
  public void clearViews() {
    HashMap hashMap = this.viewCache;
    if (hashMap != null) {
      hashMap.clear();
    }
  }

  @Override
  public Listener getListener() {
    return changeListener;
  }

  @Override
  protected String getTitle() {
    return L.getString("detail.program.broadcasted.title");
  }

  /**
   * Returns null while the fragment has no view. A null lookup result is stored too, but since get
   * then yields null, that id is looked up again on the next call.
   */
  public View findChildView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    View view = (View) this.viewCache.get(Integer.valueOf(id));
    if (view == null) {
      View view2 = getView();
      if (view2 == null) {
        return null;
      }
      view = view2.findViewById(id);
      this.viewCache.put(Integer.valueOf(id), view);
    }
    return view;
  }

  @Override
  public void onActivityResult(int i, int i2, Intent intent) {
    super.onActivityResult(i, i2, intent);
    // -1 is Activity.RESULT_OK; only a successful result for the login request replays the stored
    // tap, which now passes the login check.
    if (i2 == -1 && i == 3642) {
      onGroupedProgramClick(selectedProgram);
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // Scoping the view model to this fragment keeps it, and its loaded data, across configuration
    // changes.
    ViewModel model = ViewModelProviders.of(this).get(ChannelProgramsViewModel.class);
    Intrinsics.checkExpressionValueIsNotNull(model, "ViewModelProviders.of(th\u2026amsViewModel::class.java)");
    viewModel = (ChannelProgramsViewModel) model;
    Bundle arguments = getArguments();
    if (arguments != null) {
      long j2 = arguments.getLong("program_id");
      ChannelProgramsViewModel channelProgramsViewModel = viewModel;
      if (channelProgramsViewModel == null) {
        Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
      }
      channelProgramsViewModel.initChannel(j2);
      return;
    }
    // Reached only when there are no arguments, i.e. when the fragment was not built through
    // Factory.newInstance.
    throw new IllegalStateException("Required program id is not provided. Use newInstance() method to provide arguments.");
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
    return layoutInflater.inflate(R.layout.fragment_list, viewGroup, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    ChannelProgramsViewModel channelProgramsViewModel = viewModel;
    if (channelProgramsViewModel == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
    }
    // Detaching here stops the observer from touching views that are about to be released.
    channelProgramsViewModel.getGroupedProgramsData().removeObservers(this);
    ((PlaceholderView) findChildView(R.id.placeholder_error_view)).setActionButtonOnClickListener(null);
    // Drops cached views of the destroyed hierarchy so the next view is looked up fresh.
    clearViews();
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    Intrinsics.checkParameterIsNotNull(bundle, "outState");
    super.onSaveInstanceState(bundle);
    bundle.putParcelable("grouped_program_for_playing", selectedProgram);
  }

  @Override
  public void onViewCreated(View view, Bundle bundle) {
    Intrinsics.checkParameterIsNotNull(view, "view");
    super.onViewCreated(view, bundle);
    // A new adapter is created for each view, so items arrive again through the observer.
    adapter = new ChannelProgramAdapter();
    ChannelProgramAdapter programAdapter = adapter;
    if (programAdapter == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
    }
    programAdapter.setItemCallback((ChannelWithProgram program) -> {
      onProgramClick(this, program);
      return Unit.INSTANCE;
    });
    ((RecyclerViewWithEmpty) findChildView(R.id.recyclerView)).addItemDecoration(new EmptyDividerDecoration(getContext(), 0, 2, null));
    RecyclerViewWithEmpty menuscrollview = (RecyclerViewWithEmpty) findChildView(R.id.recyclerView);
    Intrinsics.checkExpressionValueIsNotNull(menuscrollview, "recyclerView");
    ChannelProgramAdapter programAdapter2 = adapter;
    if (programAdapter2 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
    }
    menuscrollview.setAdapter(programAdapter2);
    PlaceholderView placeholderView = (PlaceholderView) findChildView(R.id.placeholder_error_view);
    ChannelProgramsViewModel channelProgramsViewModel = viewModel;
    if (channelProgramsViewModel == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
    }
    // The retry button delegates to the view model's own click listener.
    placeholderView.setActionButtonOnClickListener(channelProgramsViewModel.getClickListener());
    observeViewModel();
  }

  @Override
  public void onViewStateRestored(Bundle bundle) {
    super.onViewStateRestored(bundle);
    // A null bundle resets the selection to null.
    selectedProgram = bundle != null ? (ChannelWithProgram) bundle.getParcelable("grouped_program_for_playing") : null;
  }

  public static final class Factory {
    private Factory() {
    }

    public Factory(DefaultConstructorMarker marker) {
      this();
    }

    public final Fragment newInstance(long programId) {
      Fragment fragment = new BroadcastedProgramsFragment();
      // The key must match the one read in onCreate.
      fragment.setArguments(BundleKt.bundleOf(TuplesKt.to("program_id", programId)));
      return fragment;
    }
  }
}
