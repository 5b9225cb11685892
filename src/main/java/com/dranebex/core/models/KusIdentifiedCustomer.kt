package com.dranebex.core.models

import com.dranebex.core.adapters.moshi.KusDate
import com.squareup.moshi.i_2

/**
 * verifiedAt, createdAt, updatedAt, customerId and token have no defaults, so every construction
 * must supply them.
 */
@i_2(generateAdapter = true)
data class KusIdentifiedCustomer(
    var id: String? = null,
    var rawJson: Any? = null,
    var customerId: String?,
    val trackingId: String? = null,
    val email: String? = null,
    val externalId: String? = null,
    val verified: Boolean = false,
    @KusDate
    val verifiedAt: Long,
    @KusDate
    val createdAt: Long,
    @KusDate
    val updatedAt: Long,
    val token: String?
)
