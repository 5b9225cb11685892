/*
 * Copies options, letting brand, assistant and business schedule be overridden while the other
 * fields are carried over unchanged.
 */
@file:JvmName("DranebexCoreOptionsKt")

package com.dranebex.core

import com.dranebex.core.models.chat.KusActiveAssistant

fun DranebexCoreOptions.copyWith(brandId: String? = null,
                                 assistant: KusActiveAssistant? = null,
                                 businessScheduleId: String? = null): DranebexCoreOptions {
    val options = this
    return with(DranebexCoreOptions.Builder()) {
        options.hostDomain?.let { setHostDomain(it) }
        options.knowledgeBaseId?.let { setKnowledgeBaseId(it) }
        options.logLevel?.let { setLogLevel(it) }
        options.locale?.let { setUserLocale(it) }
        // The let returns the builder, so the elvis fallback runs only when the argument is null.
        // A null argument keeps the old value, which means copyWith cannot clear these fields.
        brandId?.let { setBrandId(it) } ?: options.brandId?.let { setBrandId(it) }
        assistant?.let { setChatAssistant(it) } ?: options.chatActiveAssistant?.let { setChatAssistant(it) }
        businessScheduleId?.let { setBusinessScheduleId(it) } ?: options.businessScheduleId?.let { setBusinessScheduleId(it) }
        build()
    }
}
