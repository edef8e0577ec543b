package cz.o2.o2tv

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import cz.o2.o2tv.activities.MainActivity
import cz.o2.o2tv.activities.login.LoginActivity
import cz.o2.o2tv.activities.player.O2PlayerActivity
import cz.o2.o2tv.adapters.ChannelAdapter2
import cz.o2.o2tv.activities.profile.MyAccountProfileActivity
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.login.credentials.LoginServicesFragment
import cz.pelvalin.mobile.langusta.L
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Login with credentials, through the operator service choice, and logout, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val server = StandIn.start()

    @After
    fun stop() = server.stop()

    private fun openLogin(): LoginActivity {
        // Reaches login as a logged-out user would: start the app, open the profile, then its
        // login entry.
        return open(openProfile(Screens.startApp()), R.string.profile_key_login, LoginActivity::class.java)
    }

    private fun submit(login: LoginActivity, user: String, password: String) {
        login.findViewById<EditText>(R.id.editText_username).setText(user)
        login.findViewById<EditText>(R.id.editText_password).setText(password)
        login.findViewById<View>(R.id.button_login).performClick()
    }

    @Test
    fun userLogsInWithPasswordFromProfile() {
        val login = openLogin()
        submit(login, "jan", "heslo123")
        val main = Screens.next(login, MainActivity::class.java)
        assertTrue(UserSessionStore.isLoggedIn())
        // Once logged in with subscription SUB1001, the profile no longer offers the login entry.
        assertEquals("SUB1001", UserSessionStore.subscribedConfiguration?.subscription)
        assertNull(preference(openProfile(main), R.string.profile_key_login))
    }

    @Test
    fun channelClickLogsInAndThenPlays() {
        val main = Screens.startApp()
        // Searches the view tree depth-first for a RecyclerView with a channel adapter and at
        // least one child, so the click has a tile to hit.
        fun channels(v: View): RecyclerView? = if (v is RecyclerView && v.adapter is ChannelAdapter2 && v.childCount > 0) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { channels(g.getChildAt(it)) } }
        assertTrue(Screens.waitFor { channels(main.window.decorView) != null })
        channels(main.window.decorView)!!.getChildAt(0).performClick()
        // Logged out, the tile click only records a login request for a result. The test builds
        // LoginActivity from that intent with main as caller, then hands its result code back,
        // after which main must start the player.
        val request = shadowOf(main).nextStartedActivityForResult.intent
        val login = Robolectric.buildActivity(LoginActivity::class.java, request).apply { shadowOf(get()).setCallingActivity(main.componentName) }.setup().get()
        submit(login, "jan", "heslo123")
        assertTrue(Screens.waitFor { login.isFinishing })
        shadowOf(main).receiveResult(request, shadowOf(login).resultCode, null)
        assertEquals(O2PlayerActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun wrongPasswordShowsBadLoginMessage() {
        val login = openLogin()
        submit(login, "jan", "spatne")
        assertTrue(Screens.waitFor { dialog().contentView?.text?.toString() == L.getString("error.bad.login") })
        assertFalse(UserSessionStore.isLoggedIn())
    }

    @Test
    fun userAtDeviceLimitIsRefused() {
        val login = openLogin()
        submit(login, "petr", "petr1")
        assertTrue(Screens.waitFor { dialog().contentView?.text?.toString() == L.getString("error.forbidden.access") })
        assertFalse(UserSessionStore.isLoggedIn())
    }

    @Test
    fun emptyPasswordIsRefusedByTheForm() {
        val login = openLogin()
        submit(login, "jan", "")
        // The condition never holds, so this gives the form time to validate before its error is
        // read.
        Screens.waitFor(500) { false }
        assertEquals(L.getString("login.credentials.empty.password.error"), login.findViewById<TextInputLayout>(R.id.inputLayout_password).error)
        assertFalse(UserSessionStore.isLoggedIn())
    }

    @Test
    fun operatorUserChoosesServiceAndLogsIn() {
        val login = openLogin()
        submit(login, "eva", "tajne")
        // This user has two services, so login stops at the list, and picking the second gives
        // SUB1002.
        assertTrue(Screens.waitFor { login.supportFragmentManager.findFragmentById(R.id.container) is LoginServicesFragment })
        val list = login.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        Screens.next(login, MainActivity::class.java)
        assertEquals("SUB1002", UserSessionStore.subscribedConfiguration?.subscription)
    }

    @Test
    fun logoutReturnsToLoggedOutProfile() {
        // Logged in before start, the profile lacks the login entry, and logout from the account
        // screen must bring it back.
        StandIn.login()
        val main = Screens.startApp()
        val profile = openProfile(main)
        assertNull(preference(profile, R.string.profile_key_login))
        val account = open(profile, R.string.screen_preference_my_account_key, MyAccountProfileActivity::class.java)
        preference(account, R.string.profile_key_logout)!!.performClick()
        assertFalse(UserSessionStore.isLoggedIn())
        assertNotNull(preference(openProfile(main), R.string.profile_key_login))
    }
}
