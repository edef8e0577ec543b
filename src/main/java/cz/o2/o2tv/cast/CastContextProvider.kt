package cz.o2.o2tv.cast

import android.content.Context
import com.google.android.gms.cast.framework.CastContext

/**
 * Hands the shared [CastContext] to the callback, null where the Cast framework can't start.
 */
object CastContextProvider {

    fun requestCastContext(context: Context, callback: (CastContext?) -> Unit) {
        callback(SafeCastContextProvider.getCastContext(context))
    }
}
