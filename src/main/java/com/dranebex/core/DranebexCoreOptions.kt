/*
 * Immutable SDK options that can only be made through the private constructor via Builder. Any
 * field the builder never sets stays null.
 */
package com.dranebex.core

import com.dranebex.core.models.chat.KusActiveAssistant
import java.util.Locale

class DranebexCoreOptions private constructor(
    val hostDomain: String?,
    val businessScheduleId: String?,
    val knowledgeBaseId: String?,
    val logLevel: Int?,
    val chatActiveAssistant: KusActiveAssistant?,
    val brandId: String?,
    val locale: Locale?
) {

    data class Builder(
        private var hostDomain: String? = null,
        private var businessScheduleId: String? = null,
        private var knowledgeBaseId: String? = null,
        private var logLevel: Int? = null,
        private var chatActiveAssistant: KusActiveAssistant? = null,
        private var brandId: String? = null,
        private var locale: Locale? = null
    ) {

        /**
         * Each setter updates the builder and returns it, so calls can be chained.
         */
        fun setHostDomain(hostDomain: String) = apply { this.hostDomain = hostDomain }

        fun setBusinessScheduleId(businessScheduleId: String) = apply { this.businessScheduleId = businessScheduleId }

        fun setKnowledgeBaseId(knowledgeBaseId: String) = apply { this.knowledgeBaseId = knowledgeBaseId }

        fun setLogLevel(logLevel: Int) = apply { this.logLevel = logLevel }

        /**
         * This is the only setter that takes null, and passing null clears an assistant set
         * earlier.
         */
        fun setChatAssistant(chatActiveAssistant: KusActiveAssistant?) = apply {
            this.chatActiveAssistant = chatActiveAssistant
        }

        /**
         * This wraps the id in KusActiveAssistant.WithId and replaces any assistant set before, so
         * the last call wins.
         */
        fun setChatAssistantId(assistantId: String) = apply {
            this.chatActiveAssistant = KusActiveAssistant.WithId(assistantId)
        }

        fun setBrandId(brandId: String) = apply { this.brandId = brandId }

        fun setUserLocale(locale: Locale) = apply { this.locale = locale }

        /**
         * Each call takes a snapshot of the current values, so the builder can be changed and
         * built again.
         */
        fun build() = DranebexCoreOptions(
            hostDomain,
            businessScheduleId,
            knowledgeBaseId,
            logLevel,
            chatActiveAssistant,
            brandId,
            locale
        )
    }
}
