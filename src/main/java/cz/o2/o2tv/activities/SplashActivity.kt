/*
 * Runs the splash screen: it asks the config view model for configuration and decides where the
 * app goes once the result arrives. onCreate registers the observer first and then starts loading,
 * either with an access token from a "/user/refresh" deeplink or with a plain refresh. On success
 * the app goes to the forced-update screen or to MainActivity, passing on any deeplink. On error
 * with no connected network it shows a refresh button. That button's click listener exists only
 * between onStart and onStop.
 */
package cz.o2.o2tv.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Toast

import androidx.lifecycle.ViewModelProviders

import cz.pelvalin.mobile.langusta.L
import cz.o2.o2tv.R
import cz.o2.o2tv.activities.base.BaseActivity
import cz.o2.o2tv.activities.update.ForceUpdateActivity
import cz.o2.o2tv.config.AppPreferences
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.core.models.Config
import cz.o2.o2tv.core.models.Deeplink
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.core.models.VersionCheckHolder
import cz.o2.o2tv.core.models.unity.UpdateStatus
import cz.o2.o2tv.extensions2.makeVisible
import cz.o2.o2tv.services.NotificationWorker
import cz.o2.o2tv.utils.UrlOpener
import cz.o2.o2tv.viewmodel.ConfigViewModel as SplashViewModel

class SplashActivity : BaseActivity() {

    companion object Nav {
        /**
         * The deeplink travels as the "deeplink" extra and is added only when it is non-null. With
         * finish set to true, finishAffinity closes the calling activity and the activities below
         * it in the task that share its affinity.
         */
        fun start(activity: Activity, deeplink: Deeplink?, finish: Boolean) {
            val intent = Intent(activity, SplashActivity::class.java)
            if (deeplink != null) {
                intent.putExtra("deeplink", deeplink)
            }
            activity.startActivity(intent)
            if (finish) {
                activity.finishAffinity()
            }
        }
    }

    /**
     * Assigned in onCreate before observeConfig runs; any earlier access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mViewModel: SplashViewModel

    private fun observeConfig() {
        mViewModel.getConfig().observe(this, object : Resource.ResourceObserver<Config>() {

            override fun onSuccess(result: Config?) {
                // The forced-update check runs before anything else and returns early, so no
                // notifications are scheduled and no deeplink is followed. A null version-check
                // value does not count as a forced update.
                if (VersionCheckHolder.INSTANCE.versionCheck.value?.updateStatus == UpdateStatus.FORCE_UPDATE) {
                    startActivity(Intent(this@SplashActivity, ForceUpdateActivity::class.java))
                    finish()
                    return
                }
                if (UserSessionStore.isLoggedIn()) {
                    NotificationWorker.schedule()
                }
                findViewById<ProgressBar>(R.id.progressBar_loading)
                    .visibility = View.INVISIBLE
                // This extra may have been added in onCreate from Deeplink.parseIntent, and not by
                // start().
                val deeplink = intent.getSerializableExtra("deeplink") as Deeplink?
                if (deeplink?.path == "/web") {
                    deeplink.queryParameters["url"]?.let { url ->
                        MainActivity.start(this@SplashActivity, deeplink, true)
                        with(AppPreferences.DomainWhitelist) {
                            if (UrlOpener.INSTANCE.isHostWhitelisted(url, webDomainWhitelist)) {
                                UrlOpener.INSTANCE.openInCustomTab(this@SplashActivity, url, Bundle())
                            }
                        }
                        return
                    }
                }
                MainActivity.start(this@SplashActivity, deeplink, true)

            }

            override fun onError(code: Int, message: String) {
                // Whatever the cause, the spinner is hidden on error; the refresh button appears
                // only when the device is offline, so an online failure leaves the screen with
                // neither.
                findViewById<ProgressBar>(R.id.progressBar_loading)
                    .makeVisible(false, View.INVISIBLE)
                val connectivityManager = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                // A null activeNetworkInfo makes this condition true, so having no active network
                // counts as offline. The toast is shown only when the string lookup returns
                // non-null.
                if (connectivityManager.activeNetworkInfo?.isConnected != true) {
                    // no internet connection
                    L.getString("error.connection.failed")?.let {
                        Toast.makeText(this@SplashActivity, it, Toast.LENGTH_LONG).show()
                    }
                    findViewById<ImageButton>(R.id.button_refresh)
                        .makeVisible(true)
                }
            }

            // Nothing is done here, so the spinner stays visible.
            override fun onEmpty() {
            }

        })
    }

    /**
     * Hides the refresh button and shows the spinner, then triggers a load whose outcome reaches
     * the observer set up in observeConfig. For example, a token "abc" calls updateConfig("abc"),
     * while null calls refreshConfig().
     */
    private fun loadWithToken(accessToken: String? = null) {
        findViewById<ImageButton>(R.id.button_refresh)
            .makeVisible(false)
        findViewById<ProgressBar>(R.id.progressBar_loading)
            .makeVisible(true)
        if (accessToken != null) {
            mViewModel.updateConfig(accessToken)
        } else {
            mViewModel.refreshConfig()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        mViewModel = ViewModelProviders.of(this).get(SplashViewModel::class.java)
        observeConfig()
        // A link the app was opened with travels on as the "deeplink" extra, like the ones the
        // app passes itself.
        if (!intent.hasExtra("deeplink")) {
            Deeplink.Companion.parseIntent(intent)?.let { intent.putExtra("deeplink", it) }
        }
        val deeplink = intent.getSerializableExtra("deeplink") as Deeplink?
        if (deeplink?.path == "/user/refresh") {
            deeplink.queryParameters["accessToken"]?.let {
                loadWithToken(it)
                return
            }
        }
        loadWithToken()
    }

    override fun onStart() {
        super.onStart()

        // The listener is removed again in onStop, so the button triggers a reload only while the
        // activity is started.
        findViewById<ImageButton>(R.id.button_refresh).setOnClickListener {
            loadWithToken()
        }
    }

    override fun onStop() {
        super.onStop()
        findViewById<ImageButton>(R.id.button_refresh).setOnClickListener(null)
    }
}
