/*
 * Loads one list of movies into the live data handed to load, from a search query, a carousel's
 * catalogue or the user's purchased titles. load first posts an empty resource, then chooses
 * exactly one request by a fixed precedence and throws if no input qualifies. Each request type
 * has its own callback, which unwraps that response shape into a List<Movie> and writes a success
 * resource, or writes an unknown-error resource with the exception message. The catalogue and
 * search requests are built with the database's purchased-movie DAO, and the purchased request
 * takes the whole database.
 */
package cz.o2.o2tv.carousel2;

import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.repository.LiveDataLoader;
import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.nangu.MovieEntity;
import cz.o2.o2tv.core.models.unity.Carousel;
import cz.o2.o2tv.core.models.unity.Movie;
import cz.o2.o2tv.core.models.unity.SearchItems;
import cz.o2.o2tv.core.rest.request.RequestCallback;
import cz.o2.o2tv.core.rest.request.RestRequest;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.nangu.requests.GetPurchasedMoviesRequest;
import cz.o2.o2tv.core.rest.nangu.responses.MoviesResponse;
import cz.o2.o2tv.core.rest.unity.requests.GetAdultMoviesRequest;
import cz.o2.o2tv.core.rest.unity.requests.GetBestRatedMoviesRequest;
import cz.o2.o2tv.core.rest.unity.requests.GetMoviesRequest;
import cz.o2.o2tv.core.rest.unity.requests.SearchMovieRequest;
import cz.o2.o2tv.core.rest.unity.responses.GetAdultMoviesResponse;
import cz.o2.o2tv.core.rest.unity.responses.GetBestRatedMoviesResponse;
import cz.o2.o2tv.core.rest.unity.responses.GetMoviesResponse;
import cz.o2.o2tv.core.rest.unity.responses.SearchMovieListsResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides movie list data.
 *
 * Detection which source type should be used:
 * 1. if searchQuery is present, use movie search
 * 2. if adultOnly is true and carousel is present, use AdultMovies
 * 3. if carousel is present,
 * 3.1 if carousel.dataSource is not blank, use "best rated" or Movies based on carousel.slug
 * 3.2 in other case use purchasedOnly flag to determine that should be used PurchasedMovies
 * 3.3 if purchasedOnly is not present or false, throw IllegalStateException
 */
public final class MovieListViewModel extends LiveDataLoader<List<Movie>> {

    private final Carousel carousel;
    private final String searchQuery;
    private final Boolean purchasedOnly;
    private final Boolean adultOnly;
    /**
     * The default locale's three-letter ISO language code, read once in the constructor, so a
     * later locale change is not seen by this instance; only the search request uses it.
     */
    private final String languageCode;
    private final AppDatabase database;

    /**
     * @param mDatabase Database
     * @param carousel carousel whose data source is loaded
     * @param searchQuery search query
     * @param purchasedOnly show purchased only
     * @param adultOnly show adult only
     */
    public MovieListViewModel(@NotNull AppDatabase mDatabase, Carousel carousel, String searchQuery, Boolean purchasedOnly, Boolean adultOnly) {
        this.database = mDatabase;
        this.carousel = carousel;
        this.searchQuery = searchQuery;
        this.purchasedOnly = purchasedOnly;
        this.adultOnly = adultOnly;
        languageCode = Locale.getDefault().getISO3Language();
    }

