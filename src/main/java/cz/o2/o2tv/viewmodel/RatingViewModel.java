package cz.o2.o2tv.viewmodel;

import android.app.Application;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import cz.pelvalin.o2.o2tv.player.model.MediaStream;
import cz.o2.o2tv.carousel2.CarouselListViewModel;
import cz.o2.o2tv.common.ListingMarker;
import cz.o2.o2tv.config.DeviceInfo;
import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.app.viewmodel.CarouselLoader;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.AppRatingItem;
import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.unity.Carousel;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * [CarouselLoader] holds underlying [LiveData] values and provides current app rating card
 * and marks it directly into the carousels data
 */
public final class RatingViewModel extends BaseParcelableViewModel {

    private final MutableLiveData<AppRatingItem> ratingCardData;
    private final LiveData<Resource<List<Carousel>>> carouselsData;
    private final LiveData<MediaStream> playerState;
    private final LiveData<Resource<List<ListingMarker>>> carouselItems;
    private final View.OnClickListener closeClickListener;

    private final CarouselLoader repository;
    private final FirebaseAnalytics analytics;
    private FirebaseRemoteConfig remoteConfig;

    /**
     * Rebuilds the merged list from the current values of both sources, so the order in which they
     * change doesn't matter. It is run from the two source observers, so it runs on the main
     * thread, which setValue needs.
     */
    final class CarouselsUpdater extends Lambda<Unit> implements Function0<Unit> {

        MediatorLiveData data;
        RatingViewModel viewModel;

        CarouselsUpdater(MediatorLiveData data, RatingViewModel viewModel) {
            super(0);
            this.data = data;
            this.viewModel = viewModel;
        }

        @Override
        public Unit invoke() {
            update();
            return Unit.INSTANCE;
        }

        public void update() {
            Resource<List<Carousel>> carousels = viewModel.carouselsData.getValue();
            // With no carousel resource yet, the merged data is null, so a rating card is never
            // shown on its own.
            if (carousels == null) {
                data.setValue(null);
                return;
            }

            AppRatingItem ratingCard = viewModel.ratingCardData.getValue();

            ArrayList<ListingMarker> listingData = new ArrayList<>();
            List<Carousel> carouselsList = carousels.getData();
            if (carouselsList == null) {
                carouselsList = CollectionsKt.emptyList();
            }

            listingData.addAll(carouselsList);

            // The card is added only when there is at least one carousel. With 5 carousels it goes
            // to index 2 (third); with 1 carousel it goes to index 1 (last).
            if (!listingData.isEmpty() && ratingCard != null) {
                // rating card goes third, or last when there are fewer carousels
                listingData.add(Math.min(2, listingData.size()), ratingCard);
            }

            data.setValue(Resource.Companion.withDataDefault(Resource.Companion, carousels, 0, listingData, null, 10, null));
        }
    }

    private static final String TAG = "h";

