/*
 * Base for profile preference screens that inflates one of two preference XML trees depending on
 * login. It relabels preferences from the titles and summaries maps, and it routes taps on nested
 * screens to dedicated activities. Opening the parent-lock screen can first require a PIN, which
 * ParentPinCallback checks against the subscribed configuration. The view model reloads that
 * configuration on each resume, and the fragment observes it between onViewCreated and
 * onDestroyView. The view model must be assigned before onCreatePreferences, because nearly every
 * lifecycle method reads it.
 */
package cz.o2.o2tv.fragments2

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import cz.pelvalin.mobile.langusta.L
import cz.pelvalin.mobile.langusta.Listener
import cz.o2.o2tv.R
import cz.o2.o2tv.activities.profile.AboutAppProfileActivity
import cz.o2.o2tv.activities.profile.AccountInfoProfileActivity
import cz.o2.o2tv.activities.profile.DeviceManagementActivity
import cz.o2.o2tv.activities.profile.MainProfileActivity
import cz.o2.o2tv.activities.profile.MessageActivity
import cz.o2.o2tv.activities.profile.MyAccountProfileActivity
import cz.o2.o2tv.activities.profile.OpenSourceLibrariesProfileActivity
import cz.o2.o2tv.activities.profile.ParentLockProfileActivity
import cz.o2.o2tv.activities.profile.SettingsProfileActivity
import cz.o2.o2tv.activities.profile.WebViewActivity
import cz.o2.o2tv.player.events.PlaybackEventSource
import cz.o2.o2tv.viewmodel.ProfileSettingsViewModel
import cz.o2.o2tv.viewmodel.ProfileSettingsViewModel.SettingsScreen
import cz.o2.o2tv.viewmodel.ProfileSettingsViewModel.SettingsScreen.*
import cz.o2.o2tv.core.models.Settings
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.core.models.nangu.SubscribedConfiguration
import cz.o2.o2tv.dialogs.ProfileDialogs

