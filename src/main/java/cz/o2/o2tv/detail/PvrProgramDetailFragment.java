/*
 * Shows the detail screen for a recorded program. createViewModel gets a fragment-scoped
 * PvrRecordingViewModel and starts it with the program_id and pvr_program_id arguments that
 * Factory.newInstance writes. onViewCreated then observes its program data to fill the title,
 * progress, cover, info rows, description and error placeholder. Buttons and note are recomputed
 * from the current program and recording state after each successful load and each change of the
 * recording-enabled or recorded flag. Click listeners set in onStart and removed in onStop open
 * program lists through the host's FragmentReplacer; observers and the view cache are released in
 * onDestroyView.
 */
package cz.o2.o2tv.detail;

import org.jetbrains.anko.BundleKt;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import cz.pelvalin.mobile.langusta.L;
import cz.o2.o2tv.R;
import cz.o2.o2tv.activities.base.FragmentReplacer;
import cz.o2.o2tv.activities.login.LoginActivity;
import cz.o2.o2tv.config.PluralFormatter;
import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.extensions.NullSafeBlocks;
import cz.o2.o2tv.viewmodel.detail.BaseProgramViewModel;
import cz.o2.o2tv.viewmodel.detail.PvrRecordingViewModel;
import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.nangu.PvrProgram;
import cz.o2.o2tv.core.models.unity.Program;
import cz.o2.o2tv.core.models.view.detail.DetailButton;
import cz.o2.o2tv.core.models.view.detail.DetailInfo;
import cz.o2.o2tv.extensions2.ViewExtensions;
import cz.o2.o2tv.fragments.ProgramSingleGridFragment;
import cz.o2.o2tv.utils.PlayerLauncher;
import cz.o2.o2tv.views.PlaceholderView;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class PvrProgramDetailFragment extends ProgramDetailFragment {

  /**
   * Builds new instances with the argument Bundle that createViewModel later reads.
   */
  public static final PvrProgramDetailFragment.Factory factory = new PvrProgramDetailFragment.Factory(null);
  /**
   * Lookup cache from view id to View, created lazily by findCachedView and emptied by clearViews.
   */
  private HashMap viewCache;
  /**
   * Assigned only in createViewModel; every reader checks for null and throws an
   * uninitialized-property exception, so nothing may touch it before the base class has created
   * the view model.
   */
  private PvrRecordingViewModel pvrProgramViewModel;

  /**
   * Binds the program LiveData to the screen; it is called from onViewCreated, and its observer is
   * removed again in onDestroyView.
   */
  private final void observeProgram() {
    PvrRecordingViewModel viewModel = this.pvrProgramViewModel;
    if (viewModel == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mPvrProgramViewModel");
    }

    viewModel.getPvrProgramData().observe(this, new Resource.ResourceObserver<PvrProgram>() {
      @Override
      public void onEmpty() {
        // No program data: the section is switched to its empty-state layout instead of being
        // filled.
        PvrProgramDetailFragment.this.setEmptyState(ProgramDetailFragment.Section.INSTANCE.getInitialState());
      }

      @Override
      public void onSuccess(PvrProgram resourceData) {
        PvrProgramDetailFragment.this.setState(ProgramDetailFragment.Section.INSTANCE.getInitialState());
        PvrProgramDetailFragment.this.setTitle(resourceData != null ? resourceData.getTitle() : null);
        BaseDetailFragment baseFragment = (BaseDetailFragment)PvrProgramDetailFragment.this;
        Double watchPosition;
        Integer progress;
        // The watch position is truncated toward zero, so 125.7 becomes a progress of 125.
        if (resourceData != null && (watchPosition = resourceData.getWatchPosition()) != null) {
          progress = (int)watchPosition.doubleValue();
        } else {
          progress = null;
        }

        baseFragment.setProgress(progress, resourceData != null ? resourceData.getPlayTime() : null);
        PvrProgramDetailFragment.this.setCoverImage(resourceData != null ? resourceData.getCoverImage() : null);
        // Rows are added in a fixed order: rating, duration, then genres.
        List infoList = (List)(new ArrayList());
        if (resourceData != null) {
          Number ratingValue = resourceData.getRating();
          if (ratingValue != null) {
            double rating = ratingValue.doubleValue();
            // A rating of zero or less adds no row; otherwise it is scaled by ten and truncated,
            // so 7.8 is shown as 78.
            if (rating > (double)0) {
              infoList.add(new DetailInfo(L.getString("rating.value", new Object[]{String.valueOf((int)(rating * 10.0))}), Integer.valueOf(R.drawable.ic_imdb)));
            }
          }
        }

        if (resourceData != null) {
          int playTime = resourceData.getPlayTime();
          // Play time is in seconds, and toMinutes truncates, so 5400 gives 90 and 89 gives 0; the
          // same number selects the plural form of the label.
          int duration = (int)TimeUnit.SECONDS.toMinutes((long)playTime);
          infoList.add(new DetailInfo(L.getString(PluralFormatter.INSTANCE.durationTitle(duration), new Object[]{duration}), (Integer)null));
        }

        if (resourceData != null) {
          List<String> genres = resourceData.getGenres();
          if (genres != null) {
            // A limit of -1 means no truncation, so the "..." marker never appears and every genre
            // is joined with ", ". An empty list still adds a row with empty text.
            String genresText = CollectionsKt.joinToString(genres, ", ", "", "", -1, "...", StringIdentity.INSTANCE);
            infoList.add(new DetailInfo(genresText, (Integer)null));
          }
        }

        PvrProgramDetailFragment.this.setInfoList((List)infoList);
        // The override below ignores the passed expiration, start date, note and program and
        // rebuilds them from the view model, so nulls are enough here.
        ProgramDetailFragment.refreshButtonsAndNote$default((ProgramDetailFragment)PvrProgramDetailFragment.this, (Long)null, (Long)null, (String)null, (PvrProgram)null, (String)null, (DetailButton)null, 63, (Object)null);
        PvrProgramDetailFragment.this.setDescription(resourceData != null ? resourceData.getLongDescription() : null);
        PvrProgramDetailFragment.this.setSubtitle((String)null);
        PvrProgramDetailFragment.this.setFooter((String)null);
        PlaceholderView errorView = (PlaceholderView)PvrProgramDetailFragment.this.findCachedView(R.id.placeholder_error_view);
        Intrinsics.checkExpressionValueIsNotNull(errorView, "placeholder_error_view");
        // A successful load hides the error placeholder that onError may have shown earlier.
        ViewExtensions.makeVisible((View)errorView, false, View.GONE);
      }

      @Override
      public void onError(int code, String description) {
        // The section is reset before the error placeholder is shown, so stale content and the
        // error are not visible together.
        PvrProgramDetailFragment.this.setState(ProgramDetailFragment.Section.INSTANCE.getInitialState());
        PlaceholderView errorView = (PlaceholderView)PvrProgramDetailFragment.this.findCachedView(R.id.placeholder_error_view);
        Intrinsics.checkExpressionValueIsNotNull(errorView, "placeholder_error_view");
        ViewExtensions.makeVisible((View)errorView, true, View.GONE);
      }
    });
  }

  /**
   * Bound to the grouped-programs "more" button in onStart; it opens the broadcasted programs of
   * the loaded EPG id and does nothing until data has loaded or when no host replacer exists.
   */
  public void playProgram() {
    PvrRecordingViewModel viewModel = this.pvrProgramViewModel;
    if (viewModel == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mPvrProgramViewModel");
    }

    Resource<PvrProgram> value = (Resource<PvrProgram>)viewModel.getPvrProgramData().getValue();
    if (value != null) {
      PvrProgram pvrProgram = value.getData();
      if (pvrProgram != null) {
        FragmentReplacer replacer = this.getFragmentable();
        if (replacer != null) {
          replacer.replaceFragment((Fragment)BroadcastedProgramsFragment.factory.newInstance(pvrProgram.getEpgId()), 0, 0, false, true);
        }
      }
    }

  }

  @Override
  public void clearViews() {
    // Called from onDestroyView, so views of a destroyed hierarchy are not returned after a new
    // view is created.
    if (this.viewCache != null) {
      this.viewCache.clear();
    }

  }

  @Override
  public BaseProgramViewModel createViewModel() {
    // Provider scoping to this fragment returns the same view model across configuration changes.
    ViewModel model = ViewModelProviders.of((Fragment)this).get(PvrRecordingViewModel.class);
    Intrinsics.checkExpressionValueIsNotNull(model, "ViewModelProviders.of(th…ailViewModel::class.java)");
    // The field must be set before the block below runs, because load reaches the view model
    // through getViewModel, which throws while the field is null.
    this.pvrProgramViewModel = (PvrRecordingViewModel)model;
    Bundle arguments = this.getArguments();
    // Bundle.getLong and getInt return 0 for absent keys, so these ids are null only when the
    // whole arguments Bundle is missing.
    Long programId = arguments != null ? Long.valueOf(arguments.getLong("program_id")) : null;
    Bundle pvrArguments = this.getArguments();

    // Loads the program once both identifiers are available
    final class LoadProgramBlock extends Lambda implements Function2 {
      /**
       * Arity 2: it takes the program id and the recording id.
       */
      LoadProgramBlock() {
        super(2);
      }

      public final void load(long id, int pvrId) {
        PvrProgramDetailFragment.getViewModel(PvrProgramDetailFragment.this).init(id, pvrId);
      }

      @Override
      public Object invoke(Object id, Object pvrId) {
        load(((Number)id).longValue(), ((Number)pvrId).intValue());
        return Unit.INSTANCE;
      }
    }

    // A null result from the two-value null guard is treated as missing arguments and fails fast
    // with the message pointing to newInstance.
    if ((Unit)NullSafeBlocks.applyIfNotNull2(programId, pvrArguments != null ? Integer.valueOf(pvrArguments.getInt("pvr_program_id")) : null, new LoadProgramBlock()) == null) {
      throw (new IllegalStateException("Required program id is not provided. Use newInstance() method to provide arguments."));
    } else {
      PvrRecordingViewModel viewModel = this.pvrProgramViewModel;
      if (viewModel == null) {
        Intrinsics.throwUninitializedPropertyAccessException("mPvrProgramViewModel");
      }

      return (BaseProgramViewModel)viewModel;
    }
  }

  @Override
  protected void observeEvents() {
    super.observeEvents();
    // Either flag change can alter which buttons are shown, so both only trigger a full refresh
    // and ignore the new value itself.
    this.getViewModel().getRecordingButtonEnable().observe(this, (Observer)(new Observer<Boolean>() {
        @Override
        public final void onChanged(Boolean it) {
          ProgramDetailFragment.refreshButtonsAndNote$default((ProgramDetailFragment)PvrProgramDetailFragment.this, (Long)null, (Long)null, (String)null, (PvrProgram)null, (String)null, (DetailButton)null, 63, (Object)null);
        }
      }));
    PvrRecordingViewModel viewModel = this.pvrProgramViewModel;
    if (viewModel == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mPvrProgramViewModel");
    }

    viewModel.isRecorded().observe(this, (Observer)(new Observer<Boolean>() {
        @Override
        public final void onChanged(Boolean it) {
          ProgramDetailFragment.refreshButtonsAndNote$default((ProgramDetailFragment)PvrProgramDetailFragment.this, (Long)null, (Long)null, (String)null, (PvrProgram)null, (String)null, (DetailButton)null, 63, (Object)null);
        }
      }));
  }

  @Override
  public View findCachedView(int viewId) {
    // Created on first lookup, so the map exists only once a view has been searched.
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View)this.viewCache.get(viewId);
    // A view not found is stored as null but looked up again next time, since a null entry looks
    // the same as a missing one.
    if (view == null) {
      View rootView = this.getView();
      if (rootView == null) {
        // Before onCreateView or after onDestroyView there is no root view, and null is returned
        // without touching the cache.
        return null;
      }

      view = rootView.findViewById(viewId);
      this.viewCache.put(viewId, view);
    }

    return view;
  }

  /**
   * Opens a grid of the loaded dimension programs under a localized title; it does nothing when no
   * list has been loaded.
   */
  @Override
  public void onMoreDimensionProgramsClick() {
    BaseProgramViewModel viewModel = this.pvrProgramViewModel;
    if (viewModel == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mPvrProgramViewModel");
    }

    Resource<List<Program>> value = (Resource<List<Program>>)viewModel.getDimensionPrograms().getValue();

    final class OpenDimensionProgramsBlock extends Lambda implements Function2 {
      OpenDimensionProgramsBlock() {
        super(2);
      }

      public final Unit invoke(List<Program> dimensionPrograms, String fragmentTitle) {
        Intrinsics.checkParameterIsNotNull(dimensionPrograms, "dimensionPrograms");
        Intrinsics.checkParameterIsNotNull(fragmentTitle, "fragmentTitle");
        Fragment fragment = (Fragment)ProgramSingleGridFragment.Companion.newDimensionsInstance(fragmentTitle, dimensionPrograms);
        // Replacement runs only when the host provides a FragmentReplacer; otherwise the block
        // returns null and nothing opens.
        FragmentReplacer replacer = PvrProgramDetailFragment.getHostActivity(PvrProgramDetailFragment.this);
        Unit result;
        if (replacer != null) {
          replacer.replaceFragment(fragment, 0, 0, false, true);
          result = Unit.INSTANCE;
        } else {
          result = null;
        }

        return result;
      }

      @Override
      public Object invoke(Object dimensionPrograms, Object fragmentTitle) {
        return invoke((List<Program>)dimensionPrograms, (String)fragmentTitle);
      }
    }

    NullSafeBlocks.applyIfNotNull2(value != null ? value.getData() : null, L.getString("detail.program.dimensions.title"), new OpenDimensionProgramsBlock());
  }

  /**
   * Observers are registered with the fragment, not its view, as lifecycle owner, so they are
   * removed here by hand; otherwise the next onViewCreated would add a second program observer
   * next to the first.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    PvrRecordingViewModel viewModel = this.pvrProgramViewModel;
    if (viewModel == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mPvrProgramViewModel");
    }

    viewModel.getPvrProgramData().removeObservers(this);
    viewModel = this.pvrProgramViewModel;
    if (viewModel == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mPvrProgramViewModel");
    }

    viewModel.isRecorded().removeObservers(this);
    viewModel = this.pvrProgramViewModel;
    if (viewModel == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mPvrProgramViewModel");
    }

    viewModel.getRecordingButtonEnable().removeObservers(this);
    // Cache is emptied last, after the observers that may look views up are gone.
    this.clearViews();
  }

  /**
   * The grouped-programs button starts playProgram and the related-programs button opens the
   * related list; both rely on the view existing at onStart.
   */
  @Override
  public void onStart() {
    super.onStart();
    ((Button)this.findCachedView(R.id.button_groupedProgramsMoreButton)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        PvrProgramDetailFragment.this.playProgram();
      }
    });
    ((Button)this.findCachedView(R.id.button_relatedProgramsMoreButton)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        PvrProgramDetailFragment.this.onMoreRelatedProgramsClick();
      }
    });
  }

  /**
   * Undoes the listeners from onStart so the buttons cannot call back into a stopped fragment.
   */
  @Override
  public void onStop() {
    ((Button)this.findCachedView(R.id.button_groupedProgramsMoreButton)).setOnClickListener((View.OnClickListener)null);
    ((Button)this.findCachedView(R.id.button_relatedProgramsMoreButton)).setOnClickListener((View.OnClickListener)null);
    super.onStop();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    Intrinsics.checkParameterIsNotNull(view, "view");
    super.onViewCreated(view, savedInstanceState);
    // Must run after super.onViewCreated so the views the observer fills already exist.
    this.observeProgram();
  }

  /**
   * Opens the related-programs grid for the loaded program's EPG id, titled with a localized
   * string; it does nothing before data has loaded.
   */
  @Override
  public void onMoreRelatedProgramsClick() {
    PvrRecordingViewModel viewModel = this.pvrProgramViewModel;
    if (viewModel == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mPvrProgramViewModel");
    }

    Resource<PvrProgram> value = (Resource<PvrProgram>)viewModel.getPvrProgramData().getValue();

    final class OpenRelatedProgramsBlock extends Lambda implements Function2 {
      OpenRelatedProgramsBlock() {
        super(2);
      }

      public final Unit invoke(PvrProgram pvrProgram, String fragmentTitle) {
        Intrinsics.checkParameterIsNotNull(pvrProgram, "pvrProgram");
        Intrinsics.checkParameterIsNotNull(fragmentTitle, "fragmentTitle");
        FragmentReplacer replacer = PvrProgramDetailFragment.getHostActivity(PvrProgramDetailFragment.this);
        Unit result;
        if (replacer != null) {
          replacer.replaceFragment((Fragment)ProgramGridFragment.factory.newRelatedInstance(fragmentTitle, pvrProgram.getEpgId()), 0, 0, false, true);
          result = Unit.INSTANCE;
        } else {
          result = null;
        }

        return result;
      }

      @Override
      public Object invoke(Object pvrProgram, Object fragmentTitle) {
        return invoke((PvrProgram)pvrProgram, (String)fragmentTitle);
      }
    }

    NullSafeBlocks.applyIfNotNull2(value != null ? value.getData() : null, L.getString("detail.program.related.title"), new OpenRelatedProgramsBlock());
  }

  /**
   * Returns null until program data has loaded; otherwise the localized share title combines the
   * program title and its EPG id.
   */
  @Override
  protected String getShareTitle() {
    PvrRecordingViewModel viewModel = this.pvrProgramViewModel;
    if (viewModel == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mPvrProgramViewModel");
    }

    String shareTitle = null;
    Resource<PvrProgram> value = (Resource<PvrProgram>)viewModel.getPvrProgramData().getValue();
    if (value != null) {
      PvrProgram pvrProgram = value.getData();
      if (pvrProgram != null) {
        shareTitle = L.getString("detail.share.program.title", pvrProgram.getTitle(), Long.valueOf(pvrProgram.getEpgId()));
      }
    }

    return shareTitle;
  }

  /**
   * Logged-in users get the player for the loaded recording; others are sent to login with request
   * code 2691 for the result to come back here.
   */
  @Override
  protected void onPlayClicked() {
    if (UserSessionStore.INSTANCE.isLoggedIn()) {
      PvrRecordingViewModel viewModel = this.pvrProgramViewModel;
      if (viewModel == null) {
        Intrinsics.throwUninitializedPropertyAccessException("mPvrProgramViewModel");
      }

      Resource<PvrProgram> value = (Resource<PvrProgram>)viewModel.getPvrProgramData().getValue();
      if (value != null) {
        PvrProgram pvrProgram = value.getData();
        if (pvrProgram != null) {
          FragmentActivity activity = this.getActivity();
          if (activity != null) {
            PlayerLauncher launcher = PlayerLauncher.INSTANCE;
            Intrinsics.checkExpressionValueIsNotNull(activity, "it");
            launcher.launchPvrProgram(activity, pvrProgram, null, null);
          }
        }
      }
    } else {
      LoginActivity.Companion.launchForResult((Fragment)this, 2691);
    }

  }

  /**
   * The passed expiration, start date, note and program are ignored; the values are rebuilt from
   * the loaded program and the recorded flag.
   */
  @Override
  protected void refreshButtonsAndNote(Long expiration, Long startDate, String note, PvrProgram program, String channelKey, DetailButton button) {
    PvrRecordingViewModel viewModel = this.pvrProgramViewModel;
    if (viewModel == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mPvrProgramViewModel");
    }

    Resource<PvrProgram> value = (Resource<PvrProgram>)viewModel.getPvrProgramData().getValue();
    PvrProgram pvrProgram = value != null ? value.getData() : null;
    viewModel = this.pvrProgramViewModel;
    if (viewModel == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mPvrProgramViewModel");
    }

    Boolean recorded = (Boolean)viewModel.isRecorded().getValue();
    // Only a recorded program passes its real expiration time; anything else, including an unknown
    // flag, passes Long.MIN_VALUE.
    Long expirationTime = Intrinsics.areEqual(recorded, Boolean.TRUE) ? (pvrProgram != null ? pvrProgram.getExpirationTime() : null) : Long.valueOf(Long.MIN_VALUE);
    Long startTime = pvrProgram != null ? Long.valueOf(pvrProgram.getStartTime()) : null;
    viewModel = this.pvrProgramViewModel;
    if (viewModel == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mPvrProgramViewModel");
    }

    // The note is always null, and the program itself is handed on only while it is marked as
    // recorded.
    super.refreshButtonsAndNote(expirationTime, startTime, (String)null, Intrinsics.areEqual((Boolean)viewModel.isRecorded().getValue(), Boolean.TRUE) ? pvrProgram : null, pvrProgram != null ? pvrProgram.getChannelKey() : null, button);
  }

  /**
   * Static accessor that lets the local block classes reach the protected host replacer.
   */
  public static final FragmentReplacer getHostActivity(PvrProgramDetailFragment fragment) {
    return fragment.getFragmentable();
  }

  /**
   * Static accessor for the local block classes; like the other readers, it throws if
   * createViewModel has not run yet.
   */
  public static final PvrRecordingViewModel getViewModel(PvrProgramDetailFragment fragment) {
    PvrRecordingViewModel viewModel = fragment.pvrProgramViewModel;
    if (viewModel == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mPvrProgramViewModel");
    }

    return viewModel;
  }

  public static final class Factory {
    private Factory() {
    }

    public Factory(DefaultConstructorMarker marker) {
      this();
    }

    // Replaces the optional arguments selected by the mask with their defaults
    public static Fragment newInstance$default(Factory factory, long programId, int pvrProgramId, String programName, Integer progress, Integer progressMax, int mask, Object marker) {
      // Bits 1 and 2 are never tested because both ids are required; for example, mask 0x18 keeps
      // the name and sets progress and progressMax to 0.
      return factory.newInstance(programId, pvrProgramId, (mask & 4) != 0 ? null : programName, (mask & 8) != 0 ? Integer.valueOf(0) : progress, (mask & 0x10) != 0 ? Integer.valueOf(0) : progressMax);
    }

    public final Fragment newInstance(long programId, int pvrProgramId, String programName, Integer progress, Integer progressMax) {
      Fragment fragment = new PvrProgramDetailFragment();
      // The keys must match those read in createViewModel; the name and progress entries may hold
      // null.
      fragment.setArguments(BundleKt.bundleOf(TuplesKt.to("program_id", programId), TuplesKt.to("pvr_program_id", pvrProgramId), TuplesKt.to("program_name", programName), TuplesKt.to("progress", progress), TuplesKt.to("progressMax", progressMax)));
      return fragment;
    }
  }
}
