/*
 * Posts local notifications about expiring purchased movies, expiring recordings and other program
 * reminders, as a NotificationIntentService run through JobIntentService. shouldNotify maps each
 * notification type to a user setting that defaults to on. showNotification builds a notification
 * whose text depends on the type, and buildIntent makes the o2tv deep link opened when it is
 * tapped. Notifications of every type use the same small icon and are dismissed on tap.
 */
package cz.o2.o2tv.services

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.JobIntentService
import cz.pelvalin.mobile.langusta.L
import cz.o2.o2tv.R
import cz.o2.o2tv.core.models.NotificationType
import cz.o2.o2tv.core.models.Settings
import cz.o2.o2tv.core.services.NotificationIntentService
import cz.o2.o2tv.utils.TextFormatter

class NotificationService : NotificationIntentService() {

    companion object {
        private val TAG = NotificationService::class.java.simpleName

        /**
         * JobIntentService needs the same job id on every enqueueWork call for this service.
         */
        private const val JOB_ID = 1527

        fun enqueue(context: Context, intent: Intent) {
            JobIntentService.enqueueWork(context, NotificationService::class.java, JOB_ID, intent)
        }
    }

    /**
     * The path is chosen by type, and id, pvrId and name become query parameters. For example,
     * MOVIE_EXPIRING with id 42, a null pvrId and name X gives path /vod/movie/detail with id=42,
     * pvrId=null (Kotlin's toString of null) and name=X. The new-task flag lets the activity start
     * from this non-activity context.
     */
    private fun buildIntent(notificationType: NotificationType, id: Long, pvrId: Int?, name: String): Intent {
        return Intent(Intent.ACTION_VIEW).apply {
            data = Uri.Builder().scheme("o2tv")
                    .path(when (notificationType) {
                        NotificationType.MOVIE_EXPIRING -> "/vod/movie/detail"
                        NotificationType.RECORD_EXPIRING -> "/tv/pvr/detail"
                        else -> "/tv/program/detail"
                    })
                    .appendQueryParameter("id", id.toString())
                    .appendQueryParameter("pvrId", pvrId.toString())
                    .appendQueryParameter("name", name)
                    .build()
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
    }

    /**
     * Types other than the two expiry types share the "want to watch" setting, and the default of
     * true means the notification is shown when the user has never changed the setting.
     */
    override fun shouldNotify(context: Context, notificationType: NotificationType): Boolean {
        return Settings.INSTANCE.getBoolean(when (notificationType) {
            NotificationType.MOVIE_EXPIRING -> R.string.profile_key_notifications_purchased_movies_expire_soon

            NotificationType.RECORD_EXPIRING -> R.string.profile_key_notifications_records_expire_soon

            else -> R.string.profile_key_notifications_programs_want_to_watch
        }, true)
    }

    override fun showNotification(context: Context, id: Long, pvrId: Int?, notificationTitle: String, expirationTime: Long?, name: String?, notificationType: NotificationType) {
        // Before Android O there are no channels, so priority and defaults are set on the builder.
        // From O on, the notification goes to channel "local_notifications", which must already
        // exist or the system does not show it.
        val builder = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Notification.Builder(context).apply {
                setPriority(Notification.PRIORITY_DEFAULT)
                setDefaults(-1) // use all default options - see Notification.DEFAULT_ALL
            }
        } else {
            Notification.Builder(context, "local_notifications")
        }

        // With a null expirationTime the body text is null. The expiry types lower-case the
        // formatted time left, while other types keep its case and also insert name.
        val contentText = when (notificationType) {
            NotificationType.MOVIE_EXPIRING -> expirationTime?.let { L.getString("notification.purchased.movie.expires.at", TextFormatter.INSTANCE.formatTimeLeft(it).toLowerCase()) }
            NotificationType.RECORD_EXPIRING -> expirationTime?.let { L.getString("notification.program.recording.expires.at", TextFormatter.INSTANCE.formatTimeLeft(it).toLowerCase()) }
            else -> expirationTime?.let { L.getString("notification.on.channel.placeholder", TextFormatter.INSTANCE.formatTimeLeft(it), name) }
        }

        // The notification title is also passed as the name in the deep link. Because the
        // notification id is id converted to Int, a later notification with the same id replaces
        // the one already shown.
        builder.setSmallIcon(R.drawable.ic_notification_o2tv)
                .setContentTitle(notificationTitle)
                .setContentText(contentText)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, buildIntent(notificationType, id, pvrId, notificationTitle), 0))

        (context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify(id.toInt(), builder.build())
    }
}
