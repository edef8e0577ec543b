/*
 * Drives the My account screens the way a user does. Each test logs in through StandIn, opens the
 * profile, then clicks preferences and fills dialogs. The helpers wait for the resulting toast,
 * whose text comes from L.getString for a key. The tests then check the PINs, devices and VAS
 * order that the server holds. Every test uses its own server started from StandIn.start, which is
 * stopped after the test.
 */
package cz.o2.o2tv

import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import cz.o2.o2tv.activities.profile.AccountInfoProfileActivity
import cz.o2.o2tv.activities.profile.DeviceManagementActivity
import cz.o2.o2tv.activities.profile.MyAccountProfileActivity
import cz.o2.o2tv.activities.profile.OrderVasProfileActivity
import cz.o2.o2tv.activities.profile.ParentLockProfileActivity
import cz.o2.o2tv.activities.profile.WebViewActivity
import cz.o2.o2tv.core.models.UserSessionStore
import cz.pelvalin.mobile.langusta.L
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/** My account from the profile of a logged-in user: PIN changes, parental lock, account info, devices, VAS order. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * JUnit creates a new instance for each test method, so each test starts a fresh server with
     * fresh account data.
     */
    private val server = StandIn.start()

    @After
    fun stop() = server.stop()

    /**
     * The login happens before the app starts, so the profile opens as a logged-in user's.
     */
    private fun myAccount(): MyAccountProfileActivity {
        StandIn.login()
        return open(openProfile(Screens.startApp()), R.string.screen_preference_my_account_key, MyAccountProfileActivity::class.java)
    }

    /**
     * Returns whether the latest toast reached the key's text while waitFor polled; the !! throws
     * when the key has no text.
     */
    private fun toast(key: String) = L.getString(key)!!.let { text -> Screens.waitFor { ShadowToast.getTextOfLatestToast() == text } }

    private fun changePin(from: androidx.fragment.app.FragmentActivity, key: Int, old: String, new: String, check: String = new) {
        // Resetting first stops the toast check from matching a toast left over from an earlier
        // change in the same test.
        ShadowToast.reset()
        preference(from, key)!!.performClick()
        // The check value defaults to the new PIN, so only a call that passes a different check
        // value tests a mismatch.
        confirm(R.id.editText_current_pin to old, R.id.editText_new_pin to new, R.id.editText_new_pin_check to check)
    }

    @Test
    fun purchasePinChangeIsHeldByServer() {
        changePin(myAccount(), R.string.profile_key_change_purchase_pin, "4321", "54321")
        assertTrue(toast("profile.change.purchase.pin.success"))
        assertEquals("54321", server.purchasePin("jan"))
    }

    @Test
    fun badPinChangesAreRefused() {
        val account = myAccount()
        // The refusals come in this order: a confirmation that differs (54321 against 54320), a
        // new PIN of four digits (5432), and a wrong current PIN (1111). After all three the
        // server still holds 4321.
        changePin(account, R.string.profile_key_change_purchase_pin, "4321", "54321", "54320")
        assertTrue(toast("profile.wrong.not.same.pins.inserted"))
        changePin(account, R.string.profile_key_change_purchase_pin, "4321", "5432")
        assertTrue(toast("profile.new.pin.shorter.than.5.characters"))
        changePin(account, R.string.profile_key_change_purchase_pin, "1111", "54321")
        assertTrue(toast("profile.change.purchase.pin.failed"))
        assertEquals("4321", server.purchasePin("jan"))
    }

    @Test
    fun parentalLockOpensOnlyAfterRightPin() {
        val account = myAccount()
        preference(account, R.string.screen_preference_parent_lock_key)!!.performClick()
        // A wrong parental PIN only shows a toast and must start no activity; the right PIN, 1234,
        // then opens the lock screen.
        confirm(0 to "9999")
        assertTrue(toast("profile.wrong.parental.pin.inserted"))
        assertNull(shadowOf(account).peekNextStartedActivity())
        preference(account, R.string.screen_preference_parent_lock_key)!!.performClick()
        confirm(0 to "1234")
        val lock = Screens.next(account, ParentLockProfileActivity::class.java)
        changePin(lock, R.string.profile_key_change_pin, "1234", "24680")
        assertTrue(toast("profile.change.parental.pin.success"))
        assertEquals("24680", server.parentalPin("jan"))
    }

    @Test
    fun accountInfoShowsUserAndOpensCancelPage() {
        val account = myAccount()
        // Waits until the session store has loaded the user's credit cards before it opens the
        // account info.
        assertTrue(Screens.waitFor { UserSessionStore.creditCardsNumber == 1 })
        val info = open(account, R.string.screen_preference_account_info_key, AccountInfoProfileActivity::class.java)
        // The condition never holds, so this waits out its whole time to let the preference
        // summaries fill.
        Screens.waitFor(500) { false }
        assertEquals("Jan", preference(info, R.string.profile_key_first_name)!!.summary)
        assertEquals("jan", preference(info, R.string.profile_key_account)!!.summary)
        assertTrue(preference(info, R.string.profile_key_my_services)!!.isVisible)
        val web = open(info, R.string.profile_key_cancel_service, WebViewActivity::class.java)
        // The cancel link must be built on the server's own base URL.
        assertTrue(web.intent.getStringExtra("web_view_url_extra")!!.startsWith(server.baseUrl() + "web/cancel"))
    }

    @Test
    fun devicesAreRenamedAndRemovedAtServer() {
        val devices = open(myAccount(), R.string.screen_preference_device_management_key, DeviceManagementActivity::class.java)
        val list = devices.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until some row shows the device name. It then clicks that row's menu icon and runs
        // the item on the latest popup menu.
        fun menu(name: String, item: Int) {
            assertTrue(Screens.waitFor { rows(list).any { name in it } })
            list.getChildAt(rows(list).indexOfFirst { name in it }).findViewById<android.view.View>(R.id.imageView_menu).performClick()
            ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(item, 0)
        }
        menu("Obývák", R.id.action_rename_device)
        confirm(0 to "Kuchyně")
        assertTrue(toast("profile.rename.device.success"))
        menu("Tablet", R.id.action_remove_device)
        assertTrue(toast("profile.remove.device.success"))
        // The rename is stored under the device id stb-1001, and the removed tablet's id tab-1001
        // is gone from the server.
        assertEquals("Kuchyně", server.deviceNames("jan")["stb-1001"])
        assertFalse(server.deviceNames("jan").containsKey("tab-1001"))
    }

    @Test
    fun vasOrderIsSentAndUnpaidAnswerShown() {
        val devices = open(myAccount(), R.string.screen_preference_device_management_key, DeviceManagementActivity::class.java)
        assertTrue(Screens.waitFor { devices.findViewById<Button>(R.id.button_upsell).isShown })
        // Each call opens a new order screen from the upsell button and submits it at once.
        fun order(): OrderVasProfileActivity {
            devices.findViewById<Button>(R.id.button_upsell).performClick()
            return Screens.next(devices, OrderVasProfileActivity::class.java).apply { findViewById<Button>(R.id.button_submit).performClick() }
        }
        // The server refuses by default, so the first order reports failure, closes the screen and
        // records nothing.
        assertTrue(order().let { toast("profile.device.management.payment.vas.order.failed") && it.isFinishing })
        assertFalse(server.vasOrdered("jan"))
        // Once orders succeed, the second order is accepted and the third is answered as an
        // existing order.
        server.setVasOrderSucceeds(true)
        order()
        assertTrue(toast("profile.device.management.payment.vas.order.success"))
        order()
        assertTrue(toast("profile.device.management.payment.vas.order.exists"))
        assertTrue(server.vasOrdered("jan"))
    }
}
