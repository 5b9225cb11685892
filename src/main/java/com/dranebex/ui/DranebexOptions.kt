/*
 * Holds the app's settings. The Builder sets only the user locale and fixes the rest: no ids, no
 * log level, in-app notifications on and the new conversation button shown. The var fields can be
 * changed after the options are built.
 */
package com.dranebex.ui

import com.dranebex.core.DranebexCoreOptions
import com.dranebex.core.models.chat.KusActiveAssistant
import java.util.Locale

/**
 * The options an app hands to Dranebex.init. The core SDK gets its part through
 * toDranebexCoreOptions; the overrides of Dranebex write the assistant, brand and schedule here.
 */
class DranebexOptions private constructor(
    val hostDomain: String?,
    var businessScheduleId: String?,
    val knowledgeBaseId: String?,
    val logLevel: Int?,
    var chatActiveAssistant: KusActiveAssistant?,
    var brandId: String?,
    val userLocale: Locale?,
    val showInAppNotifications: Boolean,
    val shouldHideNewConversationButton: Boolean
) {
    class Builder {
        private var userLocale: Locale? = null

        fun setUserLocale(locale: Locale) = apply { userLocale = locale }

        fun build() = DranebexOptions(
            hostDomain = null,
            businessScheduleId = null,
            knowledgeBaseId = null,
            logLevel = null,
            chatActiveAssistant = null,
            brandId = null,
            userLocale = userLocale,
            showInAppNotifications = true,
            shouldHideNewConversationButton = false
        )
    }

    /**
     * Builds new core options on each call, so a later change to a var field reaches the core only
     * through another call. The notification and button flags are not passed on.
     */
    fun toDranebexCoreOptions(): DranebexCoreOptions = DranebexCoreOptions.Builder(
        hostDomain, businessScheduleId, knowledgeBaseId, logLevel, chatActiveAssistant, brandId, userLocale
    ).build()
}
