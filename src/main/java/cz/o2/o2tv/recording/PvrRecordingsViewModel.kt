/*
 * Backs a screen for one existing PVR recording. It loads the recording by its PVR id and exposes
 * it with a separate loading flag; the only supported action is removal. Subprograms are always an
 * empty success list, because EmptyProgramsMapper ignores the recording data. loadingFlag starts
 * true and turns false only when the base class reports a successful removal through
 * onRemoveSuccess.
 */
package cz.o2.o2tv.recording

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import cz.o2.o2tv.carousel2.PvrProgramSource
import cz.o2.o2tv.core.models.nangu.PvrProgram
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.core.services.RecordingsService
import cz.o2.o2tv.config.Resource

class PvrRecordingsViewModel(application: Application, programId: Long, pvrProgramId: Int) :
    BaseRecordingsViewModel(application, programId) {

    private val pvrProgramRepository = PvrProgramSource(pvrProgramId)
    private val pvrProgramLiveData = pvrProgramRepository.liveData
    private val subprogramsLiveData = Transformations.map(pvrProgramLiveData, EmptyProgramsMapper)
    private val loadingFlag = MutableLiveData<Boolean>().apply { value = true }

    override val programs: LiveData<Resource<List<Program>>>
        get() = subprogramsLiveData

    override fun addRecording(context: Context) {
        // Every call throws, so callers must not offer adding on this screen.
        throw IllegalStateException("Not supported")
    }

    override fun onRemoveSuccess() {
        // Clears both this screen's flag and the base loading state, so observers of either stop
        // showing progress.
        loadingFlag.value = false
        (getLoading() as MutableLiveData<Boolean>).value = false
    }

    fun getPvrProgramLiveData(): LiveData<Resource<PvrProgram>> = pvrProgramLiveData

    fun getLoadingLiveData(): LiveData<Boolean> = loadingFlag

    override fun reload() {
        super.reload()
        pvrProgramRepository.refresh()
    }

    override fun removeRecording(context: Context) {
        // Removal needs the loaded PVR program's id; before it arrives, removing does nothing.
        val pvrProgram = pvrProgramLiveData.value?.data ?: return
        RecordingsService.Companion.enqueueRemoveRecording(context, profileId, pvrProgram.pvrProgramId)
    }
}
