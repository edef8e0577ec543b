/*
 * Backs a program detail screen. It loads the program through ProgramDetailSource, derives its
 * subprograms from the program's subchannels, and picks the matching PVR recording from the base
 * class's pvrRepository by epgId. Each new program resource starts a fresh subprogram load through
 * switchMap, so only the newest program's results are observed. reload refreshes the base sources
 * before the detail source.
 */
package cz.o2.o2tv.recording

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import cz.o2.o2tv.carousel2.ProgramDetailSource
import cz.o2.o2tv.core.models.nangu.PvrProgram
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.core.rest.unity.requests.GetProgramDetailRequest
import cz.o2.o2tv.core.services.RecordingsService
import cz.o2.o2tv.config.Resource
import org.jetbrains.anko.doAsync

class ProgramDetailViewModel(application: Application, programId: Long) :
    BaseRecordingsViewModel(application, programId) {

    private val detailRepository = ProgramDetailSource(programId)
    private val programLiveData = detailRepository.liveData
    private val subprogramsLiveData: LiveData<Resource<List<Program>>> = Transformations.switchMap(programLiveData) { resource ->
        val programs = MutableLiveData<Resource<List<Program>>>()
        // Subchannels without a program are skipped, and a resource with no data yields an empty
        // list.
        val subprograms = resource.data?.subchannels?.mapNotNull { it.program } ?: emptyList()
        if (subprograms.isEmpty()) {
            // With nothing to fetch, the empty list is posted at once with the program resource's
            // state.
            programs.postValue(Resource.withData(resource, subprograms))
            return@switchMap programs
        }
        // Full details of each subprogram are loaded in the background
        doAsync {
            val list = subprograms.mapNotNull {
                // A request that throws or returns a null body is dropped, so the posted list can
                // be shorter than subprograms.
                runCatching { GetProgramDetailRequest(it.epgId).createCall().execute().body() }.getOrNull()
            }
            programs.postValue(Resource.withData(resource, list))
        }
        programs
    }
    private val pvrProgramLiveData = Transformations.map(pvrRepository.liveData) {
        // Matches on epgId against this screen's programId. The result is null when no recording
        // exists, and then removeRecording does nothing.
        val pvrProgram = it.data?.firstOrNull { it.epgId == programId }
        Resource.withData(it, pvrProgram)
    }

    override val programs: LiveData<Resource<List<Program>>>
        get() = subprogramsLiveData

    fun getProgramLiveData(): LiveData<Resource<Program>> = programLiveData

    fun getPvrProgramLiveData(): LiveData<Resource<PvrProgram?>> = pvrProgramLiveData

    override fun addRecording(context: Context) {
        (getLoading() as MutableLiveData<Boolean>).value = false
        RecordingsService.Companion.enqueueAddRecording(context, profileId)
    }

    override fun reload() {
        super.reload()
        detailRepository.refresh()
    }

    override fun removeRecording(context: Context) {
        val pvrProgram = pvrProgramLiveData.value?.data ?: return
        RecordingsService.Companion.enqueueRemoveRecording(context, profileId, pvrProgram.pvrProgramId)
    }
}
