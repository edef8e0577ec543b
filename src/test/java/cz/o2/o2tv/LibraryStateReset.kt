package cz.o2.o2tv

import android.app.Activity
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.RuntimeEnvironment
import org.robolectric.internal.ClassTracker
import org.robolectric.internal.ShadowProvider

/**
 * Robolectric resets Android's statics between the tests of one JVM but not a library's: this drops the media
 * router, the cast device stand-in and the view-model factory that the previous test's application built, as a
 * fresh process would. Before that it destroys the activities the test left open (Robolectric runs this ahead of
 * its own reset, while the test's application still stands), so their observers and players end with the test
 * and no late answer of its background work reaches their screens in the next test.
 */
class LibraryStateReset : ShadowProvider {
    override fun reset(tracker: ClassTracker) {
        val loader = Thread.currentThread().contextClassLoader
        RuntimeEnvironment.getActivityThread()?.let { thread ->
            (thread.javaClass.getDeclaredField("mActivities").apply { isAccessible = true }.get(thread) as Map<*, *>).values
                .map { it!!.javaClass.getDeclaredField("activity").apply { isAccessible = true }.get(it) as Activity }
                .filter { !it.isDestroyed }.forEach { InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(it) }
        }
        listOf("androidx.mediarouter.media.MediaRouter" to "sGlobal", "com.google.android.gms.cast.framework.CastContext" to "instance",
            "androidx.lifecycle.ViewModelProvider\$AndroidViewModelFactory" to "sInstance")
            .forEach { (type, field) -> Class.forName(type, false, loader).getDeclaredField(field).apply { isAccessible = true }.set(null, null) }
    }

    override fun getProvidedPackageNames() = emptyArray<String>()

    override fun getShadows() = emptyList<Map.Entry<String, String>>()
}
