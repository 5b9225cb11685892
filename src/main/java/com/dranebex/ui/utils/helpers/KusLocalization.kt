/*
 * Holds the locale the app set and applies it to a context's resources. Until a locale is set,
 * updateConfig does nothing and the device's language stays. It copies the current configuration
 * and replaces only the locale, so other settings are kept.
 */
package com.dranebex.ui.utils.helpers

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * The language the app chose for the SDK's screens (DranebexOptions.userLocale).
 */
internal object KusLocalization {
    private var locale: Locale? = null

    fun setLocaleFromOptions(locale: Locale) {
        this.locale = locale
    }

    @Suppress("DEPRECATION")
    fun updateConfig(context: Context) {
        val locale = locale ?: return
        val configuration = Configuration(context.resources.configuration).apply { setLocale(locale) }
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }
}
