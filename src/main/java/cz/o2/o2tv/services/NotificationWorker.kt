/*
 * Runs about hourly in the background to rebuild the alarms that remind the user about purchased
 * movies and recordings before they expire. Each run starts two asynchronous fetches. On success,
 * each fetch handler, on a background thread, cancels the alarms stored for its type, deletes
 * those rows, and then stores a row and sets an alarm for each item that qualifies. The stored
 * rows let the next run rebuild the same PendingIntents so it can cancel them. doWork reports
 * success as soon as both requests are started, without waiting for their results.
 */
package cz.o2.o2tv.services

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import cz.o2.o2tv.config.CacheDurations
import cz.o2.o2tv.core.database.AppDatabase
import cz.o2.o2tv.core.models.Audience
import cz.o2.o2tv.core.models.NotificationItem
import cz.o2.o2tv.core.models.NotificationType
import cz.o2.o2tv.core.rest.common.exceptions.ApiException
import cz.o2.o2tv.core.rest.nangu.requests.GetPurchasedMoviesRequest
import cz.o2.o2tv.core.rest.nangu.requests.GetRecordingsRequest
import cz.o2.o2tv.core.rest.nangu.responses.GetRecordingsResponse
import cz.o2.o2tv.core.rest.nangu.responses.MoviesResponse
import cz.o2.o2tv.core.rest.request.RequestCallback
import cz.o2.o2tv.core.services.NotificationIntentService
import org.jetbrains.anko.doAsync
import java.util.concurrent.TimeUnit

class NotificationWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        /**
         * The period is 1 hour with a 300000 ms (5 minute) flex window. KEEP means that if work
         * with this name is already queued the new request is ignored, so calling schedule
         * repeatedly does not restart the period.
         */
        fun schedule() {
            val request = PeriodicWorkRequest.Builder(NotificationWorker::class.java,
                    1L, TimeUnit.HOURS,
                    300000L, TimeUnit.MILLISECONDS)
                    .build()
            WorkManager.getInstance()
                    .enqueueUniquePeriodicWork("NotificationScheduleWork", ExistingPeriodicWorkPolicy.KEEP, request)
        }
    }

    /**
     * The database is opened on first use, which happens on the background thread of a success
     * handler.
     */
    private val database: AppDatabase by lazy {
        AppDatabase.get(applicationContext)
    }

    private val alarmManager: AlarmManager by lazy {
        applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }

    /**
     * Fetch failures are only printed, so WorkManager never retries; the next period tries again.
     * If a fetch fails, the alarms from earlier runs for that type stay in place.
     */
    override fun doWork(): Result {
        Log.d("NotificationWorker", "NotificationWorker started")
        fetchPurchasedMovies()
        fetchRecordings()
        return Result.success()
    }

    private fun fetchPurchasedMovies() {
        GetPurchasedMoviesRequest(database, 0, 199).executeAsync(object : RequestCallback<MoviesResponse>() {

            override fun onSuccess(response: MoviesResponse?) {
                // Old alarms are removed before new ones are set, so items that are no longer
                // returned lose their reminder.
                doAsync {
                    cancelScheduledNotifications(NotificationType.MOVIE_EXPIRING)
                    response?.entities?.let {
                        (it.map { it.toMovie() }).forEach { movie ->
                            if (movie.audience != Audience.INDECENT) {
                                // Movies with INDECENT audience get no reminder.
                                scheduleAlarm(
                                        movie.entityId.toLong(),
                                        movie.title,
                                        null,
                                        movie.expirationTime,
                                        NotificationType.MOVIE_EXPIRING,
                                        Intent(applicationContext, NotificationActionReceiver::class.java)
                                )
                            }
                        }
                    }
                }
            }

            override fun onError(apiException: ApiException) {
                apiException.printStackTrace()
            }

        })
    }

    private fun fetchRecordings() {
        GetRecordingsRequest(0, 199, true).executeAsync(object : RequestCallback<GetRecordingsResponse>() {

            override fun onSuccess(response: GetRecordingsResponse?) {
                doAsync {
                    cancelScheduledNotifications(NotificationType.RECORD_EXPIRING)
                    response?.entities?.forEach {
                        // Recordings without an expiration time are skipped. The recording's epgId
                        // serves as the alarm id and its pvrProgramId is passed along.
                        it.expirationTime?.toLong()?.let { timestamp ->
                            scheduleAlarm(
                                    it.epgId,
                                    it.title,
                                    it.pvrProgramId,
                                    timestamp,
                                    NotificationType.RECORD_EXPIRING,
                                    Intent(applicationContext, NotificationActionReceiver::class.java)
                            )
                        }
                    }
                }
            }

            override fun onError(apiException: ApiException) {
                apiException.printStackTrace()
            }
        })
    }

    private fun cancelScheduledNotifications(notificationType: NotificationType) {
        database.notificationDao().findNotificationsByType(notificationType.name).forEach {
            // AlarmManager.cancel only removes an alarm if the rebuilt PendingIntent matches the
            // one it was set with, so this relies on the stored id, title and time reproducing the
            // original arguments.
            alarmManager.cancel(NotificationIntentService.companion.createPendingIntent(
                    applicationContext,
                    it.id,
                    null,
                    Intent(applicationContext, NotificationActionReceiver::class.java),
                    notificationType.name,
                    it.title,
                    it.notificationTime
            ))
        }
        // The rows are deleted after their alarms are cancelled, since the rows are the only
        // record of which alarms exist.
        database.notificationDao().deleteNotificationsByType(notificationType.name)
    }

    private fun scheduleAlarm(id: Long, name: String, pvrId: Int?, expirationTime: Long, notificationType: NotificationType, intent: Intent) {
        val t = System.currentTimeMillis()
        // An alarm is set only when it would fire in the future. With an extraLongTtl of T, an
        // item expiring at now+3T gets an alarm at now+2T, while one expiring at now+T/2 gets
        // neither a row nor an alarm.
        if (expirationTime > (t + CacheDurations.INSTANCE.extraLongTtl)) {
            database.notificationDao().insertNotification(NotificationItem(id, name, 0, expirationTime, 0, "", notificationType.name, 52, null))
            // RTC_WAKEUP wakes the device at the wall-clock time; from API 19 on, set() is
            // inexact, so delivery may be late.
            alarmManager.set(AlarmManager.RTC_WAKEUP, (expirationTime - CacheDurations.INSTANCE.extraLongTtl),
                    NotificationIntentService.companion.createPendingIntent(
                            applicationContext,
                            id,
                            pvrId,
                            intent,
                            notificationType.name,
                            name,
                            expirationTime))
        }

    }
}
