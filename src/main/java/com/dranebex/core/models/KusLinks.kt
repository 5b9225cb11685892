package com.dranebex.core.models

import com.squareup.moshi.i_2

/**
 * Both links are nullable without defaults, so callers pass null explicitly when absent.
 */
@i_2(generateAdapter = true)
data class KusLinks(
    val self: String?,
    val related: String?
)
