/*
 * Fetches one page of purchased movies from Nangu and mirrors the result into the local database.
 * buildRequest derives the audience from the stored subscription and the user's settings. It sends
 * a "true" first-page marker only on the first build after the shared static flag is set.
 * onResponse turns the returned entities into DbPurchasedMovie rows and replaces the stored rows
 * with them in one transaction. The flag is one AtomicBoolean shared by all instances through
 * Companion, and it starts false.
 */
package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.common.SettingKeys;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.Audience;
import cz.o2.o2tv.core.models.Settings;
import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.database.DbPurchasedMovie;
import cz.o2.o2tv.core.models.nangu.MovieEntity;
import cz.o2.o2tv.core.models.nangu.SubscribedConfiguration;
import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.nangu.responses.MoviesResponse;
import cz.o2.o2tv.core.rest.nangu.NanguApi;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import retrofit2.Call;
import retrofit2.Response;

public final class GetPurchasedMoviesRequest extends NanguApiRequest<MoviesResponse> {

    public static final Companion Companion = new Companion(null);

    private final AppDatabase database;
    private final int limit;
    private final int offset;

    public GetPurchasedMoviesRequest(AppDatabase mDatabase, int offset, int limit) {
        super();
        this.database = mDatabase;
        this.offset = offset;
        this.limit = limit;
    }

    /**
     * Default-argument constructor: bit 2 sets offset to 0 and bit 4 sets limit to 0, so mask 6
     * builds (database, 0, 0); the marker is ignored.
     */
    public GetPurchasedMoviesRequest(AppDatabase mDatabase, int offset, int limit, int mask, DefaultConstructorMarker marker) {
        this(mDatabase, (mask & 2) != 0 ? 0 : offset, (mask & 4) != 0 ? 0 : limit);
    }

    @Override
    public Call<MoviesResponse> buildRequest() {
        UserSessionStore userSessionStore = UserSessionStore.INSTANCE;
        SubscribedConfiguration subscribedConfiguration;
        Audience audienceEnum;
        subscribedConfiguration = userSessionStore.getSubscribedConfiguration();
        // A missing subscription throws IllegalStateException, so no call is built.
        if (subscribedConfiguration == null) {
            throw new IllegalStateException("Subscription is null");
        }
        audienceEnum = subscribedConfiguration.getParentalListingAudience();
        // A subscription without a listing audience is treated as NOT_RATED.
        if (audienceEnum == null) {
            audienceEnum = Audience.NOT_RATED;
        }
        // OVER_18 becomes INDECENT only when adult content is restricted and the ADULT_CONTENT
        // setting is false; an unset setting reads as true, so OVER_18 then stays.
        if ((audienceEnum == Audience.OVER_18) && userSessionStore.isAdultContentRestricted() && !Settings.INSTANCE.getBoolean(SettingKeys.ADULT_CONTENT, true)) {
            audienceEnum = Audience.INDECENT;
        }

        ApiClient apiClient = ApiClient.INSTANCE;
        // getAndSet(false) reads and clears the flag in one atomic step, so only one build sees
        // true even under concurrency; later builds pass null for that argument.
        AtomicBoolean firstPageFlag = Companion.getFirstPageFlag();
        // 48 is 16 + 32, the bits for the fifth and sixth arguments, which are passed as null so
        // their defaults apply, following the mask pattern of the defaults helpers.
        return NanguApi.NanguApiDefaults.getPurchasedMovies(apiClient.getNanguApi(), firstPageFlag.getAndSet(false) ? "true" : null, this.offset, this.limit, audienceEnum.toString(), null, null, 48, null);
    }

    @Override
    public void onResponse(Response<MoviesResponse> response) {
        super.onResponse(response);
        MoviesResponse body = response.body();
        // A missing body or a null entity list leaves the database untouched, while an empty list
        // clears the stored purchased movies.
        if (body != null) {
            Iterable<MovieEntity> entities = body.getEntities();
            if (entities != null) {
                // The list is presized to the entity count when the entities form a Collection,
                // and to 10 otherwise.
                ArrayList<DbPurchasedMovie> moviesToDb = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(entities, 10));

                for (MovieEntity movieEntity: entities) {
                    moviesToDb.add(new DbPurchasedMovie(movieEntity.getEntityId(), movieEntity.getWatchPosition(), movieEntity.getPlayTime()));
                }

                AppDatabase database = this.database;
                // Replaces the stored purchased movies with the fetched ones
                database.runInTransaction(new Runnable() {

                    // Room runs the delete and insert in one transaction, so if the insert throws,
                    // the delete is rolled back as well.
                    @Override
                    public final void run() {
                        database.purchasedMovieDao().deleteAll();
                        database.purchasedMovieDao().insert(moviesToDb);
                    }
                });
            }
        }
    }

    /**
     * Companion singleton that gives callers the static first-page flag shared by all instances.
     */
    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final AtomicBoolean getFirstPageFlag() {
            return GetPurchasedMoviesRequest.firstPageFlagState();
        }
    }

    /**
     * Starts false, so no build sends the first-page marker until some code sets the flag to true.
     */
    private static final AtomicBoolean firstPageFlag = new AtomicBoolean();

    public static final AtomicBoolean firstPageFlagState() {
        return GetPurchasedMoviesRequest.firstPageFlag;
    }
}
