package cz.o2.o2tv.cast

import android.content.Context
import com.google.android.gms.cast.framework.CastContext

/**
 * Gives the shared [CastContext], or null where the Cast framework can't start.
 */
object SafeCastContextProvider {

    /** This object, for callers that reach it as SafeCastContextProvider.instance. */
    @JvmField
    val instance = this

    fun getCastContext(context: Context): CastContext? = try {
        CastContext.getSharedInstance(context)
    } catch (e: Exception) {
        null
    }
}
