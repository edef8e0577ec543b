/*
 * Builds one list of programs from the similar and related program streams and attaches to each
 * program its matching recording from RecordingsSource by epgId. A MediatorLiveData recomputes
 * that list whenever either program stream or the recordings stream emits. A broadcast receiver
 * turns RecordingsService add and remove results into a recordings refresh plus the subclass hook
 * on success, or into a single error event on failure. Callers must pair
 * registerRecordingsReceiver with unregisterRecordingsReceiver on the same context.
 */
package cz.o2.o2tv.recording

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import cz.o2.o2tv.carousel2.GroupedProgramsLiveData
import cz.o2.o2tv.carousel2.RecordingsSource
import cz.o2.o2tv.carousel2.RelatedProgramsLiveData
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.config.SingleLiveEvent
import cz.o2.o2tv.core.database.AppDatabase
import cz.o2.o2tv.core.models.nangu.PvrProgram
import cz.o2.o2tv.core.models.unity.ChannelWithProgram
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.core.rest.common.exceptions.ApiException
import cz.o2.o2tv.core.services.RecordingsService

/**
 * Subclasses supply programs and the addRecording and removeRecording hooks. Add and remove results from recording
 * broadcasts reach them through onAddSuccess and onRemoveSuccess.
 */
abstract class BaseRecordingsViewModel(application: Application, val profileId: Long) {

    private val database = AppDatabase.getInstance(application)
    /**
     * Both program repositories are scoped by profileId, so grouped and related programs belong to
     * that profile only.
     */
    private val programRepository = GroupedProgramsLiveData(database.channelDao(), profileId)
    private val channelsRepository = RelatedProgramsLiveData(profileId)
    protected val pvrRepository: RecordingsSource = RecordingsSource(database)

    val channelsWithProgram: LiveData<Resource<List<ChannelWithProgram>>> = programRepository.liveData
    private val mergedPrograms = MediatorLiveData<Resource<List<Program>>>()
    private val pendingData = MutableLiveData<Resource<List<Program>>>()
    private val isLoadingLiveData = MutableLiveData<Boolean>()
    private var channelsProgramsSource = channelsRepository.similarPrograms
    private var secondProgramsSource = channelsRepository.relatedPrograms
    val error = SingleLiveEvent<ApiException>()
    private var pvrProgramsSource: LiveData<Resource<List<PvrProgram>>> = pvrRepository.liveData

    init {
        // Each callback ignores its argument and recomputes from the current values of all three
        // sources, so the source that emitted does not change the result.
        mergedPrograms.addSource(channelsProgramsSource) { mergeProgramsWithPvr() }
        mergedPrograms.addSource(secondProgramsSource) { mergeProgramsWithPvr() }
        mergedPrograms.addSource(pvrProgramsSource) { mergeProgramsWithPvr() }
        isLoadingLiveData.value = true
    }

    /**
     * Does nothing until both program sources hold a resource. If either resource is empty it
     * posts loading; otherwise it posts similar programs followed by related ones, so 3 and 2
     * programs give 5 in that order.
     */
    private fun mergeProgramsWithPvr() {
        val res1 = channelsProgramsSource.value
        val res2 = secondProgramsSource.value
        if (res1 != null && res2 != null) {
            if (res1.isEmpty || res2.isEmpty) {
                // postValue delivers later on the main thread, and if several posts happen before
                // delivery, only the last one is kept.
                mergedPrograms.postValue(Resource.loading())
                return
            }
            val data1 = res1.data ?: emptyList()
            val data2 = res2.data ?: emptyList()
            val programs = data1 + data2

            // The Program objects are the ones held by the source resources, so setting pvrProgram
            // here changes them there too. It becomes null when no recording has the same epgId or
            // when recordings have not loaded yet.
            programs.forEach { program ->
                program.pvrProgram = pvrProgramsSource.value?.data?.find { pvrProgram -> pvrProgram.epgId == program.epgId }
            }

            mergedPrograms.postValue(Resource.success(programs))
        }
    }

    abstract val programs: LiveData<Resource<List<Program>>>
    abstract fun addRecording(context: Context)
    open fun onAddSuccess() {}
    open fun onRemoveSuccess() {}
    abstract fun removeRecording(context: Context)

    open fun reload() {
        programRepository.refresh()
        // mergeProgramsWithPvr reads these fields, so it sees whatever the related-programs
        // repository returns at this point.
        channelsProgramsSource = channelsRepository.similarPrograms
        secondProgramsSource = channelsRepository.relatedPrograms
        pvrRepository.refresh()
    }

    /**
     * Refreshes only recordings, and the new recordings reach the merged list through the
     * recordings source.
     */
    fun refreshPvrPrograms() {
        pvrRepository.refresh()
    }

    fun getMergedPrograms(): LiveData<Resource<List<Program>>> = mergedPrograms

    fun getLoading(): LiveData<Boolean> = isLoadingLiveData

    private val recordingReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Only the two known actions and the two known statuses are handled, and any other
            // combination is ignored.
            val status = intent?.getStringExtra("base_intent_service_status")
            when (intent?.action) {
                "cz.o2.o2tv.core.services.RecordingsService.ADD_ACTION" -> {
                    when (status) {
                        "base_intent_service_success" -> {
                            // The refresh comes before the hook, so the merged list is rebuilt
                            // with the new recording state.
                            pvrRepository.refresh()
                            onAddSuccess()
                        }
                        "base_intent_service_error" -> {
                            isLoadingLiveData.value = true
                            // The as? cast posts null when the extra is missing or is not an
                            // ApiException.
                            error.postValue(intent?.getSerializableExtra(
                                "base_intent_service__exception") as? ApiException)
                        }
                    }
                }
                "cz.o2.o2tv.core.services.RecordingsService.REMOVE_ACTION" -> {
                    when (status) {
                        "base_intent_service_success" -> {
                            pvrRepository.refresh()
                            onRemoveSuccess()
                        }
                        "base_intent_service_error" -> {
                            error.postValue(intent?.getSerializableExtra(
                                "base_intent_service__exception") as? ApiException)
                        }
                    }
                }
                else -> {
                    // ignore
                }
            }
        }
    }

    fun registerRecordingsReceiver(context: Context) {
        // Android throws IllegalArgumentException if unregisterRecordingsReceiver is called for a
        // receiver that this context has not registered.
        context.registerReceiver(recordingReceiver, RecordingsService.Companion.createIntentFilter())
    }

    fun unregisterRecordingsReceiver(context: Context) {
        context.unregisterReceiver(recordingReceiver)
    }
}
