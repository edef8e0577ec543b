package cz.o2.o2tv

import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputLayout
import cz.o2.o2tv.activities.MainActivity
import cz.o2.o2tv.activities.login.LoginActivity
import cz.o2.o2tv.activities.profile.MainProfileActivity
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Login with credentials, through the operator service choice, and logout, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val server = StandIn.start()

    @After
    fun stop() = server.stop()

    private fun openProfile(main: MainActivity): MainProfileActivity {
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_user_profile, 0)
        return Screens.next(main, MainProfileActivity::class.java)
    }

    private fun preference(activity: androidx.fragment.app.FragmentActivity, key: Int): Preference? =
        (activity.supportFragmentManager.findFragmentById(R.id.container) as PreferenceFragmentCompat)
            .findPreference(activity.getString(key))

    private fun openLogin(): LoginActivity {
        val profile = openProfile(Screens.startApp())
        preference(profile, R.string.profile_key_login)!!.performClick()
        return Screens.next(profile, LoginActivity::class.java)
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
        assertEquals("SUB1001", UserSessionStore.subscribedConfiguration?.subscription)
        assertNull(preference(openProfile(main), R.string.profile_key_login))
    }

    @Test
    fun wrongPasswordShowsBadLoginMessage() {
        val login = openLogin()
        submit(login, "jan", "spatne")
        assertTrue(Screens.waitFor { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.contentView?.text?.toString() == L.getString("error.bad.login") })
        assertFalse(UserSessionStore.isLoggedIn())
    }

    @Test
    fun emptyPasswordIsRefusedByTheForm() {
        val login = openLogin()
        submit(login, "jan", "")
        Screens.waitFor(500) { false }
        assertEquals(L.getString("login.credentials.empty.password.error"), login.findViewById<TextInputLayout>(R.id.inputLayout_password).error)
        assertFalse(UserSessionStore.isLoggedIn())
    }

    @Test
    fun operatorUserChoosesServiceAndLogsIn() {
        val login = openLogin()
        submit(login, "eva", "tajne")
        assertTrue(Screens.waitFor { login.supportFragmentManager.findFragmentById(R.id.container) is LoginServicesFragment })
        val list = login.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        Screens.next(login, MainActivity::class.java)
        assertEquals("SUB1002", UserSessionStore.subscribedConfiguration?.subscription)
    }

    @Test
    fun logoutReturnsToLoggedOutProfile() {
        StandIn.login()
        val main = Screens.startApp()
        val profile = openProfile(main)
        assertNull(preference(profile, R.string.profile_key_login))
        preference(profile, R.string.screen_preference_my_account_key)!!.performClick()
        val account = Screens.next(profile, MyAccountProfileActivity::class.java)
        preference(account, R.string.profile_key_logout)!!.performClick()
        assertFalse(UserSessionStore.isLoggedIn())
        assertNotNull(preference(openProfile(main), R.string.profile_key_login))
    }
}
