package cz.o2.o2tv

import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import cz.o2.o2tv.activities.MainActivity
import cz.o2.o2tv.activities.SplashActivity
import cz.o2.o2tv.fragments.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The app starts from its launcher: the splash screen loads the configuration and opens the main screen on Home. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherReachesMainScreenWithFiveTabsAndHome() {
        val server = StandIn.start()
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            val main = Screens.next(splash, MainActivity::class.java)
            val menu = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu
            assertEquals(5, menu.size())
            assertTrue((0 until 5).all { !menu.getItem(it).title.isNullOrBlank() })
            assertTrue(Screens.waitFor { main.supportFragmentManager.findFragmentById(R.id.container) is HomeFragment })
        } finally {
            server.stop()
        }
    }
}
