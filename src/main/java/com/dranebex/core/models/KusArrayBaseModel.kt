package com.dranebex.core.models

/**
 * A JSON:API document whose data is a list.
 */
data class KusArrayBaseModel(
    val data: List<KusModel>?,
    val included: List<KusModel>? = null
)
