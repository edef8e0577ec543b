package cz.o2.o2tv

import org.robolectric.internal.ClassTracker
import org.robolectric.internal.ShadowProvider

/**
 * Robolectric resets Android's statics between the tests of one JVM but not a library's: this drops the media
 * router, the cast device stand-in and the view-model factory that the previous test's application built, as a
 * fresh process would.
 */
class LibraryStateReset : ShadowProvider {
    override fun reset(tracker: ClassTracker) {
        val loader = Thread.currentThread().contextClassLoader
        listOf("androidx.mediarouter.media.MediaRouter" to "sGlobal", "com.google.android.gms.cast.framework.CastContext" to "instance",
            "androidx.lifecycle.ViewModelProvider\$AndroidViewModelFactory" to "sInstance")
            .forEach { (type, field) -> Class.forName(type, false, loader).getDeclaredField(field).apply { isAccessible = true }.set(null, null) }
    }

    override fun getProvidedPackageNames() = emptyArray<String>()

    override fun getShadows() = emptyList<Map.Entry<String, String>>()
}
