/*
 * Tracks whether a movie has been purchased. initMovie creates the controller for the movie's
 * entity id, load then starts the status check, and getPurchaseStatusData lazily takes the status
 * LiveData from the controller. Every one of these paths, and onCleared too, requires initMovie to
 * have run first. If the view model is cleared without initMovie, onCleared throws before
 * super.onCleared is reached.
 */
package cz.o2.o2tv.viewmodel.detail;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import cz.o2.o2tv.recording.PurchasedMovieViewModel;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.unity.Movie;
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

public final class PurchaseViewModel extends AndroidViewModel {
    // Property metadata of the lazily created value
    static final KProperty[] delegatedProperties = new KProperty[]{(KProperty)Reflection.property1((PropertyReference1)(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PurchaseViewModel.class), "purchaseStatusData", "getPurchaseStatusData()Landroidx/lifecycle/LiveData;")))};
    private PurchasedMovieViewModel controller;

    private final Lazy purchaseStatusDataDelegate;

    /**
     * Static accessor with the uninitialized check, used by the lazy lambda.
     */
    public static final PurchasedMovieViewModel getController(PurchaseViewModel viewModel) {
        PurchasedMovieViewModel current = viewModel.controller;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mController");
        }

        return current;
    }

    public final LiveData<Resource<Boolean>> getPurchaseStatusData() {
        Lazy lazy = this.purchaseStatusDataDelegate;
        KProperty property = delegatedProperties[0];
        return (LiveData)lazy.getValue();
    }

    /**
     * Throws if movie is null; otherwise it builds a new controller keyed by the movie's entity id
     * and replaces any earlier one.
     */
    public final void initMovie(Movie movie) {
        Intrinsics.checkParameterIsNotNull(movie, "movie");
        Memoizer companion = AppDatabase.Companion;
        Application application = this.getApplication();
        Intrinsics.checkExpressionValueIsNotNull(application, "getApplication()");
        AppDatabase database = (AppDatabase)companion.get(application);
        int entityId = movie.getEntityId();
        this.controller = new PurchasedMovieViewModel(database, entityId);
    }

    /**
     * Starts the controller's purchase status check; results arrive through the LiveData that
     * getPurchaseStatusData returns.
     */
    public final void load() {
        PurchasedMovieViewModel current = this.controller;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mController");
        }

        current.startPurchaseStatusCheck();
    }

    @Override
    protected void onCleared() {
        PurchasedMovieViewModel current = this.controller;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mController");
        }

        // The controller's callbacks are cleared first, and super.onCleared runs only after that
        // succeeds.
        current.clearCallbacks();
        super.onCleared();
    }

    /**
     * Only the lazy wrapper is created here; its lambda first runs when getPurchaseStatusData is
     * called, which must come after initMovie.
     */
    public PurchaseViewModel(Application application) {
        super(application);
        this.purchaseStatusDataDelegate = LazyKt.lazy((Function0)(new Function0<LiveData<? extends Resource<? extends Boolean>>>() {
            @Override
            public final LiveData<Resource<Boolean>> invoke() {
                return PurchaseViewModel.getController(PurchaseViewModel.this).getPurchaseStatus();
            }
        }));
    }

}
