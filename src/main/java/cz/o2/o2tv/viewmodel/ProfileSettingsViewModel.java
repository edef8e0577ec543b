/*
 * Backs the profile settings screens by keeping which settings screen is selected and exposing the
 * subscribed configuration LiveData taken from a settings repository created in the constructor.
 * PIN changes and configuration loads are forwarded straight to that repository, with results
 * arriving through callbacks or through the same LiveData. The nested enum ties each screen to a
 * preference key string and offers lookup from key back to screen through a map built once when
 * the enum class initialises.
 */
package cz.o2.o2tv.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.app.viewmodel.SettingsViewModel;
import cz.o2.o2tv.core.models.nangu.SubscribedConfiguration;

import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.RangesKt;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Viewmodel for profile settings screens
 * Holds informations about currently selected settings screen and subscribed configuration
 */
public final class ProfileSettingsViewModel extends AndroidViewModel {
    private final SettingsViewModel repository;
    /**
     * Plain field, not LiveData, so changes are not observable; it is null until setSelectedScreen
     * is called.
     */
    private ProfileSettingsViewModel.SettingsScreen selectedScreen;
    /**
     * Taken once from the repository in the constructor, so updates from the forwarded load calls
     * reach observers through this instance.
     */
    private MutableLiveData<SubscribedConfiguration> subscribedConfigurationData;

    /**
     * Forwards to the repository's parental PIN change; the callback receives a Boolean outcome.
     */
    public final void changePin(String newPin, String oldPin, Function1<? super Boolean, Unit> callback) {
        this.repository.changeParentalPin(newPin, oldPin, callback);
    }

    public final void validatePin(String newPin, String oldPin, Function1<? super Boolean, Unit> callback) {
        this.repository.changePurchasePin(newPin, oldPin, callback);
    }

    public final void refreshSubscribedConfiguration() {
        this.repository.loadProfile();
    }

    public final SettingsScreen getSelectedScreen() {
        return this.selectedScreen;
    }

    public final MutableLiveData<SubscribedConfiguration> getSubscribedConfigurationData() {
        return this.subscribedConfigurationData;
    }

    public final void loadSubscribedConfiguration() {
        this.repository.refreshSubscribedConfiguration();
    }

    public final void setSelectedScreen(SettingsScreen sc) {
        this.selectedScreen = sc;
    }

    public ProfileSettingsViewModel(Application application) {
        super(application);
        this.repository = new SettingsViewModel();
        this.subscribedConfigurationData = this.repository.getSubscribedConfiguration();
    }

    public static enum SettingsScreen {
        ROOT("screen_preference_user_profile_key"),
        MY_ACCOUNT("screen_preference_my_account_key"),
        ACCOUNT_INFO("screen_preference_account_info_key"),
        PARENT_LOCK("screen_preference_parent_lock_key"),
        DEVICE_MANAGEMENT("screen_preference_device_management_key"),
        SETTINGS("screen_preference_settings_key"),
        ABOUT_APP("screen_preference_about_app_key"),
        OPEN_SOURCE_LIBRARIES("screen_preference_list_of_open_source_libraries_key"),
        MESSAGES("screen_preference_messages_key");

        public static final ProfileSettingsViewModel.SettingsScreen.RootKeyFinder Companion = new ProfileSettingsViewModel.SettingsScreen.RootKeyFinder((DefaultConstructorMarker)null);
        /**
         * Maps each preference key to its screen in declaration order; filled in the static block.
         */
        private static final Map mapOfRootKeys;
        private final String rootKey;

        public static final Map getRootKeyMap() {
            return mapOfRootKeys;
        }

        public final String getRootKey() {
            return this.rootKey;
        }

        static {
            ProfileSettingsViewModel.SettingsScreen[] screens = values();
            // For the nine constants the computed capacity is below 16, so 16 is used.
            int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(screens.length), 16);
            Map<String, ProfileSettingsViewModel.SettingsScreen> map = new LinkedHashMap<>(capacity);

            for (ProfileSettingsViewModel.SettingsScreen screen : screens) {
                // put replaces the entry for an equal key, so a duplicate key would keep only the
                // later constant.
                map.put(screen.rootKey, screen);
            }

            mapOfRootKeys = map;
        }

        private SettingsScreen(String rootKey) {
            this.rootKey = rootKey;
        }

        public static final class RootKeyFinder {
            /**
             * Returns null for a key that no constant uses.
             */
            public final ProfileSettingsViewModel.SettingsScreen find(String rootKey) {
                return (ProfileSettingsViewModel.SettingsScreen) ProfileSettingsViewModel.SettingsScreen.getRootKeyMap().get(rootKey);
            }

            private RootKeyFinder() {
            }

            public RootKeyFinder(DefaultConstructorMarker marker) {
                this();
            }
        }
    }
}
