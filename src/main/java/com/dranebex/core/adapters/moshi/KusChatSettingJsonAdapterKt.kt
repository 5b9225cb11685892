@file:JvmName("KusChatSettingJsonAdapterKt")

package com.dranebex.core.adapters.moshi

import com.dranebex.core.models.KusCustomerProperty
import com.dranebex.core.models.KusCustomerPropertyType
import com.dranebex.core.models.KusSessionProperty
import com.dranebex.core.models.KusSessionPropertyType

/**
 * Keys have the form customer_<property>[_<sub>]. For example,
 * "customer_satisfactionLevel_avgScore" gives SATISFACTION_LEVEL_AVG_SCORE and
 * "customer_custom_tier" gives CUSTOM with customProperty "tier". A key without an underscore
 * throws IndexOutOfBoundsException.
 */
internal fun getCustomerPropertyFromJson(formattedProperty: String): KusCustomerProperty? {
    val splitStr = formattedProperty.split("_")
    val property = splitStr[1]
    // A sub-property is taken only when there are exactly three parts. "customer_custom_a_b"
    // therefore gets a null customProperty.
    val subProperty = if (splitStr.size == 3) splitStr[2] else null
    // Unknown properties, and unknown sub-properties of satisfactionLevel or conversationCounts,
    // give null.
    return when (property) {
        "id" -> KusCustomerProperty(propertyType = KusCustomerPropertyType.ID)
        "name" -> KusCustomerProperty(propertyType = KusCustomerPropertyType.NAME)
        "email" -> KusCustomerProperty(propertyType = KusCustomerPropertyType.EMAIL)
        "phone" -> KusCustomerProperty(propertyType = KusCustomerPropertyType.PHONE)
        "company" -> KusCustomerProperty(propertyType = KusCustomerPropertyType.COMPANY)
        "custom" -> KusCustomerProperty(
            propertyType = KusCustomerPropertyType.CUSTOM,
            customProperty = subProperty
        )
        "sentiment" -> KusCustomerProperty(propertyType = KusCustomerPropertyType.SENTIMENT)
        "satisfactionLevel" ->
            when (subProperty) {
                "avgScore" -> KusCustomerProperty(propertyType = KusCustomerPropertyType.SATISFACTION_LEVEL_AVG_SCORE)
                "avgRating" -> KusCustomerProperty(propertyType = KusCustomerPropertyType.SATISFACTION_LEVEL_AVG_RATING)
                else -> null
            }

        "activityAt" -> KusCustomerProperty(propertyType = KusCustomerPropertyType.ACTIVITY_AT)
        "createdAt" -> KusCustomerProperty(propertyType = KusCustomerPropertyType.CREATED_AT)
        "createdBy" -> KusCustomerProperty(propertyType = KusCustomerPropertyType.CREATED_BY)
        "lastMessageAt" -> KusCustomerProperty(propertyType = KusCustomerPropertyType.LAST_MESSAGE_AT)
        "lastMessageUnrespondedTo" ->
            KusCustomerProperty(
                propertyType = KusCustomerPropertyType.LAST_MESSAGE_UNRESPONDED_TO
            )

        "lastOutboundMsgSentAt" ->
            KusCustomerProperty(
                propertyType = KusCustomerPropertyType.LAST_OUTBOUND_MSG_SENT_AT
            )

        "lastSeenAt" -> KusCustomerProperty(propertyType = KusCustomerPropertyType.LAST_SEEN_AT)
        "signedUpAt" -> KusCustomerProperty(propertyType = KusCustomerPropertyType.SIGNED_UP_AT)
        "conversationCounts" ->
            when (subProperty) {
                "all" ->
                    KusCustomerProperty(
                        propertyType = KusCustomerPropertyType.CONVERSATION_COUNTS_ALL
                    )

                "done" ->
                    KusCustomerProperty(
                        propertyType = KusCustomerPropertyType.CONVERSATION_COUNTS_DONE
                    )

                "open" ->
                    KusCustomerProperty(
                        propertyType = KusCustomerPropertyType.CONVERSATION_COUNTS_OPEN
                    )

                "snoozed" ->
                    KusCustomerProperty(
                        propertyType = KusCustomerPropertyType.CONVERSATION_COUNTS_SNOOZED
                    )

                else -> null
            }

        else -> null
    }
}

/**
 * Only the second underscore part is read, so "session_currentPageSeconds" gives TIME_ON_PAGE and
 * any further parts are ignored. A key without an underscore throws.
 */
internal fun getSessionPropertyFromJson(formattedProperty: String): KusSessionProperty? {
    val property = formattedProperty.split("_")[1]

    return when (property) {
        "currentPage" -> KusSessionProperty(propertyType = KusSessionPropertyType.CURRENT_PAGE)
        "currentPageSeconds" -> KusSessionProperty(propertyType = KusSessionPropertyType.TIME_ON_PAGE)
        "previousPage" -> KusSessionProperty(propertyType = KusSessionPropertyType.PREVIOUS_PAGE)
        "language" -> KusSessionProperty(propertyType = KusSessionPropertyType.LANGUAGE)
        "userAgent" -> KusSessionProperty(propertyType = KusSessionPropertyType.USER_AGENT)
        else -> null
    }
}
