/*
 * Supplies related movies for one id as a CarouselMoviesSource. A single RelatedMoviesLiveData,
 * built from the database and id, does both the loading and the refresh.
 */
package cz.o2.o2tv.app.viewmodel;

import androidx.lifecycle.LiveData;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.carousel2.RelatedMoviesLiveData;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.unity.Movie;

import java.util.List;

public final class MovieListViewModel implements CarouselMoviesSource {
    private final LiveData<Resource<List<Movie>>> movies;
    private final RelatedMoviesLiveData moviesRepository;

    public MovieListViewModel(AppDatabase database, int id) {
        this.moviesRepository = new RelatedMoviesLiveData(database, id);
        // The cast through raw LiveData is unchecked and only changes the compile-time type; it is
        // the same object the repository holds.
        this.movies = (LiveData<Resource<List<Movie>>>) (LiveData) this.moviesRepository.getLiveData();
    }

    @Override
    public void refresh() {
        this.moviesRepository.refresh();
    }

    @Override
    public LiveData<Resource<List<Movie>>> getMovies() {
        return this.movies;
    }
}
