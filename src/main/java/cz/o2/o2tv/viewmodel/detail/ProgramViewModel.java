/*
 * Supplies two program lists, available and future, from one ProgramsSource chosen by an init
 * method. The source is either a merged source keyed by a long id or a carousel source built from
 * a carousel or a search query. Both LiveData are taken from the source on first access and then
 * cached, while refresh and the session-refresh hook look the source up on every call. Any access
 * before an init method runs throws UninitializedPropertyAccessException.
 */
package cz.o2.o2tv.viewmodel.detail;

import android.app.Application;

import androidx.lifecycle.LiveData;

import cz.o2.o2tv.app.viewmodel.MergedProgramsViewModel;
import cz.o2.o2tv.app.viewmodel.ProgramsSource;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.unity.Carousel;
import cz.o2.o2tv.core.models.unity.Program;
import cz.o2.o2tv.config.Memoizer;
import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.viewmodel.BaseParcelableViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.List;

public final class ProgramViewModel extends BaseParcelableViewModel {
    static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ProgramViewModel.class), "availableProgramsData", "getAvailableProgramsData()Landroidx/lifecycle/LiveData;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ProgramViewModel.class), "futureProgramsData", "getFutureProgramsData()Landroidx/lifecycle/LiveData;"))};
    private ProgramsSource mController;
    private final Lazy availableProgramsData$delegate;
    private final Lazy futureProgramsData$delegate;

    public ProgramViewModel(Application application) {
        super(application);
        // availableProgramsData is paired with getScheduledPrograms and futureProgramsData with
        // getPrograms. The names do not match, so keep this pairing when changing either side.
        this.availableProgramsData$delegate = LazyKt.lazy(new Function0<LiveData<Resource<List<Program>>>>() {
            @Override
            public LiveData<Resource<List<Program>>> invoke() {
                return getController(ProgramViewModel.this).getScheduledPrograms();
            }
        });
        this.futureProgramsData$delegate = LazyKt.lazy(new Function0<LiveData<Resource<List<Program>>>>() {
            @Override
            public LiveData<Resource<List<Program>>> invoke() {
                return getController(ProgramViewModel.this).getPrograms();
            }
        });
    }

    /**
     * Returns the current source, or throws UninitializedPropertyAccessException until one of the
     * init methods has run.
     */
    public static final ProgramsSource getController(ProgramViewModel viewModel) {
        ProgramsSource programsSource = viewModel.mController;
        if (programsSource == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mController");
            throw null;
        }
        return programsSource;
    }

    /**
     * A session refresh reloads the source just as an explicit refresh does, and throws if no
     * source is set yet.
     */
    @Override
    protected void onSessionRefreshed() {
        ProgramsSource programsSource = this.mController;
        if (programsSource != null) {
            programsSource.refresh();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mController");
            throw null;
        }
    }

    public final LiveData<Resource<List<Program>>> getAvailableProgramsData() {
        Lazy delegate = this.availableProgramsData$delegate;
        return (LiveData) delegate.getValue();
    }

    public final LiveData<Resource<List<Program>>> getFutureProgramsData() {
        Lazy delegate = this.futureProgramsData$delegate;
        return (LiveData) delegate.getValue();
    }

    public final void initControllerById(long id) {
        Memoizer memoizer = AppDatabase.Companion;
        Application application = ProgramViewModel.this.getApplication();
        AppDatabase appDatabase = (AppDatabase) memoizer.get(application);
        // The id is a long here, while the movie detail models take an int.
        this.mController = new MergedProgramsViewModel(appDatabase, id);
    }

    public final void initCarouselController(Carousel carousel) {
        Memoizer memoizer = AppDatabase.Companion;
        Application application = ProgramViewModel.this.getApplication();
        AppDatabase appDatabase = (AppDatabase) memoizer.get(application);
        // The name is fully qualified because this package has its own CarouselViewModel; the
        // carousel is passed with a null search query.
        this.mController = new cz.o2.o2tv.app.viewmodel.CarouselViewModel(appDatabase, carousel, null);
    }

    public final void initSearchController(String searchQuery) {
        Memoizer memoizer = AppDatabase.Companion;
        Application application = ProgramViewModel.this.getApplication();
        AppDatabase appDatabase = (AppDatabase) memoizer.get(application);
        // Same source type, with the carousel null and only the query set.
        this.mController = new cz.o2.o2tv.app.viewmodel.CarouselViewModel(appDatabase, null, searchQuery);
    }

    /**
     * Reloads whichever source is current, for callers outside the session hook.
     */
    public final void refresh() {
        ProgramsSource programsSource = this.mController;
        if (programsSource != null) {
            programsSource.refresh();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mController");
            throw null;
        }
    }
}
