package com.dranebex.core.models

import com.squareup.moshi.i_2

/**
 * Holds one non-null external token, so a null token cannot be built.
 */
@i_2(generateAdapter = true)
data class KusIdentityPostBody(val externalToken: String)
