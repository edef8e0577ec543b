/*
 * Keeps two LiveData values, the connected flag and the active network type, in step with system
 * connectivity broadcasts. The receiver is registered on the given context at construction, and
 * both values are set right away, so observers get a value before any broadcast arrives. The owner
 * must call unregister on the same instance to release the receiver.
 */
package cz.pelvalin.o2.o2tv.player.connectivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class ConnectivityMonitor(private val context: Context) {

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Exposed as read-only, but this class writes to it by casting back to MutableLiveData.
     */
    val connected: LiveData<Boolean> = MutableLiveData()

    /**
     * Holds null when there is no active network.
     */
    val networkType: LiveData<Int> = MutableLiveData()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            (connected as MutableLiveData<Boolean>).value = isConnected()
            (networkType as MutableLiveData<Int>).value = connectivityManager.activeNetworkInfo?.type
        }
    }

    init {
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        (connected as MutableLiveData<Boolean>).value = isConnected()
        (networkType as MutableLiveData<Int>).value = connectivityManager.activeNetworkInfo?.type
    }

    /**
     * A network that is still connecting counts as connected; no active network gives false.
     */
    fun isConnected() = connectivityManager.activeNetworkInfo?.isConnectedOrConnecting ?: false

    fun isWifi() = connectivityManager.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI

    fun unregister() {
        context.unregisterReceiver(receiver)
    }

}
