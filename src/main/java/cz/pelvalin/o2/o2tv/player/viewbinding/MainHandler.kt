package cz.pelvalin.o2.o2tv.player.viewbinding

import android.os.Handler
import android.os.Looper

/**
 * Handler of the main thread, where the delegate clears its cached binding.
 */
internal val mainHandler = Handler(Looper.getMainLooper())
