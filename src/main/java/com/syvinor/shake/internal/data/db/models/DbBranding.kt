/*
 * Storage-side record of a brand color and slogan, keyed by a string id.
 */
package com.syvinor.shake.internal.data.db.models

internal data class DbBranding(
    var id: String = "0",
    var color: String = "",
    var slogan: String = ""
)
