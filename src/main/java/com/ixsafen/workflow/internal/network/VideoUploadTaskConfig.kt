package com.ixsafen.workflow.internal.network

import jl.c_2

/**
 * Both flags are required, with no defaults; equality compares both.
 */
internal data class VideoUploadTaskConfig(
    @c_2("show_intro")
    val showIntro: Boolean,
    @c_2("show_video_confirmation")
    val showVideoConfirmation: Boolean
)
