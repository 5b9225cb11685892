/*
 * Wraps the network monitor's reconnect decision for each availability change in a KusEvent.
 */
package com.dranebex.ui.ui.chat

import com.dranebex.ui.model.KusEvent
import com.dranebex.ui.utils.KusNetworkMonitor

internal fun KusChatViewModelTryReconnect(networkMonitor: KusNetworkMonitor) = { networkAvailable: Boolean ->
    KusEvent(networkMonitor.shouldReconnect(networkAvailable))
}
