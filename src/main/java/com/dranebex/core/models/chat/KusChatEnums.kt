/*
 * Enumerations used by the chat models. Where a @Json name is given, Moshi reads and writes that
 * wire string for the constant. Otherwise Moshi uses the constant's name. Classes with a value
 * field carry the plain string for each constant, which other code compares against.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.Json

/**
 * Who wrote a message: the customer ("in") or the org's side ("out").
 */
enum class KusChatMessageDirection {
    @Json(name = "in") CUSTOMER,
    @Json(name = "out") AGENT
}

/**
 * Typing signals on a conversation's shared channel. USER_* come from the org's users (agents),
 * CUST_* from the customer.
 */
enum class KusTypingStatus {
    @Json(name = "unknown") TYPING_UNKNOWN,
    @Json(name = "typing") USER_TYPING_STARTED,
    @Json(name = "typing-ended") USER_TYPING_ENDED,
    /**
     * This is the only customer-side constant, and it marks the end of customer typing.
     */
    @Json(name = "customer-typing-ended") CUST_TYPING_ENDED
}

enum class KusCsatStatus {
    /**
     * The stages a conversation's satisfaction survey passes through, in the server's names.
     */
    @Json(name = "scheduled") SCHEDULED,
    @Json(name = "offered") OFFERED,
    @Json(name = "rated") RATED,
    @Json(name = "commented") COMMENTED,
    @Json(name = "unresponded") UNRESPONDED
}

/**
 * How the rating scale of a satisfaction form is shown.
 */
enum class KusSatisfactionScaleType {
    @Json(name = "number") NUMBER,
    @Json(name = "emoji") EMOJI,
    @Json(name = "thumbs") THUMBS
}

enum class KusSocialType {
    @Json(name = "twitter") TWITTER,
    @Json(name = "facebook") FACEBOOK,
    @Json(name = "instagram") INSTAGRAM,
    @Json(name = "linkedin") LINKEDIN
}

enum class KusChannelStatus {
    @Json(name = "active") ACTIVE,
    @Json(name = "inactive") INACTIVE
}

/**
 * KusChannel.type of a conversation's PubNub channels.
 */
enum class KusChannelType(val value: String) {
    /**
     * The chat provider looks for the shared channel by this value and subscribes to it for typing
     * signals.
     */
    CONVERSATION("conversation"),
    SHARED_CONVERSATION("shared_conversation")
}

enum class KusCustomAttributeType {
    Date, String, Double, Bool, Undefined
}

enum class KusCsatQuestionTemplateType(val value: String) {
    RADIO("radio"),
    TEXT("text")
}

/**
 * value is the template type string that a message template carries.
 */
enum class KusMessageTemplateType(val value: String) {
    TEXT("text"),
    LIST("list"),
    QUICK_REPLY("quick_reply"),
    MLL("mll"),
    DEFLECTION("deflection")
}
