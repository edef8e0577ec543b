package cz.o2.o2tv.app.viewmodel;

import androidx.lifecycle.LiveData;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.models.unity.Movie;

import java.util.List;

/**
 * Interface for view models which provide movies.
 */
public interface CarouselMoviesSource {

    /**
     * Returned as LiveData; callers observe it for updates after refresh().
     */
    LiveData<Resource<List<Movie>>> getMovies();

    /**
     * Refresh data.
     */
    void refresh();
}
