/*
 * Runs the app from SplashActivity through MainActivity, either as a Robolectric test or from a
 * plain main entry point. start waits for the main screen and runs the EPG service. It then
 * selects each bottom tab in turn, pausing after each one, and saves one numbered screen per tab.
 * main runs the class through JUnitCore, prints each failure's trace and sets the process exit
 * status.
 */
package cz.o2.o2tv

import com.google.android.material.bottomnavigation.BottomNavigationView
import cz.o2.o2tv.activities.MainActivity
import cz.o2.o2tv.activities.SplashActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: starts the stand-in backend and the app from its launcher activity,
 * prints what each screen shows and saves a PNG of it under target/screenshots.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ScreenLauncher {

    @Test
    fun start() {
        val server = StandIn.start()
        try {
            // visible() attaches the window so the decor view has a size; Screens.show then draws
            // that size into the bitmap.
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().visible().get()
            Screens.show(splash, "1-splash")
            val main = Screens.next(splash, MainActivity::class.java)
            val tabs = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
            StandIn.epgService()
            // Splash is screen 1, so tabs are numbered from 2: action_home becomes "2-action_home"
            // and action_video_library becomes "6-action_video_library".
            listOf(R.id.action_home, R.id.action_search, R.id.action_recordings, R.id.action_program, R.id.action_video_library)
                .forEachIndexed { i, tab ->
                    tabs.selectedItemId = tab
                    // The condition is never true, so this idles the looper for the full 3000 ms
                    // and lets the tab load; the false result is ignored.
                    Screens.waitFor(3000) { false }
                    Screens.show(main, "${i + 2}-" + main.resources.getResourceEntryName(tab))
                }
        } finally {
            server.stop()
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Set before JUnitCore builds the Robolectric runner.
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            val result = JUnitCore.runClasses(ScreenLauncher::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            println("${result.runCount - result.failureCount} passed, ${result.failureCount} failed")
            // Exits with 0 only when every test passed.
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
