/*
 * Holds one optional primary entry and an optional list of included entries.
 */
package com.dranebex.core.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusObjectBaseModel(
    val data: KusModel?,
    val included: List<KusModel>? = null
)
