/*
 * Extends the base player view model with recording, dimension and remote-device handling for the
 * stream being played. init hands the stream to the base class, then applyStream reads its
 * "epg_id" and "dimensions" headers. A non-VOD stream with an EPG id gets a recording loader,
 * whose matching program and loading state are forwarded into pvrProgramsData and loadingData. The
 * dimension list is turned into header-plus-item rows for display. Observers attached with
 * observeForever are detached in selectRemoteDevice for the stream and in onCleared for the
 * selected device. Choices of a dimension or a remote device go out through single-shot events.
 */
package cz.o2.o2tv.app.player

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import com.google.gson.reflect.TypeToken
import cz.pelvalin.mobile.langusta.L
import cz.pelvalin.o2.o2tv.player.connectivity.CrossWatchManager2
import cz.pelvalin.o2.o2tv.player.connectivity.StreamSelector
import cz.pelvalin.o2.o2tv.player.model.MediaStream
import cz.pelvalin.o2.o2tv.player.model.StreamType
import cz.pelvalin.o2.o2tv.player.viewmodel.PlayerViewModel as BasePlayerViewModel
import cz.o2.o2tv.app.viewmodel.PlaybackTracker
import cz.o2.o2tv.app.viewmodel.PvrRecordingViewModel
import cz.o2.o2tv.config.GsonHolder
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.config.SingleLiveEvent
import cz.o2.o2tv.core.models.nangu.PvrProgram
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.core.models.unity.SubProgram
import cz.o2.o2tv.core.models.view.dimension.Dimension
import cz.o2.o2tv.core.models.view.dimension.HeaderDimension
import cz.o2.o2tv.core.models.view.remote.RemoteDevice
import cz.o2.o2tv.remote.RemoteDeviceManager

class PlayerViewModel(application: Application) : BasePlayerViewModel(application) {
    private val remoteDeviceManager: RemoteDeviceManager = RemoteDeviceManager
    val controlTypeData: SingleLiveEvent<Int> = SingleLiveEvent()
    private val dimensionsData = MutableLiveData<List<Program>>()
    private val dimensionEpgIdData = MutableLiveData<Long>()

    /**
     * Assigned only in applyStream, and only for a non-VOD stream with an epg_id header. While it
     * is null, addRecording and removeRecording do nothing and sessionActiveData is false.
     */
    private var pvrLoader: PvrRecordingViewModel? = null
    private var playbackObserver: PlaybackTracker? = null

    /**
     * Built only on API level O or higher, so it stays null on older devices. It is not registered
     * here, and its only effect is posting the received control type, or 0 when the extra is
     * absent, to controlTypeData.
     */
    var mediaControlReceiver: BroadcastReceiver? = null
        private set

    private val playerStreamObserver = Observer<MediaStream?> { stream ->
        if (stream == null) {
            return@Observer
        }
        if (playbackObserver == null) {
            // The tracker is created once, on the first non-null stream, and its observer stays on
            // player until selectRemoteDevice removes it. Later streams only update the same
            // tracker.
            playbackObserver = PlaybackTracker(stream).also {
                player.observeForever(it.observer)
            }
        } else {
            playbackObserver?.updateStream(stream)
        }
    }
    /**
     * Forwards the manager's selected device only while selectedDeviceEvents holds no value. Once
     * any device has been set, later selections made through the manager are not passed on by this
     * observer.
     */
    private val remoteDeviceObserver = Observer<RemoteDevice?> {
        if (it != null && selectedDeviceEvents.value == null) {
            selectedDeviceEvents.value = it
        }
    }

    val pvrProgramsData = MediatorLiveData<Resource<PvrProgram?>>()
    val loadingData = MediatorLiveData<Boolean>()
    val sessionActiveData: LiveData<Boolean> = MutableLiveData()
    val remoteDevicesSheetEvents = SingleLiveEvent<Boolean>()
    val currentSessionIsActiveData by lazy {
        remoteDeviceManager.connected
    }
    /**
     * Recomputed only when enabled changes, reading currentStream at that moment. For example,
     * enabled true with duration 0 gives false, and with duration 120000 gives true. A stream
     * change on its own does not update it.
     */
    val hasDurationData = Transformations.map(remoteDeviceManager.enabled) {
        (it && (currentStream.value?.duration ?: 0) > 0L)
    }

    val selectedDeviceEvents = SingleLiveEvent<RemoteDevice>()
    val remoteDevicesData by lazy {
        remoteDeviceManager.devices
    }
    val dimensionsSheetEvents: SingleLiveEvent<Boolean> = SingleLiveEvent()

    override fun init(
        stream: MediaStream, streamSelector: StreamSelector?, crossWatchManager: CrossWatchManager2?,
        keepPlaying: Boolean, limitBitrate: Boolean
    ) {
        super.init(stream, streamSelector, crossWatchManager, keepPlaying, limitBitrate)
        applyStream(stream)
    }

