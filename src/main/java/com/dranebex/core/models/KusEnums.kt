/*
 * Enums for the settings and for assistant rules. The @Json names are the strings the server
 * sends, and Moshi maps them to the constants. Enums without @Json are matched by their constant
 * names.
 */
package com.dranebex.core.models

import com.squareup.moshi.Json

/**
 * The screen the support widget opens on ("widgetType" of the chat settings).
 */
enum class KusPreferredView {
    /**
     * "default" in JSON, DEFAULT in code; the other constants map the same way.
     */
    @Json(name = "default") DEFAULT,
    @Json(name = "knowledge_base_home") KNOWLEDGE_BASE_HOME,
    @Json(name = "chat_history") CHAT_HISTORY,
    @Json(name = "chat_only") CHAT_ONLY,
    @Json(name = "kb_only") KB_ONLY
}

/**
 * Whether chat is offered now. As the "offhoursDisplay" setting it is what is shown out of hours.
 */
enum class KusChatAvailability {
    /**
     * Also the type of the offhoursDisplay setting, whose default is KUS_OFFLINE.
     */
    @Json(name = "online") KUS_ONLINE,
    @Json(name = "offline") KUS_OFFLINE,
    @Json(name = "disabled") KUS_DISABLED
}

enum class KusSessionPropertyType {
    CURRENT_PAGE, TIME_ON_PAGE, PREVIOUS_PAGE, LANGUAGE, USER_AGENT
}

enum class KusCustomerPropertyType {
    ID, NAME, EMAIL, PHONE, COMPANY, CUSTOM, SENTIMENT, SATISFACTION_LEVEL_AVG_SCORE,
    SATISFACTION_LEVEL_AVG_RATING, ACTIVITY_AT, CREATED_AT, CREATED_BY, LAST_MESSAGE_AT,
    LAST_MESSAGE_SENT_AT, LAST_MESSAGE_UNRESPONDED_TO, LAST_OUTBOUND_MSG_SENT_AT, LAST_SEEN_AT,
    SIGNED_UP_AT, CONVERSATION_COUNTS_ALL, CONVERSATION_COUNTS_DONE, CONVERSATION_COUNTS_OPEN,
    CONVERSATION_COUNTS_SNOOZED
}

/**
 * Comparison of an assistant rule criterion; parsed from the server's lower-case operator.
 */
enum class KusOperator {
    EQ, NEQ, GT, GTE, LT, LTE, CONTAINS, NCONTAINS, EXISTS, NEXISTS
}
