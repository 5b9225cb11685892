/*
 * Gson model of a motion upload task's settings; its only flag comes from record_audio.
 */
package com.ixsafen.workflow.internal.network

import com.google.gson.annotations.SerializedName

internal data class MotionUploadTaskConfig(
    @SerializedName("record_audio")
    val audioEnabled: Boolean
)
