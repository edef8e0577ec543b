/*
 * Supplies channels together with their live programme. The controller is not created in the
 * constructor; either initController, which builds it over the app database, or search, which
 * builds it from a query, creates it. Both the lazy channel list and the retry click reach the
 * controller through getController, which throws until one of those two has run. The list LiveData
 * is cached on first read. If search replaces the controller after getChannelListData has been
 * read, observers stay on the old controller's stream, while a later click refreshes the new
 * controller.
 */
package cz.o2.o2tv.viewmodel.detail;

import android.app.Application;
import android.view.View;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import cz.o2.o2tv.app.viewmodel.ChannelsWithLiveViewModel;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.unity.ChannelWithLive;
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

public final class ChannelListViewModel extends AndroidViewModel {

    private final View.OnClickListener clickListener;
    private ChannelsWithLiveViewModel controller;

    /**
     * Static accessor with the uninitialized check, used by the lazy lambda and by the click
     * listener.
     */
    public static final ChannelsWithLiveViewModel getController(ChannelListViewModel viewModel) {
        ChannelsWithLiveViewModel current = viewModel.controller;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mController");
        }

        return current;
    }

    public final LiveData<Resource<List<ChannelWithLive>>> getChannelListData() {
        Lazy lazy = this.channelListDataDelegate;
        return (LiveData)lazy.getValue();
    }

    public final View.OnClickListener getClickListener() {
        return this.clickListener;
    }

    /**
     * Each call builds a new database-backed controller and replaces any previous one.
     */
    public final void initController() {
        Memoizer companion = AppDatabase.Companion;
        Application application = this.getApplication();
        Intrinsics.checkExpressionValueIsNotNull(application, "getApplication()");
        AppDatabase database = (AppDatabase)companion.get(application);
        this.controller = new ChannelsWithLiveViewModel(database);
    }

    /**
     * Replaces any existing controller with one built from the query alone, without the database;
     * a null query throws before anything is replaced.
     */
    public final void search(String searchQuery) {
        Intrinsics.checkParameterIsNotNull(searchQuery, "searchQuery");
        this.controller = new ChannelsWithLiveViewModel(searchQuery);
    }

    /**
     * Assigned in the constructor; its lambda first runs on the first getChannelListData call.
     */
    private final Lazy channelListDataDelegate;
    // Property metadata of the lazily created value
    static final KProperty[] delegatedProperties = new KProperty[]{(KProperty)Reflection.property1((PropertyReference1)(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChannelListViewModel.class), "channelListData", "getChannelListData()Landroidx/lifecycle/LiveData;")))};

    /**
     * Only the lazy wrapper and the listener are created here; the controller is still null after
     * construction.
     */
    public ChannelListViewModel(Application application) {
        super(application);
        this.channelListDataDelegate = LazyKt.lazy((Function0)(new Function0<LiveData<? extends Resource<? extends List<? extends ChannelWithLive>>>>() {
            @Override
            public final LiveData<Resource<List<ChannelWithLive>>> invoke() {
                return getController(ChannelListViewModel.this).getChannelsWithLive();
            }
        }));
        this.clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                getController(ChannelListViewModel.this).refresh();
            }
        };
    }

}
