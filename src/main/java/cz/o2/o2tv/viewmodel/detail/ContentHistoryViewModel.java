/*
 * Exposes the user's merged content history from a HistoryViewModel built over the app database in
 * the constructor. The history LiveData is fetched once and kept, so observers keep the same
 * stream. A session refresh and the retry click both call clear on that one controller.
 */
package cz.o2.o2tv.viewmodel.detail;

import android.app.Application;
import android.view.View;

import androidx.lifecycle.LiveData;

import cz.o2.o2tv.app.viewmodel.HistoryViewModel;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.nangu.ContentHistory;
import cz.o2.o2tv.config.Memoizer;
import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.viewmodel.BaseViewModel;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ContentHistoryViewModel extends BaseViewModel {
    private final HistoryViewModel controller;

    private final LiveData<Resource<List<ContentHistory>>> historyData;

    private final View.OnClickListener clickListener;

    /**
     * Static accessor used by the click listener; the controller is final and set in the
     * constructor, so no null check is needed.
     */
    public static final HistoryViewModel getController(ContentHistoryViewModel viewModel) {
        return viewModel.controller;
    }


    public final LiveData<Resource<List<ContentHistory>>> getHistoryData() {
        return this.historyData;
    }

    public final View.OnClickListener getClickListener() {
        return this.clickListener;
    }

    /**
     * Clearing the controller after a session refresh matches what the retry click does.
     */
    @Override
    protected void onSessionRefreshed() {
        this.controller.clear();
    }

    public ContentHistoryViewModel(Application application) {
        super(application);
        Memoizer companion = AppDatabase.Companion;
        Application app = this.getApplication();
        Intrinsics.checkExpressionValueIsNotNull(app, "getApplication()");
        AppDatabase database = (AppDatabase)companion.get(app);
        this.controller = new HistoryViewModel(database);
        // Read once, right after the controller is created; getHistoryData always returns this
        // same instance.
        this.historyData = this.controller.getMergedHistory();
        this.clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ContentHistoryViewModel.getController(ContentHistoryViewModel.this).clear();
            }
        };
    }

}
