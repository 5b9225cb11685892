package com.dranebex.core.utils.extensions

import android.util.Base64
import br.JsonObject

/**
 * Base64 text decoded as UTF-8 JSON; invalid Base64 throws IllegalArgumentException.
 */
internal fun String.jsonFromBase64EncodedJsonString(): JsonObject {
    val encodedData = this
    val decodedData = Base64.decode(encodedData, Base64.NO_PADDING)
    val decodedString = String(decodedData, Charsets.UTF_8)
    return JsonObject(decodedString)
}
