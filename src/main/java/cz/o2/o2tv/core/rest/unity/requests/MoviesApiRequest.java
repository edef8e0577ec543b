package cz.o2.o2tv.core.rest.unity.requests;

import cz.o2.o2tv.core.database.dao.PurchasedMovieDao;
import cz.o2.o2tv.core.models.database.DbPurchasedMovie;
import cz.o2.o2tv.core.models.unity.Movie;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;

import java.util.List;

import retrofit2.Response;

/**
 * Base for movie lists: each movie of the answer is marked purchased, with its watch position
 * and play time, when the local purchased-movies table holds it.
 */
public abstract class MoviesApiRequest<T> extends UnityApiRequest<T> {

    private final PurchasedMovieDao purchasedMovieDao;

    public MoviesApiRequest(PurchasedMovieDao purchasedMovieDao) {
        this.purchasedMovieDao = purchasedMovieDao;
    }

    public abstract List<Movie> extractMovies(Response<T> response);

    @Override
    public void onResponse(Response<T> response) throws ApiException {
        super.onResponse(response);
        for (Movie movie : extractMovies(response)) {
            DbPurchasedMovie purchased = purchasedMovieDao.findByEntityId(movie.getEntityId());
            if (purchased != null) {
                movie.setPurchased(true);
                movie.setWatchPosition(purchased.getWatchPosition() != null ? purchased.getWatchPosition().intValue() : 0);
                movie.setPlayTime(purchased.getPlayTime() != null ? purchased.getPlayTime().intValue() : 0);
            }
        }
    }
}
