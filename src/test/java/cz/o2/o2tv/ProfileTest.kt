/*
 * Robolectric tests that drive the profile screens through clicks, starting from the main
 * toolbar's profile item. The top-level helpers find preferences in the fragment held in
 * R.id.container, click one and take the activity it starts through Screens.next, and turn a
 * recycler's attached rows into text. Each test gets a server from StandIn.start when its instance
 * is built, and stops it afterwards. The tests check that toggled settings survive rebuilding the
 * settings activity, that rows written straight into AppDatabase appear in the message and
 * notification lists, and that the about screens load addresses into a WebView.
 */
package cz.o2.o2tv

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.TwoStatePreference
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import cz.o2.o2tv.activities.MainActivity
import cz.o2.o2tv.activities.profile.AboutAppProfileActivity
import cz.o2.o2tv.activities.profile.MainProfileActivity
import cz.o2.o2tv.activities.profile.MessageActivity
import cz.o2.o2tv.activities.profile.NotificationActivity
import cz.o2.o2tv.activities.profile.OpenSourceLibrariesProfileActivity
import cz.o2.o2tv.activities.profile.SettingsProfileActivity
import cz.o2.o2tv.activities.profile.WebViewActivity
import cz.o2.o2tv.common.SettingKeys
import cz.o2.o2tv.core.database.AppDatabase
import cz.o2.o2tv.core.models.NotificationItem
import cz.o2.o2tv.core.models.Settings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * performIdentifierAction runs the menu item's handler as a tap would. The profile activity is
 * then taken from Screens.next for the MainProfileActivity class.
 */
fun openProfile(main: MainActivity): MainProfileActivity {
    main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_user_profile, 0)
    return Screens.next(main, MainProfileActivity::class.java)
}

/** The preference under a key: a string resource id, or the key itself. */
fun preference(activity: FragmentActivity, key: Any): Preference? = (activity.supportFragmentManager.findFragmentById(R.id.container)
    as PreferenceFragmentCompat).findPreference(if (key is Int) activity.getString(key) else key as String)

/** Clicks the preference and builds the activity it starts. */
fun <T : Activity> open(from: FragmentActivity, key: Any, type: Class<T>): T {
    // The !! fails the test at once with a NullPointerException if no preference in the shown
    // fragment has that key.
    preference(from, key)!!.performClick()
    return Screens.next(from, type)
}

/**
 * Reads only the most recently shown dialog. If that dialog is not a MaterialDialog, or no dialog
 * has been shown, the cast fails.
 */
fun dialog(): MaterialDialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as MaterialDialog

/**
 * Each pair is a view id and a text. Id 0 means the dialog's own input field, and any other id is
 * looked up as an EditText in the custom view. Only after every field is filled is the positive
 * button clicked. For example, confirm(0 to "abc") fills just the input field before confirming.
 */
fun confirm(vararg fields: Pair<Int, String>) = dialog().run {
    fields.forEach { (id, text) -> (if (id == 0) inputEditText else customView!!.findViewById<EditText>(id))!!.setText(text) }
    getActionButton(DialogAction.POSITIVE).performClick()
}

/**
 * Gives one string per child view attached to the list, with all texts Screens.texts finds in that
 * child joined by spaces. Adapter items that are not laid out as children are not included.
 */
fun rows(list: RecyclerView) = (0 until list.childCount).map { Screens.texts(list.getChildAt(it)).joinToString(" ") }

/** Profile items open from the profile root: settings, messages, notifications, about, libraries, web view. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own server.
     */
    private val server = StandIn.start()

    @After
    fun stop() = server.stop()

    /**
     * Each switch is clicked once to flip it. A freshly built activity must then read both as off,
     * and the shared Settings must return false even though true is passed as the fallback.
     */
    @Test
    fun settingsTogglePersistsAcrossRestart() {
        val settings = open(openProfile(Screens.startApp()), R.string.screen_preference_settings_key, SettingsProfileActivity::class.java)
        preference(settings, R.string.profile_key_picture_in_picture_mode)!!.performClick()
        preference(settings, R.string.profile_key_play_on_wifi_only)!!.performClick()
        val again = Robolectric.buildActivity(SettingsProfileActivity::class.java).setup().get()
        assertFalse((preference(again, R.string.profile_key_picture_in_picture_mode) as TwoStatePreference).isChecked)
        assertFalse((preference(again, R.string.profile_key_play_on_wifi_only) as TwoStatePreference).isChecked)
        assertFalse(Settings.INSTANCE.getBoolean(SettingKeys.PIP_MODE_ENABLED, true))
    }

    @Test
    fun storedMessagesAreListed() {
        StandIn.login()
        // The row goes into the message_item table through the raw writable database with bound
        // arguments, not through a DAO.
        AppDatabase.getInstance(Screens.app).openHelper.writableDatabase
            .execSQL("INSERT INTO message_item (id, title, content, created_at) VALUES (?, ?, ?, ?)", arrayOf(1, "Nová zpráva", "Obsah", 1000))
        // The key here is a literal string, so preference() uses it as it is instead of resolving
        // a resource id.
        val messages = open(openProfile(Screens.startApp()), "screen_preference_messages_key", MessageActivity::class.java)
        val list = messages.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(Screens.waitFor { rows(list).any { "Nová zpráva" in it } })
    }

    @Test
    fun storedNotificationsAreListed() {
        // The notification's time is an hour (3,600,000 ms) after now. The other arguments are
        // passed to NotificationItem by position.
        val item = NotificationItem(7, "Zprávy ve 20:00", System.currentTimeMillis() + 3600000, 0, 0, "k1", "PROGRAM_STARTING")
        // The insert runs on its own thread, and join() blocks until it ends, so the row exists
        // before the activity is built. By default, Room refuses database access on the main
        // thread.
        Thread { AppDatabase.getInstance(Screens.app).notificationDao().insertNotification(item) }.apply { start() }.join()
        // Built directly with an explicit intent rather than opened from the profile screens.
        val screen = Robolectric.buildActivity(NotificationActivity::class.java, Intent(Screens.app, NotificationActivity::class.java)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(Screens.waitFor { rows(list).any { "Zprávy ve 20:00" in it } })
    }

    @Test
    fun aboutOpensHelpAndLibraryPagesInWebView() {
        val about = open(openProfile(Screens.startApp()), R.string.screen_preference_about_app_key, AboutAppProfileActivity::class.java)
        val web = open(about, R.string.profile_key_preference_help, WebViewActivity::class.java)
        // The help page's address must be exactly the test server's base URL followed by web/help,
        // so it depends on the server this test started.
        assertEquals(server.baseUrl() + "web/help", shadowOf(web.findViewById<WebView>(R.id.web_view_content)).lastLoadedUrl)
        val libraries = open(about, "screen_preference_list_of_open_source_libraries_key", OpenSourceLibrariesProfileActivity::class.java)
        val page = open(libraries, R.string.profile_key_library_retrofit, WebViewActivity::class.java)
        // For a library page, the test checks only that the loaded address begins with http, not
        // the whole address.
        assertTrue(shadowOf(page.findViewById<WebView>(R.id.web_view_content)).lastLoadedUrl.startsWith("http"))
    }
}
