/*
 * Robolectric tests for buying a movie from its detail screen. A server from StandIn.start is
 * created before each test and stopped after it. Helpers read the latest dialog's view tree, wait
 * for a text to appear in it, and collect every EditText in it. pay() opens the movie Letní bouře,
 * taps Buy, picks a payment method, fills every field of that method's dialog with one value and
 * taps OK. The tests cover the signed-out path to login, a refused PIN, an empty phone number, an
 * unpaid payment, and a paid one with its waiting dialog.
 */
package cz.o2.o2tv

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import cz.o2.o2tv.activities.MainActivity
import cz.o2.o2tv.activities.SplashActivity
import cz.o2.o2tv.activities.login.LoginActivity
import cz.o2.o2tv.detail.MovieDetailFragment
import cz.o2.o2tv.stub.BackendServer
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Buying a movie from its detail: payment method, purchase PIN, payment, waiting for the purchase. */
@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = StandIn.start()
    }

    @After
    fun stop() = server.stop()

    /**
     * Always the most recently shown dialog, so after each tap it follows whatever dialog that tap
     * opened.
     */
    private fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView

    private fun dialogShows(text: String) = Screens.waitFor { Taps.find(dialog(), text) != null }

    /**
     * Collects every EditText under the view depth-first; other views that are not groups add
     * nothing.
     */
    private fun fields(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { fields(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Buy, choose the method, type the value into its fields and confirm. */
    private fun pay(method: String, value: String): MainActivity = Taps.openMovie("Letní bouře").also {
        Taps.click(it.window.decorView, "Buy")
        // Both payment methods must be offered before one is picked.
        check(dialogShows("Platba kartou") && dialogShows("Platba SMS"))
        Taps.click(dialog(), method)
        check(dialogShows(method))
        // Every field gets the same value, so an empty value leaves all of them empty.
        fields(dialog()).forEach { f -> f.setText(value) }
        Taps.click(dialog(), "OK")
    }

    @Test
    fun buyingSignedOutAsksForLoginFirst() {
        // A view intent with the movie's web address goes to the splash activity, which must lead
        // on to MainActivity showing the movie detail with a Buy button.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://tv.example/videoteka/film/102/"))
        val main = Screens.next(Robolectric.buildActivity(SplashActivity::class.java, link).setup().get(), MainActivity::class.java)
        check(Taps.shows(main, MovieDetailFragment::class.java, "Letní bouře", "Buy"))
        Taps.click(main.window.decorView, "Buy")
        // No login was done in this test, so Buy must lead to LoginActivity.
        Screens.next(main, LoginActivity::class.java)
    }

    @Test
    fun wrongPurchasePinIsRefused() {
        pay("Platba kartou", "0000")
        assertTrue(dialogShows("Wrong purchase PIN"))
    }

    @Test
    fun emptyPhoneNumberIsRefused() {
        pay("Platba SMS", "")
        assertTrue(dialogShows("Invalid Telefonní číslo"))
    }

    @Test
    fun unpaidPaymentShowsItsFailure() {
        pay("Platba kartou", "4321")
        assertTrue(dialogShows("The payment was not made."))
        // 102 is the movie id from the link in the first test, and it must not be among user jan's
        // purchases.
        assertFalse(102 in server.purchasedMovies("jan"))
    }

    @Test
    fun paidPurchaseIsAwaitedAndOffersPlay() {
        // The unpaid case above uses the same PIN without this call; here the server is told that
        // the next payment succeeds.
        server.setNextPaymentSucceeds(true)
        val main = pay("Platba kartou", "4321")
        // Dialogs that contain the dialog message view count as the waiting dialog.
        // getShownDialogs also keeps dialogs that have since closed, which the check below relies
        // on.
        fun waiting() = ShadowDialog.getShownDialogs().filter { it.findViewById<View>(R.id.textView_dialogMessage) != null }
        // The clock runs while the test waits, so the waiting dialog's own 10 s recheck comes as on a device.
        val play = Screens.waitWithClock { Taps.screen(main) is MovieDetailFragment && Taps.find(main.window.decorView, "Play") != null }
        // If the wait times out, the message says whether a waiting dialog is still open and adds
        // the screen description.
        assertTrue("waiting dialog showing: ${waiting().any { it.isShowing }}\n" + Screens.describe(main), play)
        // The waiting dialog was shown and closed itself once the movie was among the purchased ones.
        assertTrue(waiting().any { !it.isShowing })
        assertTrue(102 in server.purchasedMovies("jan"))
    }
}
