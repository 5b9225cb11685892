package com.dranebex.core.models

import com.squareup.moshi.JsonClass

/**
 * id defaults to an empty string, so JSON without an id still parses.
 */
@JsonClass(generateAdapter = true)
data class KusModel(
    /**
     * Data type
     */
    val type: KusModelType,
    /**
     * Unique identifier for data entry
     */
    val id: String = "",
    val attributes: Any,
    val relationships: KusRelationships?,
    val links: KusLinks?
)
