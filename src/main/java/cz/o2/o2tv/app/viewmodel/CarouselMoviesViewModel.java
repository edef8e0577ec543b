/*
 * Adapts a MovieListViewModel to the CarouselMoviesSource interface. The constructor builds that
 * view model from the database, the root category and the filter and flag arguments, and both
 * interface methods forward to it.
 */
package cz.o2.o2tv.app.viewmodel;

import androidx.lifecycle.LiveData;

import cz.o2.o2tv.carousel2.MovieListViewModel;
import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.unity.Carousel;
import cz.o2.o2tv.core.models.unity.Movie;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * Movies provider for a carousel.
 */
public final class CarouselMoviesViewModel implements CarouselMoviesSource {

    private final MovieListViewModel viewModel;
    private final LiveData<Resource<List<Movie>>> movies;

    public CarouselMoviesViewModel(@NotNull AppDatabase database, @Nullable Carousel rootCategory, @Nullable String filters, @Nullable Boolean isPurchased, @Nullable Boolean isAdult) {
        viewModel = new MovieListViewModel(database, rootCategory, filters, isPurchased, isAdult);
        // The LiveData is fetched once and cached here, so every getMovies call hands back the
        // same instance that observers attach to.
        movies = viewModel.getLiveData();
    }

    @Override
    public LiveData<Resource<List<Movie>>> getMovies() {
        return movies;
    }

    @Override
    public void refresh() {
        viewModel.refresh();
    }
}
