/*
 * The "type" strings of JSON:API documents, mapped to constants by their @Json names. Some JSON
 * names differ from the constant names.
 */
package com.dranebex.core.models

import com.squareup.moshi.Json

/**
 * The "type" of a JSON:API document.
 */
enum class KusModelType {
    @Json(name = "assistant") ASSISTANT,
    @Json(name = "attachment") ATTACHMENT,
    @Json(name = "chat_message") CHAT_MESSAGE,
    @Json(name = "chat_session") CHAT_SESSION,
    @Json(name = "chat_settings") CHAT_SETTINGS,
    @Json(name = "customer") CUSTOMER,
    @Json(name = "holiday") HOLIDAY,
    /**
     * The JSON name is "tracking_identity", not "identity".
     */
    @Json(name = "tracking_identity") IDENTITY,
    @Json(name = "article") KB_ARTICLE,
    @Json(name = "category") KB_CATEGORY,
    @Json(name = "knowledge_base") KNOWLEDGE_BASE,
    @Json(name = "pubnub_auth_v2") PUBNUB_AUTH_V2,
    @Json(name = "satisfaction") SATISFACTION,
    @Json(name = "satisfaction_response") SATISFACTION_RESPONSE,
    /**
     * The JSON name is the plural "schedules".
     */
    @Json(name = "schedules") SCHEDULE,
    @Json(name = "session_stats") SESSION_STATS,
    @Json(name = "settings_version") SETTINGS_VERSION,
    @Json(name = "template") TEMPLATE,
    @Json(name = "tracking_token") TRACKING_TOKEN,
    @Json(name = "user") USER
}
