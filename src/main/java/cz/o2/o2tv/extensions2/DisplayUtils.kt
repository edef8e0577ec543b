package cz.o2.o2tv.extensions2

import android.graphics.Point
import android.view.Display

object DisplayUtils {
    /**
     * True when the display's shorter side has fewer pixels than HD video (720).
     */
    @JvmStatic
    fun isSd(display: Display): Boolean {
        val size = Point()
        display.getRealSize(size)
        return minOf(size.x, size.y) < 720
    }
}
