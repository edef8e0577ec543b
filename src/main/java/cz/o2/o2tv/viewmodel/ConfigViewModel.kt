/*
 * Loads the remote app setup on a background thread, copies its values into the preference holders
 * and reports the outcome through one LiveData. updateConfig and refreshConfig both run a pending
 * migration first and then call fetchConfig. fetchConfig makes a blocking request and writes URLs,
 * feature flags, upsell and profile links, the domain whitelist, the SD restriction and a version
 * check. It then marks the first load as done. On a true result the callers refresh the user
 * session and post a success carrying no data; on false they post an error message.
 */
package cz.o2.o2tv.viewmodel

import android.app.Application
import android.os.Build
import androidx.annotation.WorkerThread
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.pelvalin.mobile.langusta.L
import cz.o2.o2tv.app.MainApplication
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.config.AppPreferences.DomainWhitelist
import cz.o2.o2tv.config.AppPreferences.FeatureFlags
import cz.o2.o2tv.config.AppPreferences.ProfileUrls
import cz.o2.o2tv.config.AppPreferences.SdRestriction
import cz.o2.o2tv.config.AppPreferences.UpsellUrls
import cz.o2.o2tv.config.AppPreferences.UrlConfig
import cz.o2.o2tv.core.managers.MigrationManager
import cz.o2.o2tv.core.models.Config
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.core.models.VersionCheckHolder
import cz.o2.o2tv.core.models.unity.UpdateStatus
import cz.o2.o2tv.core.models.unity.VersionCheck
import cz.o2.o2tv.core.rest.ApiClient
import org.jetbrains.anko.doAsync

class ConfigViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Only ever receives a success with null data or an error message, posted from worker threads;
     * observers see the latest outcome on the main thread.
     */
    private val configResult: MutableLiveData<Resource<Config>> = MutableLiveData()

    /**
     * Must run off the main thread because execute() blocks on the network. Returns the
     * isFirstConfigLoaded flag, so it is true when this call or an earlier one completed a load.
     * It is false when an exception is thrown or no load has ever succeeded.
     */
    @WorkerThread
    private fun fetchConfig(): Boolean {
        var config: Config? = null

        try {
            val response = ApiClient.unityConfigApi.getMobappSetup().execute()

            // A failed HTTP status or an empty body leaves config null, so none of the holders
            // below are touched and the previously stored values stay in force.
            if (response?.isSuccessful == true) {
                config = response.body()
            }

            config?.let {
                UrlConfig.also { urls ->
                    urls.nanguBaseUri = it.apiConfig.nanguBaseUri
                    urls.unityBaseUri = it.apiConfig.unityBaseUri
                    urls.oauthBaseUri = it.apiConfig.oauthBaseUri
                    urls.ottMediatorBaseUri = it.apiConfig.ottMediatorBaseUri
                    urls.imageBaseUri = it.apiConfig.imagesBaseUri
                    urls.translationsUri = it.apiConfig.translationsUri
                }

                FeatureFlags.also { flags ->
                    flags.isChromecastEnabled = it.featureConfig.chromeCastEnabled
                    flags.setRemoteControllerEnabled(it.featureConfig.remoteControllerEnabled)
                    flags.isSocAuthEnabled = it.featureConfig.socAuthEnabled
                }

                // A missing upsellConfig or a missing field falls back to a fixed default link;
                // the profile links below follow the same pattern.
                UpsellUrls.also { upsell ->
                    upsell.upsellUrl = it.upsellConfig?.upsellUrl ?: "https://www.tvservice.example/mobile-payment"
                    upsell.setLimiterMojeO2UpsellUrl(it.upsellConfig?.limiterMojeO2Url ?: "https://www.tvservice.example/r/url/?navigate=https://www.tvservice.example/rodinne-sledovani")
                    upsell.limiterO2TvIdUpsellUrl = it.upsellConfig?.limiterO2TvIdUrl ?: "https://www.operator.example/tv"
                }

                ProfileUrls.also {urls ->
                    urls.aboutHelpUrl = it.urlConfig?.userProfileAboutHelp ?: "http://link.operator.example/tv-a-faq"
                    urls.aboutTermsOfUseUrl = it.urlConfig?.userProfileAboutTermsOfUse ?: "https://www.tvservice.example/videoteka/podpora/jak-zacit/podminky-pouziti/"
                    urls.aboutPrivacyPolicyUrl = it.urlConfig?.userProfileAboutPrivacyPolicy ?: "http://link.operator.example/zasady-ochrany-osobnich-udaju"
                    urls.aboutContactUrl = it.urlConfig?.userProfileAboutContact ?: "http://link.operator.example/tv-a-kontakty"
                    urls.aboutFooterUrl = it.urlConfig?.userProfileAboutFooter ?: "https://www.studio.example/co-delame/mobilni-vyvoj"
                    // The suffix is appended to both the remote and the fallback value, e.g. a
                    // remote value X is stored as X?platform=android.
                    urls.cancelServiceUrl = "${it.urlConfig?.userProfileMyAccountInfoCancelService ?: "https://billing.example/v2/cancel"}?platform=android"
                    urls.myServicesUrl = it.urlConfig?.userProfileMyAccountInfoMyServices ?: "https://www.tvservice.example/r/url?navigate=https://www.tvservice.example/nastaveni/moje-sluzby/"
                    urls.passwordRecoveryUrl = it.urlConfig?.passwordRecovery ?: "https://www.tvservice.example/obnova-hesla/"
                }

                // A missing whitelist stores an empty set rather than keeping the old one.
                DomainWhitelist.also { whitelist ->
                    whitelist.webDomainWhitelist = it.webDomainWhitelist ?: LinkedHashSet()
                }

                // The device is marked restricted only when its Build.PRODUCT appears in the
                // remote list; a missing list means unrestricted.
                SdRestriction.also { restriction ->
                    restriction.isSdRestricted = it.playerSdRestrictedDevices?.contains(Build.PRODUCT) ?: false
                }

                val versionCode = getApplication<Application>().run { packageManager.getPackageInfo(packageName, 0).versionCode }
                // Posted rather than set because this runs on a worker thread. Example:
                // minSupportedVersion 120 with versionCode 118 gives FORCE_UPDATE, while a minimum
                // of 118 or lower gives NONE.
                VersionCheckHolder.INSTANCE.versionCheck.postValue(VersionCheck(versionCode.toString(),
                        if (it.updateConfig.android.minSupportedVersion > versionCode) UpdateStatus.FORCE_UPDATE else UpdateStatus.NONE))

                // Set only after every holder above has been written, so an exception partway
                // through leaves the flag as it was.
                FeatureFlags.isFirstConfigLoaded = true
            }

        } catch (e: Exception) {
            // Any exception, including one thrown while writing the holders, returns false even if
            // an earlier load succeeded.
            e.printStackTrace()
            return false
        }

        // apply returns the flag unchanged. The API client is rebuilt only when this call obtained
        // a new config, so it picks up the base URIs just stored.
        return FeatureFlags.isFirstConfigLoaded.apply {
            if (config != null) {
                MainApplication.initApiClient(getApplication())
            }
        }
    }


    /**
     * Runs the migration only when the manager reports one as pending; both entry points call it
     * before fetchConfig.
     */
    @WorkerThread
    private fun clearSessionIfNeeded() {
        val context = getApplication<Application>()
        val migrationManager = MigrationManager(context)
        if (migrationManager.isMigrationPending()) {
            migrationManager.migrate()
        }
    }

    fun getConfig(): LiveData<Resource<Config>> {
        return configResult
    }

    /**
     * A non-null accessToken replaces any stored session before the refresh; a null token only
     * refreshes an already logged-in session. If the refresh throws, the session is cleared, yet
     * success is still posted.
     */
    fun updateConfig(accessToken: String?) {

        doAsync {
            clearSessionIfNeeded()

            if (fetchConfig()) {
                if (accessToken != null || UserSessionStore.isLoggedIn()) {

                    if (accessToken != null) {
                        UserSessionStore.clearSession()
                        UserSessionStore.saveLogin(accessToken)
                    }

                    // refresh user session
                    try {
                        UserSessionStore.refreshConfigurations()
                    } catch (e: Exception) {
                        UserSessionStore.clearSession()
                    }
                }

                L.update(true)
                configResult.postValue(Resource.success(null))

            } else {
                configResult.postValue(Resource.error("No configuration available. Unable to load new one"))
            }
        }
    }

    /**
     * Unlike updateConfig, this refreshes configurations whether or not a user is logged in. It
     * only logs a failed refresh instead of clearing the session.
     */
    fun refreshConfig() {

        doAsync {
            clearSessionIfNeeded()

            if (fetchConfig()) {
                try {
                    UserSessionStore.refreshConfigurations()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                L.update(true)

                configResult.postValue(Resource.success(null))
            } else {
                configResult.postValue(Resource.error("No configuration available. Unable to load new one"))
            }
        }
    }
}
