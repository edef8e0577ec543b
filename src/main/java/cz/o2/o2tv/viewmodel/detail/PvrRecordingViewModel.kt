/*
 * Detail state for an existing PVR recording, backed by a PvrRecordingsViewModel that init builds
 * and also registers with the base class through setController. isRecorded and pvrProgramData are
 * bound lazily to the controller's LiveData, so init must run before either is read. Hiding and
 * restoring a recording only flip local flags, while commitRecordingRemoval is the step that asks
 * the controller to delete it.
 */
package cz.o2.o2tv.viewmodel.detail

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.o2.o2tv.recording.PvrRecordingsViewModel
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.core.models.nangu.PvrProgram

class PvrRecordingViewModel(application: Application) : BaseProgramViewModel(application) {

    private lateinit var pvrController: PvrRecordingsViewModel

    /**
     * isRecorded is backed by the controller's loading LiveData, so the two always carry the same
     * value.
     */
    private val isRecordedLazy: LiveData<Boolean> by lazy {
        pvrController.getLoadingLiveData()
    }

    private val pvrProgramDataLazy: LiveData<Resource<PvrProgram>> by lazy {
        pvrController.getPvrProgramLiveData()
    }

    override fun onConnectionChanged(isConnected: Boolean) {
        // On disconnect the flag is forced to false; the cast needs the controller to return a
        // MutableLiveData.
        if (!isConnected) {
            (pvrController.getLoadingLiveData() as MutableLiveData<Boolean>).value = false
        }
    }

    override fun onAddRecording() {
        super.onAddRecording()
        // Always thrown after the base tracking has run, so callers of onAddRecording never
        // return normally.
        throw IllegalStateException("Pvr adding not supported")
    }

    override fun commitRecordingRemoval() {
        controller.removeRecording(getApplication())
    }

    /**
     * Changes UI state only and never calls the controller, so nothing is removed until
     * commitRecordingRemoval runs.
     */
    override fun hideRecording() {
        (isRecorded as MutableLiveData<Boolean>).value = false
        (recordingButtonEnable as MutableLiveData<Boolean>).value = false
        refreshEvent.call()
    }

    /**
     * Undoes hideRecording by setting both flags back to true, without sending a refresh event.
     */
    override fun restoreRecording() {
        (isRecorded as MutableLiveData<Boolean>).value = true
        (recordingButtonEnable as MutableLiveData<Boolean>).value = true
    }

    /**
     * Must be called before pvrProgramData, isRecorded or any recording method.
     */
    fun init(programId: Long, channelKey: Int) {
        // The controller is built first so the base class and this class share the same instance.
        pvrController = PvrRecordingsViewModel(getApplication(), programId, channelKey)
        setController(pvrController)
    }

    val pvrProgramData: LiveData<Resource<PvrProgram>>
        get() = pvrProgramDataLazy

    val isRecorded: LiveData<Boolean>
        get() = isRecordedLazy

}
