/*
 * Holds one nullable string that is mapped to and from the JSON key android.
 */
package com.dranebex.core.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusSentryConfig(val android: String?)
