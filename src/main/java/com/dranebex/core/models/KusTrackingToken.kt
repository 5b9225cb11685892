package com.dranebex.core.models

import com.squareup.moshi.i_2

/**
 * token alone has no default, so it must always be supplied.
 */
@i_2(generateAdapter = true)
data class KusTrackingToken(
	var id: String? = null,
	var rawJson: Any? = null,
	var customerId: String? = null,
	val trackingId: String? = null,
	val token: String,
	val verified: Boolean = false,
	val isSharedPref: Boolean = false,
	val email: String? = null,
	val externalId: String? = null
)
