/*
 * Tracks whether one EPG entry, identified by epgId, is recorded, and queues adding or removing
 * its recording through RecordingsService. The service's outcome comes back by broadcast: success
 * refreshes the recordings, which updates matchingProgram, and failure is reported through
 * errorEvent. registerReceiver must be called before those broadcasts are wanted, and
 * unregisterReceiver must pair with it.
 */
package cz.o2.o2tv.app.viewmodel

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import cz.o2.o2tv.carousel2.RecordingsSource
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.config.SingleLiveEvent
import cz.o2.o2tv.core.database.AppDatabase
import cz.o2.o2tv.core.rest.common.exceptions.ApiException
import cz.o2.o2tv.core.services.RecordingsService

class PvrRecordingViewModel(application: Application, private val epgId: Long) {
    private val database = AppDatabase.getInstance(application)
    private val recordingsRepository = RecordingsSource(database, false)

    /**
     * Keeps the recording resource's status but replaces its data with the recording whose epgId
     * matches, or null when none does.
     */
    val matchingProgram = Transformations.map(recordingsRepository.liveData) { resource ->
        val matchingProgram = resource.data?.firstOrNull { program -> program.epgId == epgId }
        Resource.withData(resource, matchingProgram)
    }

    /**
     * Starts true, is set false when a request is queued and true again when the service reports
     * an error.
     */
    val loading: LiveData<Boolean> = MutableLiveData()

    val errorEvent = SingleLiveEvent<ApiException>()

    private val statusReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Check status
            val status = intent?.getStringExtra("base_intent_service_status")
            // Add and remove results are handled the same way; an intent without a status extra or
            // with another status is ignored.
            when (intent?.action) {
                "cz.o2.o2tv.core.services.RecordingsService.ADD_ACTION" -> {
                    if (status != null) {
                        when (status) {
                            "base_intent_service_success" -> {
                                recordingsRepository.refresh()
                            }
                            "base_intent_service_error" -> {
                                (loading as MutableLiveData<Boolean>).value = true
                                // A missing extra or one of another type posts null.
                                errorEvent.postValue(intent.getSerializableExtra("base_intent_service__exception") as? ApiException)
                            }
                        }
                    }
                }
                "cz.o2.o2tv.core.services.RecordingsService.REMOVE_ACTION" -> {
                    if (status != null) {
                        when (status) {
                            "base_intent_service_success" -> {
                                recordingsRepository.refresh()
                            }
                            "base_intent_service_error" -> {
                                (loading as MutableLiveData<Boolean>).value = true
                                errorEvent.postValue(intent.getSerializableExtra("base_intent_service__exception") as? ApiException)
                            }
                        }
                    }
                }
            }
        }
    }

    init {
        (loading as MutableLiveData<Boolean>).value = true
    }

    fun removeRecording(context: Context) {
        (loading as MutableLiveData<Boolean>).value = false
        // Nothing is queued when no matching recording is loaded, though loading has already been
        // set false.
        matchingProgram.value?.data?.let { program ->
            RecordingsService.Companion.enqueueRemoveRecording(context, epgId, program.pvrProgramId)
        }
    }

    fun addRecording(context: Context) {
        (loading as MutableLiveData<Boolean>).value = false
        RecordingsService.Companion.enqueueAddRecording(context, epgId)
    }

    fun registerReceiver(context: Context) {
        // From Android 13 a runtime receiver must declare whether it is exported; not exported
        // means only broadcasts from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(statusReceiver, RecordingsService.Companion.createIntentFilter(), Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(statusReceiver, RecordingsService.Companion.createIntentFilter())
        }
    }

    fun unregisterReceiver(context: Context) {
        // Throws IllegalArgumentException if the receiver is not currently registered.
        context.unregisterReceiver(statusReceiver)
    }

}
