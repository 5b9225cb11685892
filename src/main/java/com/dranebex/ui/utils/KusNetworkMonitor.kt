/*
 * Tracks connectivity as LiveData that starts from the network active at construction and then
 * follows the default-network callback. shouldReconnect turns a stream of connected values into a
 * signal that is true only for the first true after a false.
 */
package com.dranebex.ui.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Whether the device is online, as it changes.
 */
class KusNetworkMonitor(context: Context) {
    private val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
    private val networkState = MutableLiveData(connectivityManager.activeNetworkInfo?.isConnected == true)
    private var wasDisconnected = false

    init {
        connectivityManager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            // postValue is used because network callbacks arrive off the main thread.
            override fun onAvailable(network: Network) = networkState.postValue(true)

            override fun onLost(network: Network) = networkState.postValue(false)
        })
    }

    fun observeNetworkState(): LiveData<Boolean> = networkState

    /**
     * True when the device is back online after being offline: what was loading then is loaded
     * again.
     */
    fun shouldReconnect(connected: Boolean): Boolean {
        // For the inputs false then true it returns false, then true; a first call with true
        // returns false, since wasDisconnected starts false.
        val reconnected = connected && wasDisconnected
        wasDisconnected = !connected
        return reconnected
    }
}
