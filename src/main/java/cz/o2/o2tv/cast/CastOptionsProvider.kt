package cz.o2.o2tv.cast

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.NotificationOptions

/**
 * Options of the Cast framework, named in the manifest meta-data. They come from the
 * [ChromecastHelper.ChromecastOptions] given to [ChromecastHelper.init], which must run first.
 */
class CastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions {
        val options = ChromecastHelper.chromecastOptions
        val builder = CastOptions.Builder().setReceiverApplicationId(options.chromecastApplicationId)
        options.notificationTargetActivityClass?.let {
            val notificationOptions = NotificationOptions.Builder().setTargetActivityClassName(it.name).build()
            builder.setCastMediaOptions(CastMediaOptions.Builder().setNotificationOptions(notificationOptions).build())
        }
        return builder.build()
    }
}
