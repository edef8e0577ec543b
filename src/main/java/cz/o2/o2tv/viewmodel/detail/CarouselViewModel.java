/*
 * Exposes a list of movies to the UI from one of several interchangeable movie sources. One init
 * method must be called before anything else is read. Each init method stores a
 * CarouselMoviesSource in mController, and the movie LiveData, the click listener and the login
 * hook all reach it through getController. The movie LiveData is taken from the source on first
 * access and then cached, so a source installed later does not replace a LiveData a caller already
 * holds.
 */
package cz.o2.o2tv.viewmodel.detail;

import android.app.Application;
import android.view.View;

import androidx.lifecycle.LiveData;

import cz.o2.o2tv.app.viewmodel.CarouselMoviesSource;
import cz.o2.o2tv.app.viewmodel.CarouselMoviesViewModel;
import cz.o2.o2tv.app.viewmodel.MovieListViewModel;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.unity.Carousel;
import cz.o2.o2tv.core.models.unity.Movie;
import cz.o2.o2tv.config.Memoizer;
import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.viewmodel.BaseViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.List;

public final class CarouselViewModel extends BaseViewModel {
    static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CarouselViewModel.class), "movieListData", "getMovieListData()Landroidx/lifecycle/LiveData;"))};
    private CarouselMoviesSource mController;
    private final Lazy movieListData$delegate;
    private final View.OnClickListener clickListener;
    /**
     * Fetched once in the constructor and shared by the carousel, filter and search init methods;
     * initControllerById looks the database up again instead.
     */
    private final AppDatabase database;

    public CarouselViewModel(Application application) {
        super(application);
        AppDatabase appDatabase = (AppDatabase) AppDatabase.Companion.get(application);
        this.database = appDatabase;
        // Runs only on the first getMovieListData call, because mController is still null during
        // construction; after that the same LiveData is returned.
        this.movieListData$delegate = LazyKt.lazy(new Function0<LiveData<Resource<List<Movie>>>>() {
            @Override
            public LiveData<Resource<List<Movie>>> invoke() {
                return getController(CarouselViewModel.this).getMovies();
            }
        });
        // Looks up the source at click time, so unlike the cached movie LiveData it follows a
        // source set by a later init call.
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getController(CarouselViewModel.this).refresh();
            }
        };
    }

    /**
     * Static accessor used by the inner lambdas; returns the current source or throws
     * UninitializedPropertyAccessException while no init method has run.
     */
    public static final CarouselMoviesSource getController(CarouselViewModel viewModel) {
        CarouselMoviesSource carouselMoviesSource = viewModel.mController;
        if (carouselMoviesSource == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mController");
            throw null;
        }
        return carouselMoviesSource;
    }

    /**
     * Login refreshes the current source, and throws the same exception as getController if no
     * source is set yet.
     */
    @Override
    protected void onLoggedIn() {
        CarouselMoviesSource carouselMoviesSource = CarouselViewModel.this.mController;
        if (carouselMoviesSource != null) {
            carouselMoviesSource.refresh();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mController");
            throw null;
        }
    }

    public final LiveData<Resource<List<Movie>>> getMovieListData() {
        Lazy delegate = this.movieListData$delegate;
        return (LiveData) delegate.getValue();
    }

    public final void initControllerById(int id) {
        Memoizer memoizer = AppDatabase.Companion;
        Application application = CarouselViewModel.this.getApplication();
        AppDatabase appDatabase = (AppDatabase) memoizer.get(application);
        this.mController = new MovieListViewModel(appDatabase, id);
    }

    public final void initCarouselController(Carousel carousel) {
        // Same constructor as the filter variant, with no search query, the fourth argument null
        // and the last one false.
        this.mController = new CarouselMoviesViewModel(this.database, carousel, null, null, Boolean.FALSE);
    }

    public final void initCarouselFilterController(Carousel carousel, boolean enableFilter, boolean enableSort) {
        // The flags are boxed into the fourth and fifth arguments; for example, (carousel, true,
        // false) passes a null query, then TRUE, then FALSE.
        this.mController = new CarouselMoviesViewModel(this.database, carousel, null, Boolean.valueOf(enableFilter), Boolean.valueOf(enableSort));
    }

    public final void initSearchController(String searchQuery) {
        // Carousel is null and only the query is set, with the fourth argument null and the last
        // false, as in initCarouselController.
        this.mController = new CarouselMoviesViewModel(this.database, null, searchQuery, null, Boolean.FALSE);
    }

    public final View.OnClickListener getClickListener() {
        return clickListener;
    }
}
