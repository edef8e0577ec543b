/*
 * Shared base for program detail screens. onCreate gets the view model from createViewModel.
 * onViewCreated then wires three sections (grouped broadcasts in a grid, related and dimension
 * carousels), observes their resources and the view model's refresh and error events, and
 * onDestroyView removes all those observers again. refreshButtonsAndNote rebuilds the action
 * buttons, the availability line and the user note from times, an optional PVR program and the
 * session state; it runs on resume after a pause and when the language changes. Button actions are
 * small function objects that lead into runIfLoggedIn, the login activity or the view model, and
 * onActivityResult replays the action that needed a login once that login returns RESULT_OK.
 */
package cz.o2.o2tv.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.gridlayout.widget.GridLayout;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import cz.pelvalin.mobile.langusta.L;
import cz.pelvalin.mobile.langusta.Listener;
import cz.o2.o2tv.R;
import cz.o2.o2tv.activities.MainActivity;
import cz.o2.o2tv.activities.base.FragmentReplacer;
import cz.o2.o2tv.activities.login.LoginActivity;
import cz.o2.o2tv.adapters.ChannelProgramAdapter;
import cz.o2.o2tv.adapters.ProgramCarouselAdapter2;
import cz.o2.o2tv.adapter.GridAdapter;
import cz.o2.o2tv.carousel.CarouselViewHolder2;
import cz.o2.o2tv.extensions.DateUtilsKt;
import cz.o2.o2tv.extensions.NullSafeBlocks;
import cz.o2.o2tv.extensions.StringExtensionsKt;
import cz.o2.o2tv.config.Resource.ResourceObserver;
import cz.o2.o2tv.viewmodel.BaseViewModel;
import cz.o2.o2tv.viewmodel.detail.BaseProgramViewModel;
import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.nangu.PvrProgram;
import cz.o2.o2tv.core.models.unity.ChannelWithProgram;
import cz.o2.o2tv.core.models.unity.Program;
import cz.o2.o2tv.core.models.view.detail.DetailButton;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.common.exceptions.PrvDurationOverLimitException;
import cz.o2.o2tv.dialogs.MaterialDialogFactory;
import cz.o2.o2tv.dialogs.SnackbarHelper;
import cz.o2.o2tv.extensions2.ViewExtensions;
import cz.o2.o2tv.utils.UrlOpener;
import cz.o2.o2tv.views.PlaceholderView;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function5;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.reflect.KDeclarationContainer;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the view model, the play action and the "more" handlers for the related and
 * dimension sections; the layout, observers, buttons and login replay all live here.
 */
public abstract class ProgramDetailFragment extends BaseDetailFragment {
    /**
     * Integer keys for the loading state of each section, passed to showSectionLoading and
     * hideSectionLoading: grouped is 2, related 3 and dimension 4, with 1 and 5 as the first and
     * last values.
     */
    protected static final class Section {
        @NotNull
        public static final Section INSTANCE = new Section();
        private static final int IDLE = 1;
        private static final int GROUPED = 2;
        private static final int RELATED = 3;
        private static final int DIMENSION = 4;
        private static final int PLAYING = 5;

        private Section() {
        }

        public final int getInitialState() {
            return IDLE;
        }

        public final int getGroupedState() {
            return GROUPED;
        }

        public final int getRelatedState() {
            return RELATED;
        }

        public final int getDimensionState() {
            return DIMENSION;
        }

        public final int getLastState() {
            return PLAYING;
        }

    }
    /**
     * Request codes for LoginActivity.launchForResult. onActivityResult maps each code back to the
     * action that needed the login. LOGIN_BUTTON_RQ has no case there, so a login started from the
     * user note replays nothing.
     */
    protected static final int ADD_RECORDING_RQ = 1352;
    protected static final int LOGIN_BUTTON_RQ = 7856;
    public static final int LOGIN_FOR_WATCH_LIVE_RQ = 3642;
    protected static final int LOGIN_FOR_PLAY_RQ = 2691;
    /**
     * Last grouped broadcast the user tapped. It is saved under grouped_program_for_playing so
     * that a login started for it can still open it in onActivityResult after the fragment is
     * recreated.
     */
    @Nullable
    private ChannelWithProgram groupedProgram;

    /**
     * Undo snackbar currently shown for a removed recording. Its dismiss callback sets this back
     * to null, and handleAdd dismisses it before adding a recording.
     */
    @Nullable
    private Snackbar snackbar;
    /**
     * Not attached to any RecyclerView; the data observer registered in onViewCreated copies its
     * item views into the grouped grid.
     */
    private ChannelProgramAdapter mGroupedProgramsAdapter;
    /**
     * Public so that subclasses can install their own adapter through setRelatedProgramsAdapter or
     * an overridden initRelatedAdapter; onViewCreated binds whatever is here after calling
     * initRelatedAdapter.
     */
    @NotNull
    public GridAdapter<Program, CarouselViewHolder2> mRelatedProgramsAdapter;
    private GridAdapter<Program, CarouselViewHolder2> mDimensionProgramsAdapter;
    /**
     * Set in onPause and never reset in this class, so every onResume after the first pause
     * refreshes the buttons and the note.
     */
    private boolean wasPaused;
    protected BaseProgramViewModel mViewModel;
    /**
     * Created on first use; it maps view ids to views found under getView(). clearViews empties it
     * in onDestroyView, so entries never outlive the view they came from.
     */
    private HashMap<Integer, View> _$_findViewCache;
    /**
     * Returned by getListener in place of the base listener. It still forwards to the base one
     * first, then reloads the three section titles, and it rebuilds the buttons and note only when
     * changed is true.
     */
    private Listener langustaListener = new Listener() {
        @Override
        public final void onChanged(String language, boolean changed) {
            ProgramDetailFragment.super.getListener().onChanged(language, changed);
            TextView groupedTitle = (TextView) ProgramDetailFragment.this.findViewCached(R.id.textView_groupedProgramsTitle);
            groupedTitle.setText(L.getString("detail.program.broadcasted.title"));
            TextView relatedTitle = (TextView) ProgramDetailFragment.this.findViewCached(R.id.textView_relatedProgramsTitle);
            relatedTitle.setText(L.getString("detail.program.related.title"));
            TextView dimensionTitle = (TextView) ProgramDetailFragment.this.findViewCached(R.id.textView_dimensionProgramsTitle);
            dimensionTitle.setText(L.getString("detail.program.dimensions.title"));
            if (changed) {
                // Mask 63 sets all six bits, so every argument becomes null: both times fall back
                // to Long.MAX_VALUE, and the program, channel and play button are absent.
                refreshButtonsAndNote$default(ProgramDetailFragment.this, null, null, null, null, null, null, 63, null);
            }
        }
    };

