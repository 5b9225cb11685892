/*
 * Holds a customer record read by Moshi; customerId, verifiedAt, createdAt, updatedAt and token
 * have no defaults, so each must be supplied.
 */
package com.dranebex.core.models

import com.dranebex.core.adapters.moshi.KusDate
import com.squareup.moshi.JsonClass

/**
 * generateAdapter asks Moshi's code generator to build a JsonAdapter for this class.
 */
@JsonClass(generateAdapter = true)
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
