package com.ixsafen.workflow.internal.network

import jl.c_2

/**
 * Only the intro flag is kept; equality compares that flag alone.
 */
internal data class PhotoUploadTaskConfig(
    @c_2("show_intro")
    val showIntro: Boolean
)
