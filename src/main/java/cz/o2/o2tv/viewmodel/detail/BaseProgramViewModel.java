/*
 * Base for programme detail view models that route all their data through a
 * BaseRecordingsViewModel controller, which a subclass supplies through setController. Every
 * LiveData getter is lazy: its first call asks the controller for the stream and caches it. The
 * controller must therefore be set before any getter, attachContext, detachContext,
 * onSessionRefreshed or a click; otherwise each of these throws an uninitialized-property
 * exception naming mController. Recording actions go through final wrappers that call abstract
 * hooks. attachContext registers the controller's recordings receiver with a context, and
 * detachContext unregisters it.
 */
package cz.o2.o2tv.viewmodel.detail;

import android.app.Application;
import android.content.Context;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.lifecycle.LiveData;

import com.google.firebase.analytics.FirebaseAnalytics;

import cz.o2.o2tv.recording.BaseRecordingsViewModel;
import cz.o2.o2tv.extensions.DateUtilsKt;
import cz.o2.o2tv.core.models.unity.ChannelWithProgram;
import cz.o2.o2tv.core.models.unity.Program;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.config.SingleLiveEvent;
import cz.o2.o2tv.viewmodel.BaseViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.reflect.KProperty;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import java.util.Date;
import java.util.List;

public abstract class BaseProgramViewModel extends BaseViewModel {
    /**
     * Fetched in the constructor and used only by onAddRecording to set a user property.
     */
    private final FirebaseAnalytics analytics;

    /**
     * The lambda runs only on the first getGroupedPrograms call, so the controller need not exist
     * when the object is built. The LiveData it returns stays cached even if setController later
     * installs a different controller.
     */
    private final Lazy groupedProgramsDelegate = LazyKt.lazy((Function0)(new Function0<LiveData<? extends Resource<? extends List<? extends ChannelWithProgram>>>>() {
        @Override
        public final LiveData<Resource<List<ChannelWithProgram>>> invoke() {
            return BaseProgramViewModel.this.getController().getChannelsWithProgram();
        }
    }));

    /**
     * Assigned in the constructor; wraps the controller's merged programmes in the same
     * first-call-then-cached way as the grouped programmes.
     */
    private final Lazy relatedProgramsDelegate;

    private final Lazy dimensionProgramsDelegate;

    /**
     * Resolves to the controller's loading LiveData as is; this class applies no negation or
     * mapping to it.
     */
    private final Lazy recordingButtonEnableDelegate;

    /**
     * A single-shot event owned by this view model; unlike the other streams, it is created
     * directly here and does not come from the controller.
     */
    private final SingleLiveEvent<Void> refreshEvent;

    private final Lazy apiExceptionDataDelegate;
    /**
     * Null until setController runs. Subclasses can read the field directly, which skips the
     * uninitialized check that getController performs.
     */
    protected BaseRecordingsViewModel controller;

