/*
 * Decides whether PubNub may start. Along the way it records the customer id, org id and uuid that
 * the service uses for channel names and client identity.
 */
package com.dranebex.core.network.services

import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusChatSetting

internal suspend fun KusPubnubService.shouldInitialisePubnub(chatSetting: KusChatSetting): Boolean {
    // Disabled chat returns before any field is touched.
    if (!chatSetting.enabled) {
        return false
    }
    val token = trackingTokenRepository.getToken()
    _customerId = trackingTokenRepository.getCustomerId()
    _orgId = DranebexCore.orgId
    // These fields are set even when the method then returns false.
    uuid = _customerId ?: "system"
    // A token, a non-blank customer id and an org id are all required.
    return token != null && !_customerId.isNullOrBlank() && _orgId != null
}