    public ProgramDetailFragment() {
        super();
    }

    @NotNull
    protected final BaseProgramViewModel getViewModel() {
        return this.mViewModel;
    }

    @NotNull
    public abstract BaseProgramViewModel createViewModel();

    protected abstract void onPlayClicked();

    public final void setRelatedProgramsAdapter(@NotNull GridAdapter<Program, CarouselViewHolder2> gridAdapter) {
        this.mRelatedProgramsAdapter = gridAdapter;
    }

    /**
     * Default related adapter: a carousel whose item clicks go through OnRelatedProgramClick to
     * openProgramDetail.
     */
    public void initRelatedAdapter() {
        ProgramCarouselAdapter2 fragmentReference = new ProgramCarouselAdapter2(null, 1, null);
        fragmentReference.setClickCallback(new OnRelatedProgramClick(this));
        this.mRelatedProgramsAdapter = fragmentReference;
    }

    public abstract void onMoreRelatedProgramsClick();

    @Override
    public View createBottomView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_program_detail_bottom, container, false);
    }

    @Override
    public View createMiddleView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_program_detail_middle, container, false);
    }

    /**
     * The title is the program_name argument; it is null when the fragment has no arguments or the
     * key is missing.
     */
    @Override
    protected String getTitle() {
        String str;
        Bundle bundle = getArguments();
        if (bundle != null) {
            str = bundle.getString("program_name");
        }
        else {
            str = null;
        }
        return str;
    }

    @Override
    public Listener getListener() {
        return this.langustaListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, not per view, so the observers registered in
        // onViewCreated find it ready; onDestroy unregisters its listeners.
        this.mViewModel = createViewModel();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // With no saved state, any previously tapped broadcast is dropped.
        ChannelWithProgram program = savedInstanceState != null ? (ChannelWithProgram) savedInstanceState.getParcelable("grouped_program_for_playing") : null;
        this.groupedProgram = program;
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("grouped_program_for_playing", this.groupedProgram);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The grouped adapter only produces item views; the observer below rebuilds the grid from
        // them each time the adapter reports a change.
        ChannelProgramAdapter channelProgramAdapter = new ChannelProgramAdapter();
        channelProgramAdapter.setItemCallback(new GroupedProgramClick(this));
        channelProgramAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // The grouped programs are laid out as plain views in a grid, so rebuild them on every change
                ((GridLayout) findViewCached(R.id.gridLayout_groupedPrograms)).removeAllViews();
                ChannelProgramAdapter groupedAdapter = mGroupedProgramsAdapter;
                GridLayout gridLayout_groupedPrograms = (GridLayout) findViewCached(R.id.gridLayout_groupedPrograms);
                // If createItemViews returns null, the grid stays empty after removeAllViews.
                Iterable<View> itemViews = groupedAdapter.createItemViews(gridLayout_groupedPrograms);
                if (itemViews != null) {
                    for (View itemView : itemViews) {
                        ((GridLayout) findViewCached(R.id.gridLayout_groupedPrograms)).addView(itemView);
                    }
                }
            }
        });
        this.mGroupedProgramsAdapter = channelProgramAdapter;
        // Must run before the related RecyclerView is bound, because it is what assigns
        // mRelatedProgramsAdapter.
        initRelatedAdapter();
        RecyclerView recyclerView_relatedPrograms = (RecyclerView) findViewCached(R.id.recyclerView_relatedPrograms);
        recyclerView_relatedPrograms.setAdapter(this.mRelatedProgramsAdapter);
        ProgramCarouselAdapter2 adapter = new ProgramCarouselAdapter2(null, 1, null);
        adapter.setClickCallback(new DimensionProgramClick(this));
        RecyclerView recyclerView_dimensionPrograms = (RecyclerView) findViewCached(R.id.recyclerView_dimensionPrograms);
        recyclerView_dimensionPrograms.setAdapter(adapter);
        this.mDimensionProgramsAdapter = adapter;
        // The placeholder's action button reuses the view model's click listener; onDestroyView
        // sets it back to null so the listener does not outlive the view.
        PlaceholderView placeholderView = (PlaceholderView) findViewCached(R.id.placeholderView);
        placeholderView.setActionButtonOnClickListener(this.mViewModel.getClickListener());
        // Each observer uses the fragment as its owner and is removed explicitly in onDestroyView.
        observeGroupedPrograms();
        observeRelatedPrograms();
        observeDimensionPrograms();
        observeEvents();
        findViewCached(R.id.button_groupedProgramsMoreButton).setOnClickListener(v -> onMoreGroupedProgramsClick());
        findViewCached(R.id.button_relatedProgramsMoreButton).setOnClickListener(v -> onMoreRelatedProgramsClick());
        findViewCached(R.id.button_dimensionProgramsMoreButton).setOnClickListener(v -> onMoreDimensionProgramsClick());
    }

    /**
     * Opens all broadcasts of this program (the grouped section shows only the first three).
     */
    private void onMoreGroupedProgramsClick() {
        // Needs both a fragment replacer and arguments; without either, the click does nothing.
        FragmentReplacer replacer = getFragmentable();
        Bundle arguments = getArguments();
        if (replacer != null && arguments != null) {
            replacer.replaceFragment(BroadcastedProgramsFragment.factory.newInstance(arguments.getLong("program_id")), 0, 0, false, true);
        }
    }

    protected void observeEvents() {
        // Each refresh event shows an undo snackbar for a removed recording. The removal is
        // committed only when the snackbar closes without its undo action; pressing undo calls
        // undoRemoveRecording instead.
        this.mViewModel.getRefreshEvent().observe(this, new Observer<Void>() {
            @Override
            public final void onChanged(Void unused) {
                SnackbarHelper snackbarHelper = SnackbarHelper.instance;
                Context context = getContext();
                // Throws a NullPointerException when the fragment is no longer attached, rather
                // than passing a null context on.
                if (context == null) {
                    Intrinsics.throwNpe();
                }
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewCached(R.id.coordinatorLayout);
                String message = L.getString("snackbar.message.recording.removed");
                // An empty message is used if the localized string is missing.
                Snackbar createdSnackbar = SnackbarHelper.createUndoSnackbar$default(snackbarHelper, context, coordinatorLayout, message == null ? "" : message, new UndoRemoveRecordingRef(ProgramDetailFragment.this.getViewModel()), new Function1<Integer, Unit>() {
                    @Override
                    public Unit invoke(Integer event) {
                        // Cleared first so handleAdd never dismisses a snackbar that has already
                        // closed. Every dismiss event except the undo action commits the removal.
                        ProgramDetailFragment.this.snackbar = null;
                        if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                            ProgramDetailFragment.this.getViewModel().commitRecordingRemoval();
                        }
                        return Unit.INSTANCE;
                    }
                }, 0, 32, null);
                ProgramDetailFragment.this.snackbar = createdSnackbar;
                createdSnackbar.show();
            }
        });
        // A PrvDurationOverLimitException opens the full-recordings dialog. Any other error shows
        // a generic snackbar, which is skipped when error.unknown has no translation.
        this.mViewModel.getApiExceptionData().observe(this, new Observer<ApiException>() {
            @Override
            public final void onChanged(ApiException apiException) {
                if (apiException instanceof PrvDurationOverLimitException) {
                    showRecordingsLimitDialog();
                }
                else {
                    String error = L.getString("error.unknown");
                    if (error != null) {
                        SnackbarHelper snackbarHelper = SnackbarHelper.instance;
                        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewCached(R.id.coordinatorLayout);
                        SnackbarHelper.createSnackbar$default(snackbarHelper, coordinatorLayout, error, 0, 4, null).show();
                    }
                }
            }
        });
    }

    /**
     * An empty resource means the section is still loading, so its loading state is shown. Success
     * fills the section and error clears it by passing null, and both hide the loading state.
     */
    private void observeGroupedPrograms() {
        this.mViewModel.getGroupedPrograms().observe(this, new ResourceObserver<List<ChannelWithProgram>>() {
            @Override
            public void onError(int code, String message) {
                updateGroupedPrograms(null);
                hideSectionLoading(Section.INSTANCE.getGroupedState());
            }

            @Override
            public void onEmpty() {
                showSectionLoading(Section.INSTANCE.getGroupedState());
            }

            @Override
            public void onSuccess(List<ChannelWithProgram> data) {
                updateGroupedPrograms(data);
                hideSectionLoading(Section.INSTANCE.getGroupedState());
            }
        });
    }

    /**
     * Same pattern as observeGroupedPrograms, applied to the related carousel and its loading key.
     */
    private void observeRelatedPrograms() {
        this.mViewModel.getRelatedPrograms().observe(this, new ResourceObserver<List<Program>>() {
            @Override
            public void onError(int code, String message) {
                updateRelatedPrograms(null);
                hideSectionLoading(Section.INSTANCE.getRelatedState());
            }

            @Override
            public void onEmpty() {
                showSectionLoading(Section.INSTANCE.getRelatedState());
            }

            @Override
            public void onSuccess(List<Program> data) {
                updateRelatedPrograms(data);
                hideSectionLoading(Section.INSTANCE.getRelatedState());
            }
        });
    }

    public abstract void onMoreDimensionProgramsClick();

    /**
     * Same pattern as observeGroupedPrograms, applied to the dimension carousel and its loading
     * key.
     */
    private void observeDimensionPrograms() {
        this.mViewModel.getDimensionPrograms().observe(this, new ResourceObserver<List<Program>>() {
            @Override
            public void onError(int code, String message) {
                updateDimensionPrograms(null);
                hideSectionLoading(Section.INSTANCE.getDimensionState());
            }

            @Override
            public void onEmpty() {
                showSectionLoading(Section.INSTANCE.getDimensionState());
            }

            @Override
            public void onSuccess(List<Program> data) {
                updateDimensionPrograms(data);
                hideSectionLoading(Section.INSTANCE.getDimensionState());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so a cancelled or failed login replays nothing.
        if (resultCode == -1) {
            switch (requestCode) {
                case LOGIN_FOR_PLAY_RQ:
                    onPlayClicked();
                    break;
                case ADD_RECORDING_RQ:
                    this.mViewModel.addRecording();
                    break;
                case LOGIN_FOR_WATCH_LIVE_RQ:
                    // Replays the broadcast stored before the login; onGroupedProgramClick stores
                    // it again and, now that the user is logged in, opens it.
                    this.onGroupedProgramClick(this.groupedProgram);
                    break;
            }
        }

    }

    /**
     * Opens ProgramDetailFragment2 for the program's EPG id and name. When a PVR program exists,
     * it also passes the saved watch position and the play time; otherwise both are null.
     */
    private void openProgramDetail(Program program) {
        FragmentReplacer replacer = getFragmentable();
        if (replacer != null) {
            ProgramDetailFragment2.Companion companion = ProgramDetailFragment2.Companion;
            long epgId = program.getEpgId();
            String name = program.getName();
            PvrProgram pvrProgram = program.getPvrProgram();
            Double watchPosition;
            Integer position;
            if (pvrProgram != null && (watchPosition = pvrProgram.getWatchPosition()) != null) {
                // The watch position is truncated toward zero, e.g. 125.9 becomes 125.
                position = (int) watchPosition.doubleValue();
            } else {
                position = null;
            }
            PvrProgram pvrProgram1 = program.getPvrProgram();
            Integer playTime = pvrProgram1 != null ? Integer.valueOf(pvrProgram1.getPlayTime()) : null;
            replacer.replaceFragment(ProgramDetailFragment2.Companion.newInstance(epgId, name, position, playTime, false), 0, 0, false, true);
        }
    }

    /**
     * Only empties the view lookup cache, so the next findViewCached call searches the view tree
     * again.
     */
    @Override
    public void clearViews() {
        HashMap<Integer, View> viewCache = this._$_findViewCache;
        if (viewCache != null) {
            viewCache.clear();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        BaseProgramViewModel viewModel = this.mViewModel;
        Context context = this.getContext();
        // Detaching without a context is not possible, so a fragment that is no longer attached
        // throws here.
        if (context == null) {
            Intrinsics.throwNpe();
        }

        viewModel.detachContext(context);
        this.wasPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseProgramViewModel viewModel = this.mViewModel;
        Context context = this.getContext();
        if (context == null) {
            Intrinsics.throwNpe();
        }

        viewModel.attachContext(context);
        // Skipped on the first resume, which directly follows view creation. Later resumes rebuild
        // the buttons and note because availability depends on the current time and on the session
        // state.
        if (this.wasPaused) {
            refreshButtonsAndNote$default(this, null, null, null, null, null, null, 63, null);
        }

    }

    /**
     * Builds the button row and the status texts. A null time becomes Long.MAX_VALUE, meaning the
     * program has not started and has no end. With a PVR program, availability follows the
     * recording's expiration instead of the broadcast end, and the second button removes the
     * recording (red) instead of recording it. Subclasses can override this; callers with fewer
     * values go through refreshButtonsAndNote$default.
     */
    protected void refreshButtonsAndNote(@Nullable Long endTimeValue, @Nullable Long startTimeValue, @Nullable String imdbUrl, @Nullable PvrProgram program, @Nullable String channelId, @Nullable DetailButton playButton) {
        long endTime = endTimeValue != null ? endTimeValue.longValue() : Long.MAX_VALUE;
        long startTime = startTimeValue != null ? startTimeValue.longValue() : Long.MAX_VALUE;
        boolean isAvailable;
        if (program != null) {
            Long programExpiration = program.getExpirationTime();
            long expirationTime = programExpiration != null ? programExpiration.longValue() : Long.MAX_VALUE;
            long now = System.currentTimeMillis();
            // Example: start 1000, expiration 5000 and now 3000 make it available. A missing
            // expiration counts as Long.MAX_VALUE, so then only the start time matters.
            isAvailable = startTime <= now && expirationTime > now;
        } else {
            long now = System.currentTimeMillis();
            isAvailable = startTime <= now && endTime > now;
        }

        UserSessionStore usrSessionStore = UserSessionStore.INSTANCE;
        // isPvrPlaying is checked for recordings and isLiveChannel otherwise; the result only
        // decides whether the user note is hidden.
        boolean isPlaying = program != null ? usrSessionStore.isPvrPlaying(channelId) : usrSessionStore.isLiveChannel(channelId);
        boolean isRecording = usrSessionStore.isPvrRecording(channelId);
        List<DetailButton> buttons = new ArrayList<>();
        DetailButton detailButton;
        // A play button supplied by the caller replaces the default one, whose enabled state is
        // isAvailable and whose action is the subclass's onPlayClicked.
        if (playButton != null && playButton != null) {
            detailButton = playButton;
        } else {
            detailButton = new DetailButton(L.getString("detail.play.button"), Integer.valueOf(R.drawable.ic_play_arrow_white), isAvailable, DetailButton.ButtonType.DEFAULT, new PlayAction(this), null);
        }

        buttons.add(detailButton);
        if (program == null) {
            // Recording is offered only while the view model's flag is exactly TRUE (null counts
            // as false) and the broadcast has not ended; with endTime at Long.MAX_VALUE, the time
            // check always passes.
            boolean recordEnabled = Boolean.TRUE.equals(this.mViewModel.getRecordingButtonEnable().getValue()) && System.currentTimeMillis() < endTime;
            buttons.add(new DetailButton(L.getString("detail.record.button"), Integer.valueOf(R.drawable.ic_recorded_white), recordEnabled, DetailButton.ButtonType.DEFAULT, new AddRecordingAction(isRecording), "add_recording_button_tag"));
        } else {
            // Removal ignores the times and depends only on the view model flag.
            boolean removeEnabled = Boolean.TRUE.equals(this.mViewModel.getRecordingButtonEnable().getValue());
            buttons.add(new DetailButton(L.getString("detail.remove.record.button"), Integer.valueOf(R.drawable.ic_recorded_white), removeEnabled, DetailButton.ButtonType.RED, new RemoveRecordingAction(isRecording), null));
        }

        // The info button comes from the base class, so the order is play, record or remove, info,
        // then the optional IMDb button.
        buttons.add(this.createInfoButton());
        // The IMDb button is added only for a non-null, non-blank URL.
        if (imdbUrl != null && !StringsKt.isBlank(imdbUrl)) {
            buttons.add(new DetailButton(L.getString("detail.more.info.imdb.button"), Integer.valueOf(R.drawable.ic_imdb), true, DetailButton.ButtonType.DEFAULT, new ImdbAction(imdbUrl), null));
        }

        this.setButtons(buttons);
        Pair<String, Integer> availabilityData;
        // The availability line has four cases, checked in order: not started yet, a recording not
        // yet expired, a broadcast that has ended, and one still running.
        if (System.currentTimeMillis() < startTime) {
            // When the helper returns null instead of a formatted pair, an empty pair (no text, no
            // color) is used.
            availabilityData = NullSafeBlocks.applyIfNotNull3(L.getString("program.yesterday.value"), L.getString("program.today.value"), L.getString("program.tomorrow.value"), new BroadcastFormatter(startTime));
            if (availabilityData == null) {
                availabilityData = TuplesKt.to(null, null);
            }
        } else {
            Long programExpiration;
            // A recording with no expiration counts as still available and shows no availability
            // text at all.
            if (program != null && ((programExpiration = program.getExpirationTime()) == null || programExpiration > System.currentTimeMillis())) {
                programExpiration = program.getExpirationTime();
                if (programExpiration == null) {
                    availabilityData = TuplesKt.to(null, null);
                } else {
                    availabilityData = NullSafeBlocks.applyIfNotNull3(L.getString("detail.available.to.yesterday.value"), L.getString("detail.available.to.today.value"), L.getString("detail.available.to.tomorrow.value"), new ExpirationFormatter(programExpiration));
                    if (availabilityData == null) {
                        availabilityData = TuplesKt.to(null, null);
                    }
                }
            } else if (endTime <= System.currentTimeMillis()) {
                String notAvailable = L.getString("detail.not.available.title");
                Context context = this.getContext();
                if (context == null) {
                    Intrinsics.throwNpe();
                }

                // Ended broadcasts show the not-available title in the winterHazel color; this
                // branch needs an attached context.
                availabilityData = TuplesKt.to(notAvailable, ContextCompat.getColor(context, R.color.winterHazel));
            } else {
                availabilityData = NullSafeBlocks.applyIfNotNull3(L.getString("detail.available.to.yesterday.value"), L.getString("detail.available.to.today.value"), L.getString("detail.available.to.tomorrow.value"), new AvailabilityFormatter(endTime));
                if (availabilityData == null) {
                    availabilityData = TuplesKt.to(null, null);
                }
            }
        }

        this.setAvailabilityText(availabilityData.getFirst(), availabilityData.getSecond());
        Spannable userNote;
        // Logged-out users get a note with login and support links. Logged-in users see no note
        // while isPlaying is true, and an upsell link otherwise.
        if (!usrSessionStore.isLoggedIn()) {
            String noteText = L.getString("detail.user.note.login.placeholder");
            // Maps each localized link text to the action it runs; createClickableSpannable builds
            // the note from this map.
            Map<String, Function0<Unit>> actions = MapsKt.mapOf(
                    TuplesKt.to(L.getString("detail.user.note.login.placeholder.action.login"), (Function0<Unit>) new LoginAction()),
                    TuplesKt.to(L.getString("detail.user.note.login.placeholder.action.upsell"), (Function0<Unit>) new OpenSupportAction()));
            userNote = StringExtensionsKt.createClickableSpannable(StringCompanionObject.INSTANCE, noteText, actions);
        } else if (isPlaying) {
            userNote = null;
        } else {
            String noteText = L.getString("detail.user.note.upsell.placeholder");
            Map<String, Function0<Unit>> actions = MapsKt.mapOf(
                    TuplesKt.to(L.getString("detail.user.note.upsell.placeholder.action.upsell"), (Function0<Unit>) new UpsellAction()));
            userNote = StringExtensionsKt.createClickableSpannable(StringCompanionObject.INSTANCE, noteText, actions);
        }
        this.setUserNote(userNote);

    }

    /**
     * Collects the context and the four dialog strings and hands them to RecordingsLimitDialog
     * through applyIfNotNull5.
     */
    private void showRecordingsLimitDialog() {
        NullSafeBlocks.applyIfNotNull5(this.getContext(),
                L.getString("detail.alert.recordings.full.title"),
                L.getString("detail.alert.recordings.full.message"),
                L.getString("detail.alert.recordings.full.open.action"),
                L.getString("dialog.close"),
                new RecordingsLimitDialog());
    }

    /**
     * Shows the upsell dialog from MaterialDialogFactory. The positive button opens the support
     * page for the given context, the negative button only dismisses, and the dialog is
     * cancelable.
     */
    private void showLoginDialog(final Context context) {
        MaterialDialog.Builder builder = MaterialDialogFactory.INSTANCE.createUpsellDialog(context, false);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public final void onClick(@NotNull MaterialDialog dialog, @NotNull DialogAction which) {
                UrlOpener.INSTANCE.openSupportPage(context);
            }

        });
        builder.onNegative(DismissDialogCallback.INSTANCE);
        builder.cancelable(true);
        builder.build().show();
    }

    // Bit i of the mask replaces argument i + 1 with its default value (null)
    public static void refreshButtonsAndNote$default(ProgramDetailFragment fragment, Long endTime, Long startTime, String imdbUrl, PvrProgram program, String channelId, DetailButton playButton, int mask, Object superCall) {
        // A non-null superCall is rejected, so this helper only ever dispatches to the overridable
        // refreshButtonsAndNote.
        if (superCall != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: refreshButtonsAndNote");
        }
        else {
            // Example: mask 6 (2 | 4) nulls startTime and imdbUrl and keeps the other four
            // arguments.
            if ((mask & 1) != 0) {
                endTime = null;
            }

            if ((mask & 2) != 0) {
                startTime = null;
            }

            if ((mask & 4) != 0) {
                imdbUrl = null;
            }

            if ((mask & 8) != 0) {
                program = null;
            }

            if ((mask & 16) != 0) {
                channelId = null;
            }

            if ((mask & 32) != 0) {
                playButton = null;
            }

            fragment.refreshButtonsAndNote(endTime, startTime, imdbUrl, program, channelId, playButton);
        }
    }

    /**
     * Removes the section and event observers and the placeholder listener. The placeholder is
     * looked up while the cache still holds it; clearViews runs last.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.mViewModel.getGroupedPrograms().removeObservers(this);
        this.mViewModel.getRelatedPrograms().removeObservers(this);
        this.mViewModel.getDimensionPrograms().removeObservers(this);
        this.mViewModel.getRefreshEvent().removeObservers(this);
        this.mViewModel.getApiExceptionData().removeObservers(this);
        ((PlaceholderView) findViewCached(R.id.placeholderView)).setActionButtonOnClickListener(null);
        this.clearViews();
    }

    @Override
    public void onDestroy() {
        // The view model's listeners are unregistered when the fragment itself is destroyed, not
        // its view, matching its creation in onCreate.
        super.onDestroy();
        BaseViewModel viewModel = this.mViewModel;
        viewModel.unregisterListeners();
    }

    /**
     * Returns null without caching when there is no root view. An id that is missing under an
     * existing root is cached as null, and because null entries count as misses, it is searched
     * for again on the next call.
     */
    @Override
    public View findViewCached(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap<>();
        }

        View view = this._$_findViewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    /**
     * Stores the broadcast first, so that when login is needed, onActivityResult can replay it
     * under LOGIN_FOR_WATCH_LIVE_RQ. For logged-in users, its Program is launched in the player
     * through ProgramOpenAction.
     */
    private void onGroupedProgramClick(ChannelWithProgram groupedProgram) {
        this.groupedProgram = groupedProgram;
        if (UserSessionStore.INSTANCE.isLoggedIn()) {
            FragmentActivity activity = getActivity();
            ChannelWithProgram current = this.groupedProgram;
            NullSafeBlocks.applyIfNotNull2(activity, current != null ? current.getProgram() : null, ProgramOpenAction.INSTANCE);
        } else {
            LoginActivity.Companion.launchForResult(this, LOGIN_FOR_WATCH_LIVE_RQ);
        }
    }

    private void onDimensionProgramClick(Program program) {
        openProgramDetail(program);
    }

    private void onRelatedProgramClick(Program program) {
        openProgramDetail(program);
    }

    private void openUrlInBrowser(String url) {
        Context context = getContext();
        if (context != null) {
            UrlOpener.INSTANCE.openUrl(context, url);
        }
    }

    /**
     * Three outcomes. When logged out, it launches login with ADD_RECORDING_RQ, whose result
     * handler calls addRecording whichever action was passed. When logged in with the flag set, it
     * runs the action. When logged in without the flag, it shows the upsell dialog if a context
     * exists.
     */
    private void runIfLoggedIn(boolean isRecording, Function0<Unit> action) {
        if (UserSessionStore.INSTANCE.isLoggedIn()) {
            if (isRecording) {
                action.invoke();
            } else {
                Context context = getContext();
                if (context != null) {
                    showLoginDialog(context);
                }
            }
        } else {
            LoginActivity.Companion.launchForResult(this, ADD_RECORDING_RQ);
        }
    }

    /**
     * A null or empty list hides the carousel, its title and its more button (GONE). Otherwise it
     * shows them, loads at most the first 20 programs, and labels the more button with the full
     * count; e.g. 35 programs give 20 cards and a count of 35.
     */
    private void updateDimensionPrograms(List<Program> programs) {
        boolean hasPrograms = programs != null && !programs.isEmpty();
        RecyclerView recyclerView = (RecyclerView) findViewCached(R.id.recyclerView_dimensionPrograms);
        ViewExtensions.makeVisible(recyclerView, hasPrograms, View.GONE);
        TextView title = (TextView) findViewCached(R.id.textView_dimensionProgramsTitle);
        ViewExtensions.makeVisible(title, hasPrograms, View.GONE);
        Button moreButton = (Button) findViewCached(R.id.button_dimensionProgramsMoreButton);
        ViewExtensions.makeVisible(moreButton, hasPrograms, View.GONE);
        if (hasPrograms) {
            this.mDimensionProgramsAdapter.setItems(programs != null ? CollectionsKt.take(programs, 20) : null);
            Button button = (Button) findViewCached(R.id.button_dimensionProgramsMoreButton);
            button.setText(L.getString("carousel.list.card.view.all", programs != null ? programs.size() : 0));
        }
    }

    /**
     * Same visibility rule, but at most three broadcasts go into the grid; the more button still
     * shows the full count.
     */
    private void updateGroupedPrograms(List<ChannelWithProgram> programs) {
        boolean hasPrograms = programs != null && !programs.isEmpty();
        GridLayout gridLayout = (GridLayout) findViewCached(R.id.gridLayout_groupedPrograms);
        ViewExtensions.makeVisible(gridLayout, hasPrograms, View.GONE);
        TextView title = (TextView) findViewCached(R.id.textView_groupedProgramsTitle);
        ViewExtensions.makeVisible(title, hasPrograms, View.GONE);
        Button moreButton = (Button) findViewCached(R.id.button_groupedProgramsMoreButton);
        ViewExtensions.makeVisible(moreButton, hasPrograms, View.GONE);
        if (hasPrograms) {
            this.mGroupedProgramsAdapter.setItems(programs != null ? CollectionsKt.take(programs, 3) : null);
            Button button = (Button) findViewCached(R.id.button_groupedProgramsMoreButton);
            button.setText(L.getString("carousel.list.card.view.all", programs != null ? programs.size() : 0));
        }
    }

    /**
     * Same rule as the dimension section: the first 20 programs go into the related carousel, and
     * the full count goes on the more button.
     */
    private void updateRelatedPrograms(List<Program> programs) {
        boolean hasPrograms = programs != null && !programs.isEmpty();
        RecyclerView recyclerView = (RecyclerView) findViewCached(R.id.recyclerView_relatedPrograms);
        ViewExtensions.makeVisible(recyclerView, hasPrograms, View.GONE);
        TextView title = (TextView) findViewCached(R.id.textView_relatedProgramsTitle);
        ViewExtensions.makeVisible(title, hasPrograms, View.GONE);
        Button moreButton = (Button) findViewCached(R.id.button_relatedProgramsMoreButton);
        ViewExtensions.makeVisible(moreButton, hasPrograms, View.GONE);
        if (hasPrograms) {
            this.mRelatedProgramsAdapter.setItems(programs != null ? CollectionsKt.take(programs, 20) : null);
            Button button = (Button) findViewCached(R.id.button_relatedProgramsMoreButton);
            button.setText(L.getString("carousel.list.card.view.all", programs != null ? programs.size() : 0));
        }
    }

    /**
     * Bound reference used as the related carousel's click callback; invoke casts its argument to
     * Program and forwards it to onRelatedProgramClick.
     */
    static final class OnRelatedProgramClick extends FunctionReference implements Function1 {
        OnRelatedProgramClick(ProgramDetailFragment fragment) {
            super(1, fragment);
        }

        @Override
        public Object invoke(Object p1) {
            ((ProgramDetailFragment) this.receiver).onRelatedProgramClick((Program) p1);
            return Unit.INSTANCE;
        }

        @NotNull
        @Override
        public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(ProgramDetailFragment.class);
        }

        @NotNull
        @Override
        public final String getName() {
            return "onRelatedProgramClick";
        }

        @NotNull
        @Override
        public final String getSignature() {
            return "onRelatedProgramClick(Lcz/o2/o2tv/core/models/unity/Program;)V";
        }
    }

    /**
     * Bound zero-argument reference that dispatches to the subclass's onMoreRelatedProgramsClick.
     */
    static final class OnMoreRelatedProgramsClick extends FunctionReference implements Function0 {
        OnMoreRelatedProgramsClick(ProgramDetailFragment fragment) {
            super(0, fragment);
        }

        @Override
        public Unit invoke() {
            ((ProgramDetailFragment) this.receiver).onMoreRelatedProgramsClick();
            return Unit.INSTANCE;
        }

        @NotNull
        @Override
        public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(ProgramDetailFragment.class);
        }

        @NotNull
        @Override
        public final String getName() {
            return "onMoreRelatedProgramsClick";
        }

        @NotNull
        @Override
        public final String getSignature() {
            return "onMoreRelatedProgramsClick()V";
        }
    }

    /**
     * Click callback of the dimension carousel; it casts its argument to Program and opens that
     * program's detail like the related section does.
     */
    static final class DimensionProgramClick extends FunctionReference implements Function1 {
        DimensionProgramClick(ProgramDetailFragment fragment) {
            super(1, fragment);
        }

        @Override
        public Object invoke(Object p1) {
            ((ProgramDetailFragment) this.receiver).onDimensionProgramClick((Program) p1);
            return Unit.INSTANCE;
        }

        @NotNull
        @Override
        public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(ProgramDetailFragment.class);
        }

        @NotNull
        @Override
        public final String getName() {
            return "onDimensionProgramClick";
        }

        @NotNull
        @Override
        public final String getSignature() {
            return "onDimensionProgramClick(Lcz/o2/o2tv/core/models/unity/Program;)V";
        }
    }

    /**
     * Bound zero-argument reference that dispatches to the subclass's
     * onMoreDimensionProgramsClick.
     */
    static final class OnMoreDimensionProgramsClick extends FunctionReference implements Function0 {
        OnMoreDimensionProgramsClick(ProgramDetailFragment fragment) {
            super(0, fragment);
        }

        @Override
        public Unit invoke() {
            ((ProgramDetailFragment) this.receiver).onMoreDimensionProgramsClick();
            return Unit.INSTANCE;
        }

        @NotNull
        @Override
        public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(ProgramDetailFragment.class);
        }

        @NotNull
        @Override
        public final String getName() {
            return "onMoreDimensionProgramsClick";
        }

        @NotNull
        @Override
        public final String getSignature() {
            return "onMoreDimensionProgramsClick()V";
        }
    }

    /**
     * Item callback of the grouped adapter; its argument must be a ChannelWithProgram, or the cast
     * fails.
     */
    static final class GroupedProgramClick extends FunctionReference implements Function1 {
        GroupedProgramClick(ProgramDetailFragment fragment) {
            super(1, fragment);
        }

        @Override
        public Object invoke(Object program) {
            ((ProgramDetailFragment) this.receiver).onGroupedProgramClick((ChannelWithProgram) program);
            return Unit.INSTANCE;
        }

        @NotNull
        @Override
        public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(ProgramDetailFragment.class);
        }

        @NotNull
        @Override
        public final String getName() {
            return "onGroupedProgramClick";
        }

        @NotNull
        @Override
        public final String getSignature() {
            return "onGroupedProgramClick(Lcz/o2/o2tv/core/models/unity/ChannelWithProgram;)V";
        }
    }

    /**
     * Action of the default play button: it reports its name as onPlayClicked and calls the
     * subclass's implementation on the bound fragment.
     */
    static final class PlayAction extends FunctionReference implements Function0 {
        PlayAction(ProgramDetailFragment fragment) {
            super(0, fragment);
        }

        @Override
        public Unit invoke() {
            this.handlePlay();
            return Unit.INSTANCE;
        }

        @NotNull
        @Override
        public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(ProgramDetailFragment.class);
        }

        @NotNull
        @Override
        public final String getName() {
            return "onPlayClicked";
        }

        @NotNull
        @Override
        public final String getSignature() {
            return "onPlayClicked()V";
        }

        public final void handlePlay() {
            ((ProgramDetailFragment) this.receiver).onPlayClicked();
        }
    }

    /**
     * Opens the captured IMDb URL through UrlOpener, doing nothing if the fragment has no context
     * at tap time.
     */
    private final class ImdbAction extends Lambda<Unit> implements Function0<Unit> {
        private final String imdbUrl;

        ImdbAction(String imdbUrl) {
            super(0);
            this.imdbUrl = imdbUrl;
        }

        @Override
        public Unit invoke() {
            this.handleImdb();
            return Unit.INSTANCE;
        }

        public final void handleImdb() {
            ProgramDetailFragment.this.openUrlInBrowser(this.imdbUrl);
        }
    }

    /**
     * Captures the recording flag from the moment the buttons were built, then sends
     * safeRemoveRecording through runIfLoggedIn.
     */
    private final class RemoveRecordingAction extends Lambda<Unit> implements Function0<Unit> {
        private final boolean isRecording;

        RemoveRecordingAction(boolean isRecording) {
            super(0);
            this.isRecording = isRecording;
        }

        @Override
        public Unit invoke() {
            this.handleRemove();
            return Unit.INSTANCE;
        }

        public final void handleRemove() {
            ProgramDetailFragment.this.runIfLoggedIn(this.isRecording, new RemoveRecordingRef(ProgramDetailFragment.this.getViewModel()));
        }
    }

    /**
     * Like the remove action, it captures the recording flag from the moment the buttons were
     * built.
     */
    private final class AddRecordingAction extends Lambda<Unit> implements Function0<Unit> {
        private final boolean isRecording;

        AddRecordingAction(boolean isRecording) {
            super(0);
            this.isRecording = isRecording;
        }

        @Override
        public Unit invoke() {
            this.handleAdd();
            return Unit.INSTANCE;
        }

        /**
         * Dismissing the pending undo snackbar lets its dismiss callback run, and that callback
         * commits the removal for any event other than undo before the new recording is requested.
         */
        public final void handleAdd() {
            Snackbar currentSnackbar = ProgramDetailFragment.this.snackbar;
            if (currentSnackbar != null) {
                currentSnackbar.dismiss();
            }

            ProgramDetailFragment.this.runIfLoggedIn(this.isRecording, new AddRecordingRef(ProgramDetailFragment.this.getViewModel()));
        }
    }

    /**
     * Builds the "will be broadcast at" line from the start time, combining a day label (or the d.
     * M. date pattern) with the time, in the winterHazel color. It needs the fragment's context
     * for that color and throws if the fragment is detached.
     */
    private final class BroadcastFormatter extends Lambda<Pair<String, Integer>> implements Function3<String, String, String, Pair<String, Integer>> {
        private final long broadcastStart;

        BroadcastFormatter(long broadcastStart) {
            super(3);
            this.broadcastStart = broadcastStart;
        }

        @NotNull
        @Override
        public final Pair<String, Integer> invoke(@NotNull String yesterday, @NotNull String today, @NotNull String tomorrow) {
            // The three localized labels are passed through to formatDayOfWeek along with the
            // start date.
            String day = DateUtilsKt.formatDayOfWeek(new Date(this.broadcastStart), "d. M.", yesterday, today, tomorrow, false);
            String time = DateUtilsKt.formatToTime(new Date(this.broadcastStart));
            String title = L.getString("detail.program.will.broadcasted.at.title", day, time);
            Context context = ProgramDetailFragment.this.getContext();
            if (context == null) {
                Intrinsics.throwNpe();
            }

            return TuplesKt.to(title, ContextCompat.getColor(context, R.color.winterHazel));
        }
    }

    /**
     * Upsell link of the user note; it opens the support page only while an activity is attached.
     */
    private final class UpsellAction extends Lambda<Unit> implements Function0<Unit> {
        UpsellAction() {
            super(0);
        }

        @Override
        public Unit invoke() {
            this.handleUpsell();
            return Unit.INSTANCE;
        }

        public final void handleUpsell() {
            FragmentActivity activity = ProgramDetailFragment.this.getActivity();
            if (activity != null) {
                UrlOpener.INSTANCE.openSupportPage(activity);
            }

        }
    }

    /**
     * Support link of the logged-out note; like UpsellAction, it opens the support page only while
     * an activity is attached.
     */
    private final class OpenSupportAction extends Lambda<Unit> implements Function0<Unit> {
        OpenSupportAction() {
            super(0);
        }

        @Override
        public Unit invoke() {
            this.handleSupport();
            return Unit.INSTANCE;
        }

        public final void handleSupport() {
            FragmentActivity activity = ProgramDetailFragment.this.getActivity();
            if (activity != null) {
                UrlOpener.INSTANCE.openSupportPage(activity);
            }

        }
    }

    /**
     * Login link of the user note; its request code has no replay case in onActivityResult.
     */
    private final class LoginAction extends Lambda<Unit> implements Function0<Unit> {
        LoginAction() {
            super(0);
        }

        @Override
        public Unit invoke() {
            this.handleLogin();
            return Unit.INSTANCE;
        }

        public final void handleLogin() {
            LoginActivity.Companion.launchForResult(ProgramDetailFragment.this, LOGIN_BUTTON_RQ);
        }
    }

    /**
     * Builds and shows the full-recordings dialog with the given title, message and two button
     * texts; no negative handler is set here.
     */
    private final class RecordingsLimitDialog extends Lambda<Unit> implements Function5<Context, String, String, String, String, Unit> {
        RecordingsLimitDialog() {
            super(5);
        }

        @Override
        public Unit invoke(Context context, String titleText, String fullMessage, String openRecordingsAction, String dialogCancelAction) {
            this.showDialog(context, titleText, fullMessage, openRecordingsAction, dialogCancelAction);
            return Unit.INSTANCE;
        }

        public final void showDialog(@NotNull Context context, @NotNull String titleText, @NotNull String fullMessage, @NotNull String openRecordingsAction, @NotNull String dialogCancelAction) {
            MaterialDialog.Builder builder = MaterialDialogFactory.instance.createBaseDialog(context);
            builder.title(titleText);
            builder.content(fullMessage);
            builder.positiveText(openRecordingsAction);
            builder.negativeText(dialogCancelAction);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public final void onClick(@NotNull MaterialDialog dialog, @NotNull DialogAction which) {
                    FragmentReplacer replacer = ProgramDetailFragment.this.getFragmentable();
                    // The recordings tab is selected only when the fragment replacer is a
                    // MainActivity; any other host ignores the tap.
                    MainActivity activity = replacer instanceof MainActivity ? (MainActivity) replacer : null;
                    if (activity != null) {
                        activity.selectRecordingsTab();
                    }
                }
            });
            builder.build().show();
        }
    }
}