abstract class BaseProfileFragment : PreferenceFragmentCompat(), PlaybackEventSource,
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    /**
     * JvmName keeps the Java accessors named getViewModel and setViewModel. Reading the property
     * before it is assigned throws UninitializedPropertyAccessException.
     */
    @get:JvmName("getViewModel") @set:JvmName("setViewModel")
    lateinit var mViewModel: ProfileSettingsViewModel

    private val defaultTitles: Map<Int, String> = emptyMap()

    /**
     * Keys are string resource ids whose strings are preference keys, and the values are the
     * titles the listener applies to those preferences.
     */
    abstract val titles: Map<Int, String>

    open val summaries: Map<Int, String> = emptyMap()

    /**
     * Looks up each preference by its resolved key and sets its title or summary. Keys with no
     * matching preference in the current tree are skipped silently.
     */
    open val listener: Listener = Listener { _, _ ->
        titles.forEach { (key, value) ->
            val preference = findPreference<Preference>(getString(key))
            preference?.title = value
        }

        summaries.forEach { (key, value) ->
            val preference = findPreference<Preference>(getString(key))
            preference?.summary = value
        }
    }

    override fun getCallbackFragment() = this@BaseProfileFragment
    abstract fun onConfigurationChanged(configuration: SubscribedConfiguration?)

    open fun clearViews() {}


    /**
     * Needs a selected screen whose root key names a PreferenceScreen in the current tree, or the
     * non-null assertions throw NullPointerException. setupToolbar also uses this value as the
     * toolbar title.
     */
    override fun getStreamId(): String? {
        val screenKey = mViewModel.selectedScreen?.rootKey
        val screen = findPreference<PreferenceScreen>(screenKey!!)!!
        return screen.title?.toString()
    }
    override fun shouldTrack(): Boolean = true

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val xml: Int
        xml = if (UserSessionStore.isLoggedIn())
            R.xml.profile_preferences
        else
            R.xml.profile_preferences_not_logged_user
        // A root key from the view model's selected screen takes priority over the one passed in,
        // so the fragment opens directly on that sub screen.
        setPreferencesFromResource(xml, mViewModel.selectedScreen?.rootKey ?: rootKey)
    }

    override fun onStart() {
        super.onStart()
        trackScreen()
    }

    open fun trackScreen() {
        trackEvent()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume keeps the configuration current, and with it the PIN length and
        // hash that the PIN dialog uses.
        mViewModel.loadSubscribedConfiguration()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The observer is tied to the fragment, not to its view, so without this removal each new
        // view would add another observer.
        mViewModel.subscribedConfigurationData.removeObservers(this)
        L.removeListener(listener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context?.let { L.addListener(listener) }
        // The activity's toolbar is used first. The fragment's own view is searched only when the
        // activity has no toolbar or is absent.
        setupToolbar(activity?.findViewById(R.id.toolbar) ?: view)
        observeConfiguration()
    }

    /**
     * Each nested screen opens its own activity instead of being shown in place. Returning true
     * tells the preference library that the navigation is handled. The launch runs only after
     * checkParentLock reports true, and a false result shows a toast instead.
     */
    override fun onPreferenceStartScreen(preferenceFragmentCompat: PreferenceFragmentCompat, preferenceScreen: PreferenceScreen): Boolean {
        checkParentLock(preferenceScreen.key, {
            if (it) {
                activity?.let {
                    val screen = SettingsScreen.Companion.find(preferenceScreen.key)
                    when (screen) {
                        MY_ACCOUNT -> MyAccountProfileActivity.Companion.launch(activity!!)
                        PARENT_LOCK -> ParentLockProfileActivity.Companion.launch(activity!!)
                        ACCOUNT_INFO -> AccountInfoProfileActivity.Companion.launch(activity!!)
                        DEVICE_MANAGEMENT -> DeviceManagementActivity.start(activity!!)
                        MESSAGES -> MessageActivity.Companion.launch(activity!!)
                        ROOT -> MainProfileActivity.Companion.launch(activity!!, null)
                        OPEN_SOURCE_LIBRARIES -> OpenSourceLibrariesProfileActivity.Companion.launch(activity!!)
                        SETTINGS -> SettingsProfileActivity.Companion.launch(activity!!)
                        ABOUT_APP -> AboutAppProfileActivity.Companion.launch(activity!!)
                    }
                }
            } else
                L.getString("profile.wrong.parental.pin.inserted")?.let {
                    Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
                }
        })
        return true
    }

    fun openWebView(title: String, url: String) {
        activity?.let { WebViewActivity.Companion.launch(activity!!, title, url) }
    }

    private fun checkParentLock(key: String, onResult: (Boolean) -> Unit) {
        // A PIN is asked for only when the parent lock setting is on (it defaults to true) and the
        // key is the parent-lock screen. Every other screen passes at once. Without an attached
        // activity, no dialog appears and onResult is never called.
        if (Settings.INSTANCE.getBoolean(R.string.profile_key_parent_lock, true) &&
                key == SettingsScreen.PARENT_LOCK.rootKey) {
            activity?.let {
                val configuartion = mViewModel.subscribedConfigurationData.value
                // The configuration may still be null when the dialog opens, so the PIN length and
                // hash passed on can both be missing.
                ProfileDialogs.createPinDialog(it, configuartion?.parentalPinLength,
                        ParentPinCallback(configuartion, this@BaseProfileFragment, onResult)).show()
            }

        } else {
            onResult(true)
        }

    }

    private fun setupToolbar(view: View?) {
        view?.findViewById<View?>(R.id.toolbar)?.let {
            if (it is Toolbar) {
                (activity as? AppCompatActivity)?.setSupportActionBar(it)
                (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
                (activity as? AppCompatActivity)?.supportActionBar?.title = getStreamId()
            }
        }
    }

    private fun observeConfiguration() {
        mViewModel.subscribedConfigurationData.observe(this, Observer<SubscribedConfiguration> {
            onConfigurationChanged(it)
        })
    }
}
