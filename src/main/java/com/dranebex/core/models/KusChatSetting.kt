/*
 * Holds an org's chat settings as parsed from the server and decides whether chat is offered now.
 * The JSON names differ from the property names where @Json says so. Availability combines the
 * enabled flag, the business schedule and the off-hours display setting.
 */
package com.dranebex.core.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The org's (or the brand's) chat settings. The order of the constructor parameters is the one
 * KusChatSettingJsonAdapter calls.
 */
@JsonClass(generateAdapter = true)
data class KusChatSetting(
    var id: String?,
    val widgetType: KusPreferredView,
    val teamName: String? = null,
    val teamIconUrl: String?,
    val greeting: String?,
    @Json(name = "activeForm") val activeFormId: String?,
    val activeAssistant: String?,
    val enabled: Boolean,
    var kbId: String?,
    var brandId: String?,
    @Json(name = "offhoursDisplay") val availability: KusChatAvailability = KusChatAvailability.KUS_OFFLINE,
    @Json(name = "offhoursImageUrl") val offHoursImageUrl: String?,
    @Json(name = "offhoursMessage") val offHoursMessage: String?,
    val volumeControl: KusVolumeControlSetting?,
    @Json(name = "waitMessage") val defaultWaitMessage: String?,
    val closableChat: Boolean,
    val singleSessionChat: Boolean,
    val noHistory: Boolean,
    val showBrandingIdentifier: Boolean? = null,
    val showTypingIndicatorCustomerWeb: Boolean? = null,
    val showTypingIndicatorWeb: Boolean? = null,
    val sharedPubNubKeySet: PubNubKeySet,
    val orgPubNubKeysets: List<PubNubKeySet>?,
    val assistantRules: List<KusAssistantRule>?,
    val disableAttachments: Boolean? = null,
    val outboundChatEnabled: Boolean? = null,
    val sentry: KusSentryConfig? = null,
    var rawJson: Any?
) {
    /**
     * Publish and subscribe keys; both are required.
     */
    data class PubNubKeySet(val publishKey: String, val subscribeKey: String)

    /**
     * Chat is offered when it is enabled and the business schedule is open now (no schedule:
     * always open); out of hours the "offhoursDisplay" setting applies.
     */
    fun isChatAvailable(schedule: KusSchedule?): KusChatAvailability = when {
        /**
         * A disabled chat is KUS_DISABLED whatever the schedule says.
         */
        !enabled -> KusChatAvailability.KUS_DISABLED
        /**
         * Enabled with no schedule gives KUS_ONLINE; enabled with a schedule gives KUS_ONLINE only
         * while it is open now.
         */
        schedule == null || schedule.isOpen(System.currentTimeMillis()) -> KusChatAvailability.KUS_ONLINE
        else -> availability
    }

    fun assistantId(): String? = activeAssistant

    companion object {
        /**
         * These are exactly the constructor parameters that are non-nullable and have no default.
         */
        val requiredProperties: List<String> =
            listOf("widgetType", "enabled", "closableChat", "singleSessionChat", "noHistory", "sharedPubNubKeySet")
    }
}
