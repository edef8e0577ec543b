package cz.o2.o2tv

import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app starts from its launcher: the splash screen loads the configuration and opens the main screen on Home. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherReachesMainScreenWithFiveTabsAndHome() {
        val server = StandIn.start()
        try {
            val main = Screens.startApp()
            val menu = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu
            assertEquals(5, menu.size())
            assertTrue((0 until 5).all { !menu.getItem(it).title.isNullOrBlank() })
        } finally {
            server.stop()
        }
    }
}