    private final View.OnClickListener clickListener;
    // Property metadata of the lazily created values
    static final KProperty[] delegatedProperties = new KProperty[]{(KProperty)Reflection.property1((PropertyReference1)(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BaseProgramViewModel.class), "groupedProgramsData", "getGroupedProgramsData()Landroidx/lifecycle/LiveData;"))), (KProperty)Reflection.property1((PropertyReference1)(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BaseProgramViewModel.class), "relatedProgramsData", "getRelatedProgramsData()Landroidx/lifecycle/LiveData;"))), (KProperty)Reflection.property1((PropertyReference1)(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BaseProgramViewModel.class), "dimensionProgramsData", "getDimensionProgramsData()Landroidx/lifecycle/LiveData;"))), (KProperty)Reflection.property1((PropertyReference1)(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BaseProgramViewModel.class), "recordingButtonEnableData", "getRecordingButtonEnableData()Landroidx/lifecycle/LiveData;"))), (KProperty)Reflection.property1((PropertyReference1)(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BaseProgramViewModel.class), "apiExceptionData", "getApiExceptionData()Lcz/o2/o2tv/core/utils/SingleLiveEvent;")))};

    /**
     * lazy.getValue runs the lambda on the first call and returns the cached LiveData on every
     * later call.
     */
    public final LiveData<Resource<List<ChannelWithProgram>>> getGroupedPrograms() {
        Lazy lazy = this.groupedProgramsDelegate;
        return (LiveData)lazy.getValue();
    }

    public final LiveData<Resource<List<Program>>> getRelatedPrograms() {
        Lazy lazy = this.relatedProgramsDelegate;
        return (LiveData)lazy.getValue();
    }

    public final LiveData<Resource<List<Program>>> getDimensionPrograms() {
        Lazy lazy = this.dimensionProgramsDelegate;
        return (LiveData)lazy.getValue();
    }

    public final View.OnClickListener getClickListener() {
        return this.clickListener;
    }

    public final LiveData<Boolean> getRecordingButtonEnable() {
        Lazy lazy = this.recordingButtonEnableDelegate;
        return (LiveData)lazy.getValue();
    }

    public final SingleLiveEvent<Void> getRefreshEvent() {
        return this.refreshEvent;
    }

    public final SingleLiveEvent<ApiException> getApiExceptionData() {
        Lazy lazy = this.apiExceptionDataDelegate;
        return (SingleLiveEvent)lazy.getValue();
    }

    /**
     * Throws if passed null, so a controller, once set, cannot be cleared through this setter.
     */
    protected final void setController(BaseRecordingsViewModel controller) {
        Intrinsics.checkParameterIsNotNull(controller, "<set-?>");
        this.controller = controller;
    }

    /**
     * Overrides must call super, because this body records the current date, formatted by
     * formatUserProperties, as the use_reminder analytics user property.
     */
    @CallSuper
    public void onAddRecording() {
        this.analytics.setUserProperty("use_reminder", DateUtilsKt.formatUserProperties(new Date()));
    }

    /**
     * Throws UninitializedPropertyAccessException for mController when no controller was set;
     * every controller access in this class either goes through here or repeats the same check.
     */
    protected final BaseRecordingsViewModel getController() {
        BaseRecordingsViewModel current = this.controller;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mController");
        }

        return current;
    }

    /**
     * Records the programme; the subclass's onAddRecording does the adding.
     */
    public final void addRecording() {
        onAddRecording();
    }

    /**
     * Hides the programme's recording and raises the undo event; commitRecordingRemoval commits the removal.
     */
    public final void safeRemoveRecording() {
        hideRecording();
    }

    /**
     * Undoes a hidden removal by showing the recording again.
     */
    public final void undoRemoveRecording() {
        restoreRecording();
    }

    /**
     * No final wrapper calls this hook; callers invoke it directly once a hidden removal is to be
     * kept.
     */
    public abstract void commitRecordingRemoval();

    public abstract void restoreRecording();

    public abstract void hideRecording();

    /**
     * After the session is refreshed, the controller reloads; this has the same effect as the
     * retry click listener.
     */
    @Override
    protected void onSessionRefreshed() {
        BaseRecordingsViewModel current = this.controller;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mController");
        }

        current.reload();
    }

    /**
     * Pass the same context to detachContext later so that the receiver registered here is
     * removed.
     */
    public final void attachContext(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        BaseRecordingsViewModel current = this.controller;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mController");
        }

        current.registerRecordingsReceiver(context);
    }

    public final void detachContext(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        BaseRecordingsViewModel current = this.controller;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mController");
        }

        current.unregisterRecordingsReceiver(context);
    }


    /**
     * Only the analytics instance is touched here; the lazy delegates are created but not
     * evaluated, so construction never reaches the controller.
     */
    public BaseProgramViewModel(Application application) {
        super(application);
        FirebaseAnalytics instance = FirebaseAnalytics.getInstance(application);
        Intrinsics.checkExpressionValueIsNotNull(instance, "FirebaseAnalytics.getInstance(application)");
        this.analytics = instance;
        this.relatedProgramsDelegate = LazyKt.lazy((Function0)(new Function0<LiveData<? extends Resource<? extends List<? extends Program>>>>() {
            @Override
            public final LiveData<Resource<List<Program>>> invoke() {
                return BaseProgramViewModel.this.getController().getMergedPrograms();
            }
        }));
        this.dimensionProgramsDelegate = LazyKt.lazy((Function0)(new Function0<LiveData<? extends Resource<? extends List<? extends Program>>>>() {
            @Override
            public final LiveData<Resource<List<Program>>> invoke() {
                return BaseProgramViewModel.this.getController().getPrograms();
            }
        }));
        this.recordingButtonEnableDelegate = LazyKt.lazy((Function0)(new Function0<LiveData<Boolean>>() {
            @Override
            public final LiveData<Boolean> invoke() {
                return BaseProgramViewModel.this.getController().getLoading();
            }
        }));
        this.refreshEvent = new SingleLiveEvent();
        this.apiExceptionDataDelegate = LazyKt.lazy((Function0)(new Function0<SingleLiveEvent<ApiException>>() {
            @Override
            public final SingleLiveEvent<ApiException> invoke() {
                return BaseProgramViewModel.this.getController().getError();
            }
        }));
        // The controller is resolved at click time, so the click reloads whichever controller is
        // set when it happens.
        this.clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                BaseProgramViewModel.this.getController().reload();
            }
        };
    }

}
