package com.dranebex.core.models

import com.squareup.moshi.i_2

/**
 * The only field is nullable, so a missing key yields null.
 */
@i_2(generateAdapter = true)
data class KusSentryConfig(val android: String?)
