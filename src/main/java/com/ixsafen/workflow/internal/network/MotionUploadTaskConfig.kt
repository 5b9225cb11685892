package com.ixsafen.workflow.internal.network

import jl.c_2

/**
 * Data class, so configs with the same audio flag compare equal.
 */
internal data class MotionUploadTaskConfig(
    @c_2("record_audio")
    val audioEnabled: Boolean
)
