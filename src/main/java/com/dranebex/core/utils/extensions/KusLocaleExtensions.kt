/*
 * Builds a lowercase language_country code from a Locale when it has a country.
 */
package com.dranebex.core.utils.extensions

import java.util.Locale

internal fun Locale.formattedLanguage(): String {
    return if (country != "") {
        "${language.lowercase()}_${country.lowercase()}"
    } else {
        // With no country, English becomes en_us; other languages are returned unchanged, e.g.
        // "fr".
        if (language == "en") {
            "en_us"
        } else {
            language
        }
    }
}