    private fun applyStream(stream: MediaStream) {
        // A missing headers map or missing header gives null. A non-numeric value makes toLong
        // throw NumberFormatException.
        val epgId = stream.headers?.get("epg_id")?.toLong()

        if (isLiveStream(stream) && epgId != null) {
            pvrLoader = PvrRecordingViewModel(getApplication(), epgId)
        }
        // Set before dimensionsData so that the dimensions2 mapping, triggered by the next
        // assignment, compares against this stream's EPG id.
        dimensionEpgIdData.value = epgId
        // A missing dimensions header gives an empty list, so dimensions2 emits no rows at all.
        dimensionsData.value = stream.headers?.get("dimensions")
            ?.let { GsonHolder.gson.fromJson<List<Program>>(it, object : TypeToken<List<Program>>() {}.type) as List<Program> }
            ?: emptyList()

        if (pvrLoader != null) {
            setSessionActive(true)
            // postValue delivers later on the main thread, so a loading value posted by the other
            // source can arrive after the true set directly here and replace it.
            pvrProgramsData.addSource(pvrLoader!!.matchingProgram) {
                pvrProgramsData.postValue(it)
                if (it != null && it.isSuccess) {
                    loadingData.value = true
                }
            }
            loadingData.addSource(pvrLoader!!.loading) {
                loadingData.postValue(it)
            }
            pvrLoader?.registerReceiver(getApplication())
        } else {
            setSessionActive(false)
        }

        // observeForever is not tied to a lifecycle, so this observer must be removed by hand.
        // selectRemoteDevice does that.
        currentStream.observeForever(playerStreamObserver)

        RemoteDeviceManager.selectedDevice.observeForever(remoteDeviceObserver)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaControlReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent?) {
                    if (intent != null && intent.action == "action_media_control") {
                        controlTypeData.postValue(
                            intent.getIntExtra("extra_control_type", 0)
                        )
                    }
                }
            }
        }
    }

    /**
     * sessionActiveData is exposed as read-only LiveData, and this cast is the only place it is
     * written.
     */
    private fun setSessionActive(isActive: Boolean) {
        (sessionActiveData as MutableLiveData<Boolean>).value = isActive
    }

    // Anything other than VOD counts as live.
    private fun isLiveStream(stream: MediaStream): Boolean {
        return stream.type != StreamType.VOD
    }

    /**
     * Each program becomes an item whose id is its epgId as a string, marked selected when it
     * equals the stream's EPG id. For example, programs with epgIds 5 and 7 and a stream EPG id of
     * 7 give a header, then item 5 unselected, then item 7 selected.
     */
    val dimensions2: LiveData<List<Dimension>> = Transformations.map(dimensionsData) {
        val headerText = L.getString("detail.program.dimensions.title") ?: ""
        val items = it.map { program ->
            Dimension(
                program.name,
                program.epgId.toString(), Dimension.ViewType.ITEM,
                (dimensionEpgIdData.value != null && dimensionEpgIdData.value == program.epgId)
            )
        }
        // The header is only shown when there is at least one program
        if (items.isNotEmpty()) listOf<Dimension>(HeaderDimension(headerText)) + items else emptyList()
    }

    fun removeRecording() {
        pvrLoader?.removeRecording(getApplication())
    }

    /**
     * When connected, re-emits the current selected device so observers can act on it again. A
     * connected manager with no selected device emits nothing. When not connected, the UI is asked
     * to show the device sheet.
     */
    fun checkRemoteConnection() {
        if (remoteDeviceManager.connected.value == true) {
            remoteDeviceManager.selectedDevice.value?.let { selectedDeviceEvents.value = it }
        } else {
            remoteDevicesSheetEvents.call()
        }
    }

    val programEvents = SingleLiveEvent<Program>()
    /**
     * Header rows are ignored. The row id is parsed back to a Long and matched against epgId.
     * Every other program in the list is attached to the match as a SubProgram keyed by its
     * channelKey, and then the match is emitted. For example, programs A, B and C with B chosen
     * give B.subchannels = [A, C]. Any program equal to B is also left out, and B itself is
     * modified in place in dimensionsData.
     */
    fun selectDimension(dimension: Dimension) {
        if (dimension !is HeaderDimension) {
            dimensionsData.value?.let { dims ->
                val selectedProgram = dims.firstOrNull {
                    dimension.id?.toLong() == it.epgId
                }
                selectedProgram?.let {
                    it.subchannels = ArrayList(
                        dims.filter { program -> program != selectedProgram }
                            .let {
                                ArrayList(it.map { program -> SubProgram(program.channelKey, program) })
                            }
                    )
                    programEvents.value = selectedProgram
                }
            }
        }
    }

    fun toggleDimensions() {
        dimensionsSheetEvents.call()
    }

    fun selectRemoteDevice(remoteDevice: RemoteDevice) {
        // The remote-devices sheet event fires only when selectDevice reports true. The stream
        // observers are removed either way.
        if (remoteDeviceManager.selectDevice(remoteDevice)) {
            remoteDevicesSheetEvents.call()
        }

        currentStream.removeObserver(playerStreamObserver)
        playbackObserver?.let {
            // Detaches the tracker from the current player, as a released player does.
            it.observer.onChanged(null)
            player.removeObserver(it.observer)
        }
    }

    fun addRecording() {
        pvrLoader?.addRecording(getApplication())
    }

    /**
     * Detaches the selected-device observer and the loader's program source, then unregisters the
     * loader's receiver. These are the counterparts of what applyStream attached.
     */
    override fun onCleared() {
        super.onCleared()
        remoteDeviceManager.selectedDevice.removeObserver(remoteDeviceObserver)
        if (pvrLoader != null) {
            pvrProgramsData.removeSource(pvrLoader!!.matchingProgram)
            pvrLoader!!.unregisterReceiver(getApplication())
        }
    }
}
