/*
 * Shows the programmes of one channel. initChannel(channelId) creates a controller for that
 * channel over the app database. Only after that may getGroupedProgramsData or the click listener
 * be used, because both reach the controller through getController, which throws while the
 * controller is null. The grouped LiveData is taken from the controller on first read and then
 * cached. Calling initChannel again with another id after that read does not change which stream
 * observers see.
 */
package cz.o2.o2tv.viewmodel.detail;

import android.app.Application;
import android.view.View;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import cz.o2.o2tv.recording.ChannelProgramViewModel;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.unity.ChannelWithProgram;
import cz.o2.o2tv.config.Memoizer;
import cz.o2.o2tv.config.Resource;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.reflect.KProperty;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import java.util.List;

public final class ChannelProgramsViewModel extends AndroidViewModel {

    private final View.OnClickListener clickListener;
    private ChannelProgramViewModel controller;

    /**
     * Static accessor with the uninitialized check, shared by the lazy lambda and the listener.
     */
    public static final ChannelProgramViewModel getController(ChannelProgramsViewModel viewModel) {
        ChannelProgramViewModel current = viewModel.controller;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mController");
        }

        return current;
    }

    public final LiveData<Resource<List<ChannelWithProgram>>> getGroupedProgramsData() {
        Lazy lazy = this.groupedProgramsDataDelegate;
        return (LiveData)lazy.getValue();
    }

    public final View.OnClickListener getClickListener() {
        return this.clickListener;
    }

    /**
     * Each call replaces the controller; channelId is passed through without any validation.
     */
    public final void initChannel(long channelId) {
        Memoizer companion = AppDatabase.Companion;
        Application application = this.getApplication();
        Intrinsics.checkExpressionValueIsNotNull(application, "getApplication()");
        AppDatabase database = (AppDatabase)companion.get(application);
        this.controller = new ChannelProgramViewModel(database, channelId);
    }

    /**
     * Assigned in the constructor; it is evaluated on the first getGroupedProgramsData call and
     * cached after that.
     */
    private final Lazy groupedProgramsDataDelegate;

    // Property metadata of the lazily created value
    static final KProperty[] delegatedProperties = new KProperty[]{(KProperty)Reflection.property1((PropertyReference1)(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChannelProgramsViewModel.class), "groupedProgramsData", "getGroupedProgramsData()Landroidx/lifecycle/LiveData;")))};

    public ChannelProgramsViewModel(Application application) {
        super(application);
        this.groupedProgramsDataDelegate = LazyKt.lazy((Function0)(new Function0<LiveData<? extends Resource<? extends List<? extends ChannelWithProgram>>>>() {
            @Override
            public final LiveData<Resource<List<ChannelWithProgram>>> invoke() {
                return getController(ChannelProgramsViewModel.this).getChannelPrograms();
            }
        }));
        // The controller is looked up when the click happens, so the click acts on the controller
        // from the latest initChannel call.
        this.clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The click loads the controller's data again (clear() refreshes the repository).
                getController(ChannelProgramsViewModel.this).clear();
            }
        };
    }

}
