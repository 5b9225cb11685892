/*
 * The connectivity flag passes through unchanged as the result.
 */
package com.dranebex.ui.ui.chat

internal val KusChatViewModelNetworkConnected = { result: Boolean ->
    result
}
