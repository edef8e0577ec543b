/*
 * Combines remote-playback providers, here a single Chromecast source, into LiveData for
 * connection state, selected device, availability and the device list shown to the user. Each
 * provider's route change listener calls onRemoteDevicesUpdate, which rebuilds all four values
 * from the providers' current state. The init block runs it once so the values exist before the
 * first route change. selectDevice passes the user's choice on to the providers. The next route
 * change then updates the LiveData. Values are set with the value setter, so these calls need the
 * main thread.
 */
package cz.o2.o2tv.remote

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.pelvalin.mobile.langusta.L
import cz.o2.o2tv.config.SingleLiveEvent
import cz.o2.o2tv.core.models.view.remote.ChromecastDevice
import cz.o2.o2tv.core.models.view.remote.HeaderRemoteDevice
import cz.o2.o2tv.core.models.view.remote.NoRemoteDevice
import cz.o2.o2tv.core.models.view.remote.RemoteDevice

object RemoteDeviceManager {
    private val connectedLiveData = MutableLiveData<Boolean>()
    private val selectedDeviceLiveData = MutableLiveData<RemoteDevice>()
    private val selectDeviceEvent = SingleLiveEvent<RemoteDevice>()
    private val enabledLiveData = MutableLiveData<Boolean>()
    private val devicesLiveData = MutableLiveData<List<RemoteDevice>>()

    private val providers = listOf(
        ChromecastRemoteSource()
    )

    val connected: LiveData<Boolean>
        get() = connectedLiveData

    val selectedDevice: LiveData<RemoteDevice>
        get() = selectedDeviceLiveData

    val enabled: LiveData<Boolean>
        get() = enabledLiveData

    val devices: LiveData<List<RemoteDevice>>
        get() = devicesLiveData

    init {
        providers.forEach {
            it.addRouteChangeListener(::onRemoteDevicesUpdate)
        }
        onRemoteDevicesUpdate()
    }

    @MainThread
    private fun onRemoteDevicesUpdate() {
        updateConnected()
        updateEnabled()
        updateDevices()
    }

    private fun updateConnected() {
        // The selected device comes from the first provider with a non-null selection, and it is
        // null when no provider has one.
        connectedLiveData.value = providers.any { it.isConnected }

        selectedDeviceLiveData.value = providers.firstOrNull { it.selectedDevice != null }?.selectedDevice
    }

    private fun updateEnabled() {
        enabledLiveData.value = providers.any { it.isEnabled }
    }

    /**
     * Each enabled provider adds a header with its name followed by its devices, and one "off"
     * entry always comes last. One enabled provider with two devices gives four entries: header,
     * device, device, off.
     */
    private fun updateDevices() {
        val anyConnected = providers.any { it.isConnected }
        val value = mutableListOf<RemoteDevice>()

        providers.filter { it.isEnabled }
            .forEach {
                value.add(HeaderRemoteDevice(it.name))
                value.addAll(it.devices)
            }

        // The off entry uses a localized label, or an empty string when the key has no
        // translation.
        value.add(NoRemoteDevice(L.getString("remote.is.off.value") ?: ""))
        // The off entry is marked selected only when no provider is connected.
        value.last().selected = !anyConnected

        devicesLiveData.value = value
    }

    /**
     * @return true if succeed, false otherwise
     */
    fun selectDevice(remoteDevice: RemoteDevice): Boolean {
        // For a ChromecastDevice, it first clears the selection of providers that are not
        // connected and then selects the device on the Chromecast source. For NoRemoteDevice,
        // every provider is cleared. Any other type returns false, and no event is set.
        var result = true
        when (remoteDevice) {
            is ChromecastDevice -> {
                // clear the selection of sources that are not connected
                providers.filter { !it.isConnected }.forEach { it.selectDevice(null) }
                // connect new
                providers.firstOrNull { it is ChromecastRemoteSource }?.selectDevice(remoteDevice)
            }
            is NoRemoteDevice -> {
                // Every provider is cleared, including a connected one, so any cast stops.
                providers.forEach { it.selectDevice(null) }
            }
            else -> result = false
        }
        if (result) {
            // The event records only accepted selections.
            selectDeviceEvent.value = remoteDevice
        }
        return result
    }
}