    /**
     * Init viewmodel
     * @param application Current application instance
     */
    public RatingViewModel(Application application) {
        super(application);
        AppDatabase repository = (AppDatabase) AppDatabase.Companion
                .get(this.getApplication());
        this.repository = new CarouselLoader(repository, CarouselListViewModel.ListType.HOMEPAGE.getStringVal(), 0L);

        // init firebase analytics
        this.analytics = FirebaseAnalytics.getInstance(application);

        carouselsData = this.repository.getCarousels();
        ratingCardData = new MutableLiveData<>();

        playerState = this.repository.getStreamLiveData();

        // merge carousels data with app rating card
        MediatorLiveData<Resource<List<ListingMarker>>> data = new MediatorLiveData<>();
        CarouselsUpdater updater = new CarouselsUpdater(data, this);
        // Any setValue on either source, including null, triggers a full rebuild through the
        // updater.
        data.addSource(carouselsData, new CarouselsObserver(updater));
        data.addSource(ratingCardData, new RatingCardObserver(updater));

        carouselItems = data;

        // Reloads the carousels only. The rating card stays as it is in ratingCardData, so the
        // next rebuild places it again.
        closeClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                RatingViewModel.this.repository.refresh();
            }
        };

        fetchRemoteConfig();
    }

    /**
     * Fetch user config and refresh app rating based on user interaction
     */
    private void fetchRemoteConfig() {
        // While the stored config is not expired, no fetch is made and the card is cleared. The
        // null still reaches the updater.
        if (!UserSessionStore.INSTANCE.isRemoteConfigExpired()) {
            ratingCardData.setValue(null);
            return;
        }
        // Get Remote Config instance
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Set the default for firebase Remote config
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                // update remote config only if the time from last update is bigger than minInterval
                .setMinimumFetchIntervalInSeconds(900L)
                // fetch timeout after 60 seconds if data fetch is still in progress
                .setFetchTimeoutInSeconds(60L)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        // Fetch and actualize cached data from firebase console
        // If last fetch was less than minInterval, cached data are loaded instead of remote
        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> it) {
                if (it.isSuccessful()) {
                    // The timestamp is refreshed only on success. After a failure the config stays
                    // expired, and the next construction tries again.
                    UserSessionStore.INSTANCE.refreshRemoteConfigTimestamp();
                    boolean appRatingConfig = remoteConfig
                            .getBoolean("apprating_enabled");
                    // The card is shown only when the remote flag is true; otherwise it is
                    // cleared.
                    ratingCardData.setValue(appRatingConfig ? new AppRatingItem.InitRatingCard(null, null, null, 7, null) : null);

                    if (appRatingConfig) {
                        analytics.logEvent("apprating_showed",
                                null);
                    }

                    // The result is true only when newly fetched values were activated. A run
                    // served from cache still counts as successful.
                    Boolean parametersUpdated = it.getResult();
                    Log.d(TAG, "FirebaseRemoteConfig params updated: " + parametersUpdated);
                } else {
                    Log.d(TAG, "FirebaseRemoteConfig params update failed");
                }
            }
        });
    }

    /**
     * Handle rating dislike based on [answer] of user
     */
    private void handleRatingDislike(boolean answer) {
        // reset timestamp for rating
        UserSessionStore.INSTANCE.refreshRemoteConfigTimestamp();

        // Unmark rating card from carousels
        ratingCardData.setValue(null);

        // Only a "no" also stores the delay-reset flag locally; a "yes" is only logged.
        if(!answer) {
            analytics.logEvent("apprating_dislike_not_message", null);
            analytics.setUserProperty("apprating_delay_reset", "false");
            UserSessionStore.INSTANCE.setAppRatingDelayReset("false");
        } else if (answer) {
            analytics.logEvent("apprating_dislike_message", null);
        }
    }

    /* rating interaction with app user */

    /**
     * Handle rating interaction based on [answer] of user
     */
    private void handleRatingInteraction(boolean answer) {
        // Marking rating interaction
        analytics.logEvent("apprating_interaction", null);

        // The Initial card is replaced by a follow-up card rather than removed, so the card stays
        // in the list.
        if (!answer) {
            ratingCardData.setValue(new AppRatingItem.DislikeRatingCard(null, null, null, 7, null));
            analytics.logEvent("apprating_dislike", null);
        } else if (answer) {
            ratingCardData.setValue(new AppRatingItem.LikeRatingCard(null, null, null, 7, null));
            analytics.logEvent("apprating_like", null);
        }
    }

    /**
     * Clears the card and refreshes the rating timestamp for either answer. A "yes" also records
     * the current app version as rated.
     */
    private void handleRatingLike(boolean answer) {
        UserSessionStore.INSTANCE.refreshRemoteConfigTimestamp();

        // Unmark rating card from carousels
        ratingCardData.setValue(null);

        if (!answer) {
            analytics.logEvent("apprating_like_not_rate", null);
            analytics.setUserProperty("apprating_delay_reset", "false");
        } else if (answer) {
            analytics.logEvent("apprating_like_rate", null);
            analytics.setUserProperty("current_major_rated", "true");
            analytics.setUserProperty("last_rated_version", DeviceInfo.INSTANCE.getAppVersionName());

            // remove next rating popup from initial loading in firebase
            analytics.setUserProperty("apprating_delay_reset", "false");
            UserSessionStore.INSTANCE.setCurrentMajorRated("true");
            UserSessionStore.INSTANCE.setLastRatedVersion(DeviceInfo.INSTANCE.getAppVersionName());
        }
        // Runs for both answers, unlike in handleRatingDislike.
        UserSessionStore.INSTANCE.setAppRatingDelayReset("false");

    }

    /**
     * Refresh for session, connection and login callbacks
     */
    @Override
    protected void onLoggedOut() {
        repository.refresh();
    }

    @Override
    protected void onConnectionChanged(boolean connected) {
        repository.refresh();
    }

    @Override
    protected void onLoggedIn() {
        repository.refresh();
    }

    @Override
    protected void onSessionRefreshed() {
        repository.refresh();
    }

    /**
     * Get carousels combined with application rating
     */
    public final LiveData<Resource<List<ListingMarker>>> getCarouselItems() {
        return carouselItems;
    }

    /**
     * Get click listener for refreshing carousels
     */
    public final View.OnClickListener getOnClickListener() {
        return closeClickListener;
    }


    /**
     * Stop listening on carousels
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops the loader's sources once the view model is gone.
        repository.detachSources();
    }

    /**
     * Get stream data of the player
     */
    public final LiveData<MediaStream> getPlayerState() {
        return playerState;
    }

    /**
     * Handle on click event from rating card
     * @param ratingCard Type of rating card, which has been marked
     * @param answer Answer of the user on presented rating card action
     */
    public final void onRatingResult(AppRatingItem ratingCard, boolean answer) {
        // Any other card type, or null, is ignored.
        if (ratingCard instanceof AppRatingItem.InitRatingCard) {
            this.handleRatingInteraction(answer);
        } else if (ratingCard instanceof AppRatingItem.DislikeRatingCard) {
            this.handleRatingDislike(answer);
        } else if (ratingCard instanceof AppRatingItem.LikeRatingCard) {
            this.handleRatingLike(answer);
        }
    }
}
