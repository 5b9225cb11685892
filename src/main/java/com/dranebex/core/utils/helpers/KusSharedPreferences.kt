/*
 * Declares the stored values: the tracking token, its verified flag, and the current and new
 * device push tokens. Each can be set to null, and reset clears the stored values.
 */
package com.dranebex.core.utils.helpers

internal interface KusSharedPreferences {
    fun setTrackingToken(trackingToken: String?)
    fun getTrackingToken(): String?
    fun setTokenVerified(verified: Boolean?)
    fun getTokenVerified(): Boolean?
    fun setCurrentDeviceToken(deviceRegistrationToken: String?)
    fun getCurrentDeviceToken(): String?
    fun setNewDeviceToken(deviceRegistrationToken: String?)
    fun getNewDeviceToken(): String?
    fun reset()
}
