package cz.o2.o2tv.cast

import android.content.Context
import androidx.annotation.Keep
import cz.o2.o2tv.cast.listener.ChromecastService

/**
 * Helper object with various Chromecast-related actions and utility functions.
 */
object ChromecastHelper {
    /**
     * Reading this before init throws UninitializedPropertyAccessException.
     */
    lateinit var chromecastOptions: ChromecastOptions

    /**
     * Initializes Chromecast-related functionality.
     */
    fun init(
        context: Context,
        options: ChromecastOptions
    ) {
        // Options are stored before the route manager and service start.
        chromecastOptions = options
        CastRouteManager.instance.init(context)
        ChromecastService.registerCastStateListener(context)
    }

    /**
     * @return `true` if there's a connection to a Chromecast device and we have a [RemoteMediaClient],
     * `false` otherwise.
     */
    fun isSessionConnected(context: Context): Boolean {
        // A null cast context, session manager or session yields false.
        val session = SafeCastContextProvider.instance.getCastContext(context)?.sessionManager?.currentCastSession
        return session != null && session.isConnected && session.remoteMediaClient != null
    }

    @Keep
    data class ChromecastOptions(
        val chromecastApplicationId: String,
        val chromecastServiceImplementationClass: Class<*>,
        val notificationTargetActivityClass: Class<*>?
    )
}
