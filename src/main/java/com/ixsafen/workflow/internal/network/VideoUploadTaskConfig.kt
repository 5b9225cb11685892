/*
 * Gson model of a video upload task's settings, with the show_intro and show_video_confirmation
 * flags.
 */
package com.ixsafen.workflow.internal.network

import com.google.gson.annotations.SerializedName

internal data class VideoUploadTaskConfig(
    @SerializedName("show_intro")
    val showIntro: Boolean,
    @SerializedName("show_video_confirmation")
    val showVideoConfirmation: Boolean
)
