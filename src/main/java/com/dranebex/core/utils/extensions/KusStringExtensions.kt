package com.dranebex.core.utils.extensions

import android.util.Base64
import org.json.JSONObject

/**
 * Base64url text (the JWT alphabet) decoded as UTF-8 JSON; invalid Base64 throws IllegalArgumentException.
 */
internal fun String.jsonFromBase64EncodedJsonString(): JSONObject {
    val decodedData = Base64.decode(this, Base64.URL_SAFE or Base64.NO_PADDING)
    val decodedString = String(decodedData, Charsets.UTF_8)
    return JSONObject(decodedString)
}