    @Override
    protected void load(@NotNull MutableLiveData liveData) {
        // Replaces any earlier result with an empty resource before a request is chosen.
        liveData.postValue(Resource.Companion.empty());

        // The query wins over every other input, and only null counts as absent. For example, an
        // empty query "" together with a carousel still runs a search for "".
        if (searchQuery != null) {
            searchMovies(searchQuery, languageCode, liveData);
        } else if (Boolean.TRUE.equals(adultOnly) && carousel != null) {
            loadAdultMovies(carousel, liveData);
        } else if (carousel != null && !(carousel.getDataSource() == null || StringsKt.isBlank(carousel.getDataSource()))) {
            // The slug prefix chooses between the two catalogue requests. A slug such as
            // "nejlepe-hodnocene-filmy" goes to the best-rated request, while a null or any other
            // slug goes to the general movies request.
            if (carousel.getSlug() != null && carousel.getSlug().startsWith("nejlepe-hodnocene")) {
                loadBestRatedMovies(carousel, liveData);
            } else {
                loadMovies(carousel, liveData);
            }
        } else if (Boolean.TRUE.equals(purchasedOnly)) {
            loadPurchasedMovies(liveData);
        } else {
            // Thrown synchronously to whoever called load, before any request is made.
            throw new IllegalStateException("None of required arguments is provided.");
        }
    }

    private void loadAdultMovies(@NotNull Carousel carousel, @NotNull MutableLiveData<Resource<List<Movie>>> liveData) {
        // A null data source becomes "" here, which can only happen on this path because the adult
        // branch does not check the source.
        GetAdultMoviesRequest request = new GetAdultMoviesRequest(database.purchasedMovieDao(),
                (carousel.getDataSource()) == null ? "" : carousel.getDataSource(), 0, 199, 4, null);
        request.executeAsync(new AdultMoviesCallback(liveData));
    }

    private void loadBestRatedMovies(@NotNull Carousel carousel, @NotNull MutableLiveData<Resource<List<Movie>>> liveData) {
        // The carousel's filter becomes query parameters, or null when the carousel has none. The
        // null-to-"" fallback never applies on this path, because load calls this only with a
        // non-blank source.
        GetBestRatedMoviesRequest bestRatedMoviesRequest = new GetBestRatedMoviesRequest(database.purchasedMovieDao(),
                (carousel.getDataSource()) == null ? "" : carousel.getDataSource(),
                0, 199, carousel.getFilter() != null ? carousel.getFilter().toQueryParams() : null, 4, null);
        bestRatedMoviesRequest.executeAsync(new BestRatedMoviesCallback(liveData));
    }

    private void loadMovies(@NotNull Carousel carousel, @NotNull MutableLiveData<Resource<List<Movie>>> liveData) {
        // Built the same way as the best-rated request, differing only in the request and callback
        // types.
        GetMoviesRequest moviesRequest = new GetMoviesRequest(database.purchasedMovieDao(), (carousel.getDataSource()) == null ? "" : carousel.getDataSource(),
                0, 199, carousel.getFilter() != null ? carousel.getFilter().toQueryParams() :null, 4, null);
        moviesRequest.executeAsync(new MoviesCallback(liveData));
    }

    private void loadPurchasedMovies(@NotNull MutableLiveData<Resource<List<Movie>>> liveData) {
        GetPurchasedMoviesRequest request = new GetPurchasedMoviesRequest(database, 0, 199, 2, null);
        request.executeAsync(new PurchasedMoviesCallback(liveData));
    }

    private void searchMovies(@NotNull String searchQuery, @NotNull String languageCode, @NotNull MutableLiveData<Resource<List<Movie>>> liveData) {
        // Uses only the query and language code; the carousel and the flags are ignored on this
        // path.
        new SearchMovieRequest(database.purchasedMovieDao(), searchQuery, languageCode).executeAsync(new SearchMoviesCallback(liveData));
    }

    /**
     * Unlike the other callbacks, this one gets entity objects and converts each one to a Movie
     * itself.
     */
    static final class PurchasedMoviesCallback extends RequestCallback<MoviesResponse> {
        final MutableLiveData<Resource<List<Movie>>> liveData;

        PurchasedMoviesCallback(@NotNull MutableLiveData<Resource<List<Movie>>> liveData) {
            this.liveData = liveData;
        }

        @Override
        public void onError(@NotNull ApiException apiException) {
            liveData.setValue(Resource.Companion.unknownError(apiException.getMessage()));
        }

