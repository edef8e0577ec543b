/*
 * Joins program details, the program's PVR recording and start reminders for one program id, all
 * set up by init, which every other member needs. The PVR program is mirrored into a local
 * MediatorLiveData, so hiding or restoring a recording can blank or refill what the UI sees
 * without touching the controller's data. Reminders are stored through the notifications
 * controller and scheduled as RTC_WAKEUP alarms. cancelReminder rebuilds a matching PendingIntent
 * to remove an alarm. The reminder methods do nothing until program data has loaded.
 */
package cz.o2.o2tv.viewmodel.detail

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import cz.o2.o2tv.app.viewmodel.NotificationsViewModel
import cz.o2.o2tv.recording.ProgramDetailViewModel
import cz.o2.o2tv.carousel2.StreamFactory
import cz.o2.o2tv.config.CacheDurations
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.core.models.NotificationItem
import cz.o2.o2tv.core.models.NotificationType
import cz.o2.o2tv.core.models.nangu.PvrProgram
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.core.services.NotificationIntentService
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * ViewModel for a program detail with its PVR program and program start reminders.
 */
class PvrReminderViewModel(application: Application) : BaseProgramViewModel(application) {

    private val alarmManager = application.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    private lateinit var programController: ProgramDetailViewModel
    private lateinit var notificationController: NotificationsViewModel

    /**
     * The UI observes this copy rather than the controller's stream, so hideRecording can set it
     * to success(null).
     */
    private val pvrProgramLiveData: MediatorLiveData<Resource<PvrProgram?>> = MediatorLiveData()

    private val programDataLazy: LiveData<Resource<Program>> by lazy { programController.getProgramLiveData() }
    private val notificationsLazy: LiveData<List<NotificationItem>> by lazy { notificationController.notifications }

    fun getPvrProgramLiveData(): MediatorLiveData<Resource<PvrProgram?>> = pvrProgramLiveData

    fun init(id: Long) {
        programController = ProgramDetailViewModel(getApplication(), id)
        notificationController = NotificationsViewModel(getApplication(), id)
        setController(programController)

        // MediatorLiveData only forwards while it has active observers; each value is posted and
        // so arrives later on the main thread, and a success re-enables the button, which this
        // observer never disables.
        pvrProgramLiveData.addSource(programController.getPvrProgramLiveData()) { resource ->
            getPvrProgramLiveData().postValue(resource)
            if (resource?.isSuccess() == true) {
                (recordingButtonEnable as MutableLiveData<Boolean>).value = true
            }
        }
    }

    val programData: LiveData<Resource<Program>>
        get() = programDataLazy

    val notifications: LiveData<List<NotificationItem>>
        get() = notificationsLazy

    fun isNotificationScheduled(): Boolean = notificationController.hasNotification()

    private fun scheduleNotification(context: Context, notification: NotificationItem, intent: Intent) {
        // AlarmManager.set is inexact on newer Android versions, and a trigger time already past
        // makes the alarm fire at once.
        alarmManager.set(
            AlarmManager.RTC_WAKEUP,
            notification.notificationTime,
            NotificationIntentService.companion.createPendingIntent(
                context,
                notification.id,
                null,
                intent,
                NotificationType.PROGRAM_STARTING.name,
                notification.title,
                notification.startTimestamp
            )
        )
    }

    override fun onAddRecording() {
        super.onAddRecording()
        // If there is no recording yet, the button is disabled and recording starts, and the
        // success handler in init enables it again. Otherwise the recording already exists and was
        // only hidden, so it is restored.
        if (programController.getPvrProgramLiveData().value?.data == null) {
            (recordingButtonEnable as MutableLiveData<Boolean>).value = false
            controller.addRecording(getApplication())
        } else {
            restoreRecording()
        }
    }

    override fun commitRecordingRemoval() {
        // Deletes only while the local copy is empty, meaning hideRecording ran and
        // restoreRecording did not refill it.
        if (pvrProgramLiveData.value?.data == null) {
            controller.removeRecording(getApplication())
        }
    }

    override fun hideRecording() {
        // setValue, so it must be called on the main thread.
        pvrProgramLiveData.value = Resource.success(null)
        refreshEvent.call()
    }

    /**
     * Copies the controller's current PVR program back over the blanked local value.
     */
    override fun restoreRecording() = pvrProgramLiveData.postValue(programController.getPvrProgramLiveData().value)

    fun canScheduleReminder(): Boolean {
        val program = programDataLazy.value?.data
        // Strict comparison: a start of now plus twice shortTtl passes, while a start of exactly
        // now plus shortTtl returns false; no loaded program also returns false.
        return if (program != null) program.start - CacheDurations.INSTANCE.shortTtl > System.currentTimeMillis() else false
    }

    /**
     * Checks in the background whether a stream can be created for the current PVR program
     * and reports the result on the UI thread.
     */
    fun checkStreamValidity(onPvrProgramStreamValid: (result: Boolean) -> Unit) {
        // Reads the local copy, so a hidden recording counts as invalid.
        val program = pvrProgramLiveData.value?.data
        if (program != null) {
            doAsync {
                // End time adds realPlayTime in seconds; for example, 3600 adds 3,600,000 ms to
                // startTime.
                val pvrStream = StreamFactory().createPvrStream(
                    program.channelKey,
                    program.title,
                    program.landscape,
                    program.startTime,
                    program.startTime + (program.realPlayTime * 1000L).toLong(),
                    program.pvrProgramId,
                    program.epgId,
                    null,
                    longDescription = program.longDescription
                )
                // The async branch reports on the UI thread, but the else branch calls back at
                // once on the caller's thread.
                uiThread { onPvrProgramStreamValid(pvrStream != null) }
            }
        } else {
            onPvrProgramStreamValid(false)
        }
    }

    fun scheduleReminder(applicationContext: Context, intent: Intent, reminder: Int) {
        val program = programDataLazy.value?.data
        if (program != null) {
            // Index 0, 1 or 2 picks a short, medium or long lead time; any other value gives 0, so
            // the alarm fires at program start.
            val reminderOffset = when (reminder) {
                0 -> CacheDurations.INSTANCE.shortTtl
                1 -> CacheDurations.INSTANCE.mediumTtl
                2 -> CacheDurations.INSTANCE.longTtl
                else -> 0L
            }
            // The trigger time is start minus the offset, and creation time is now.
            val notification = NotificationItem(
                program.epgId,
                program.name,
                program.start,
                program.start - reminderOffset,
                System.currentTimeMillis(),
                program.channelKey,
                NotificationType.PROGRAM_STARTING.name
            )
            // The reminder is stored before the alarm is set.
            notificationController.addNotification(notification)
            scheduleNotification(applicationContext, notification, intent)
        }
    }

    fun cancelReminder(applicationContext: Context, intent: Intent) {
        val program = programDataLazy.value?.data
        if (program != null) {
            // Called without arguments; the controller was built in init for this program's id.
            notificationController.removeNotificationById()
            // The alarm is only cancelled if this PendingIntent, built from epgId and the same
            // intent, matches the one set in scheduleNotification.
            alarmManager.cancel(
                NotificationIntentService.companion.createPendingIntent(
                    applicationContext,
                    program.epgId,
                    null,
                    intent,
                    NotificationType.PROGRAM_STARTING.name,
                    null,
                    null
                )
            )
        }
    }
}
