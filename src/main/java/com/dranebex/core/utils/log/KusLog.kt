/*
 * Each method compares the configured level with the android.util.Log priority of its call. For
 * example, a level of INFO (4) writes info and error messages but drops debug and PubNub ones.
 */
package com.dranebex.core.utils.log

import android.util.Log
import com.dranebex.core.DranebexCore

/**
 * The SDK's log, written to the device log under one tag. DranebexCore.logLevel() is the lowest
 * android.util.Log priority written (2, VERBOSE, when no option sets it).
 */
object KusLog {
    private const val TAG = "Dranebex"

    fun kusLogDebug(message: String) {
        if (DranebexCore.logLevel() <= Log.DEBUG) Log.d(TAG, message)
    }

    fun kusLogInfo(message: String, throwable: Throwable? = null) {
        if (DranebexCore.logLevel() <= Log.INFO) Log.i(TAG, message, throwable)
    }

    fun kusLogError(message: String, throwable: Throwable? = null) {
        if (DranebexCore.logLevel() <= Log.ERROR) Log.e(TAG, message, throwable)
    }

    fun kusLogPubnub(message: String) {
        // PubNub messages go under their own tag and are written only at VERBOSE, the lowest
        // level.
        if (DranebexCore.logLevel() <= Log.VERBOSE) Log.v("$TAG-PubNub", message)
    }
}