        @Override
        public void onSuccess(@Nullable MoviesResponse response) {
            Iterable<MovieEntity> entities;
            List<Movie> movies;
            // The entities are assigned inside the condition, so one null check covers both the
            // response and its entity list.
            if (response != null && (entities = response.getEntities()) != null) {
                // Presizes the list to the entity count when entities is a Collection, and
                // otherwise to 10.
                movies = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(entities, 10));
                for (MovieEntity entity : entities) {
                    movies.add(entity.toMovie());
                }
            } else {
                // A missing response or entity list gives success with null data, not an empty
                // list.
                movies = null;
            }
            liveData.setValue(Resource.Companion.success(movies));
        }
    }

    static final class BestRatedMoviesCallback extends RequestCallback<GetBestRatedMoviesResponse> {
        final MutableLiveData<Resource<List<Movie>>> liveData;

        BestRatedMoviesCallback(@NotNull MutableLiveData<Resource<List<Movie>>> liveData) {
            this.liveData = liveData;
        }

        @Override
        public void onError(@NotNull ApiException apiException) {
            liveData.setValue(Resource.Companion.unknownError(apiException.getMessage()));
        }

        @Override
        public void onSuccess(@Nullable GetBestRatedMoviesResponse response) {
            liveData.setValue(Resource.Companion.success(response != null ? response.getBestRated() : null));
        }
    }

    static final class MoviesCallback extends RequestCallback<GetMoviesResponse> {
        final MutableLiveData<Resource<List<Movie>>> liveData;

        MoviesCallback(@NotNull MutableLiveData<Resource<List<Movie>>> liveData) {
            this.liveData = liveData;
        }

        @Override
        public void onError(@NotNull ApiException apiException) {
            liveData.setValue(Resource.Companion.unknownError(apiException.getMessage()));
        }

        @Override
        public void onSuccess(@Nullable GetMoviesResponse response) {
            // The movies sit two levels deep; a missing response or catalogue gives success with
            // null data.
            GetMoviesResponse.Catalogue catalogue = response != null ? response.getCatalogue() : null;
            liveData.setValue(Resource.Companion.success(catalogue != null ? catalogue.getItems() : null));
        }
    }

    static final class SearchMoviesCallback extends RequestCallback<SearchMovieListsResponse> {
        final MutableLiveData<Resource<List<Movie>>> liveData;

        SearchMoviesCallback(@NotNull MutableLiveData<Resource<List<Movie>>> liveData) {
            this.liveData = liveData;
        }

        @Override
        public void onError(@NotNull ApiException apiException) {
            liveData.setValue(Resource.Companion.unknownError(apiException.getMessage()));
        }

        @Override
        public void onSuccess(@Nullable SearchMovieListsResponse response) {
            // The items are read from the search wrapper; a missing response or wrapper gives
            // success with null data.
            SearchItems search = response != null ? response.getSearch() : null;
            liveData.setValue(Resource.Companion.success(search != null ? search.getItems() : null));
        }
    }

    static final class AdultMoviesCallback extends RequestCallback<GetAdultMoviesResponse> {
        final MutableLiveData<Resource<List<Movie>>> liveData;

        AdultMoviesCallback(@NotNull MutableLiveData<Resource<List<Movie>>> liveData) {
            this.liveData = liveData;
        }

        @Override
        public void onError(@NotNull ApiException apiException) {
            liveData.setValue(Resource.Companion.unknownError(apiException.getMessage()));
        }

        @Override
        public void onSuccess(@Nullable GetAdultMoviesResponse response) {
            // Same two-level unwrap as MoviesCallback, but through the adult catalogue wrapper.
            GetAdultMoviesResponse.AdultCatalogue adultCatalogue = response != null ? response.getAdultCatalogue() : null;
            liveData.setValue(Resource.Companion.success(adultCatalogue != null ? adultCatalogue.getItems() : null));
        }
    }
}
