package cz.o2.o2tv

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import cz.o2.o2tv.activities.MainActivity
import cz.o2.o2tv.activities.SplashActivity
import cz.o2.o2tv.fragments.HomeFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** Drives the app's screens under Robolectric as a user would see them: follows started activities, prints and saves each screen. */
object Screens {

    /**
     * Idles the main looper until the condition holds (background work runs on real threads meanwhile). A condition
     * that throws counts as not yet met; if it still throws at the timeout, that is rethrown.
     */
    fun waitFor(timeoutMs: Long = 30000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        var last: Result<Boolean> = Result.success(false)
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            last = runCatching(condition)
            if (last.getOrNull() == true) return true
            Thread.sleep(20)
        }
        return last.getOrThrow()
    }

    /** As [waitFor], with the main looper's clock running meanwhile, so the app's own delayed tasks come as on a device. */
    fun waitWithClock(timeoutMs: Long = 30000, condition: () -> Boolean) = waitFor(timeoutMs) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); condition()
    }

    /** Runs the block on another thread and waits for it, as Room refuses the main thread. */
    fun <T> onWorkerThread(block: () -> T): T {
        var result: Result<T>? = null
        Thread { result = runCatching(block) }.apply { start(); join() }
        return result!!.getOrThrow()
    }

    /** Waits for the activity to start another one and builds that one, as the system would. */
    fun <T : Activity> next(from: Activity, type: Class<T>, timeoutMs: Long = 15000): T {
        var intent: Intent? = null
        check(waitFor(timeoutMs) { shadowOf(from).nextStartedActivity?.also { intent = it } != null }) {
            "${from.javaClass.simpleName} started nothing\n" + describe(from)
        }
        check(intent!!.component?.className == type.name) { "started ${intent!!.component?.className}, not ${type.name}" }
        return Robolectric.buildActivity(type, intent).setup().visible().get()
    }

    /** Starts the app from its launcher and returns the main screen once Home shows. */
    fun startApp(): MainActivity {
        val main = next(Robolectric.buildActivity(SplashActivity::class.java).setup().get(), MainActivity::class.java)
        check(waitFor { main.supportFragmentManager.findFragmentById(R.id.container) is HomeFragment })
        return main
    }

    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is BottomNavigationView -> (0 until view.menu.size()).map { "[tab] " + view.menu.getItem(it).title }
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun fragments(fragments: List<Fragment>): List<String> =
        fragments.filter { it.isAdded }.flatMap { listOf(it.javaClass.simpleName) + fragments(it.childFragmentManager.fragments) }

    fun describe(activity: Activity): String {
        val frags = (activity as? FragmentActivity)?.let { fragments(it.supportFragmentManager.fragments) } ?: emptyList()
        return "screen ${activity.javaClass.simpleName} ${frags.joinToString(prefix = "[", postfix = "]")}\n" +
            texts(activity.window.decorView).joinToString("\n") { "  $it" }
    }

    /** Prints what the screen shows and saves a PNG of it under target/screenshots. */
    fun show(activity: Activity, name: String): String {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File(System.getProperty("screenshot.dir", "target/screenshots"), "$name.png")
        out.parentFile.mkdirs()
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val text = describe(activity)
        println("$text\n  (screenshot ${out.path})")
        return text
    }

    val app get() = RuntimeEnvironment.getApplication()
}
