/*
 * Parses a chat-settings document, whose envelope carries a type, an id, attributes and
 * relationships, into a KusChatSetting, then turns the raw assistant-rule criteria into typed
 * KusCriterion objects. fromJson reads the whole JSON value once and maps it to
 * KusObjectBaseModel. Only when the type is CHAT_SETTINGS does it check the required attributes,
 * decode them, and copy the id, the related kb and brand ids and the raw tree onto the result.
 * Each criterion entry goes through constructCriterion, which splits its key on underscores and
 * hands it to getSessionPropertyFromJson or getCustomerPropertyFromJson. A mismatched type is
 * logged both remotely and locally and yields null.
 */
package com.dranebex.core.adapters.moshi

import com.dranebex.core.exception.KusMissingPropertyException
import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.KusCriterion
import com.dranebex.core.models.KusCustomerProperty
import com.dranebex.core.models.KusCustomerPropertyType
import com.dranebex.core.models.KusModelType
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.KusOperator
import com.dranebex.core.models.KusSessionProperty
import com.dranebex.core.models.KusSessionPropertyType
import com.dranebex.core.models.checkRequiredValuePresence
import com.dranebex.core.utils.log.KusLog
import com.dranebex.core.utils.log.KusRemoteLog
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.google.gson.internal.bind.util.ISO8601Utils
import java.text.ParsePosition
import java.util.Locale

internal class KusChatSettingJsonAdapter {
    @FromJson
    @Throws(KusMissingPropertyException::class)
    fun fromJson(
        jsonReader: JsonReader,
        kusChatSettingAdapter: JsonAdapter<KusChatSetting>,
        kusObjectBaseModelAdapter: JsonAdapter<KusObjectBaseModel>
    ): KusChatSetting? {
        // The document is read into a tree of maps, lists and primitives so the same value can be
        // decoded as the envelope here and kept unchanged as rawJson below.
        val json = jsonReader.readJsonValue()
        val kusBaseModel = kusObjectBaseModelAdapter.fromJsonValue(json)
        val data = kusBaseModel?.data
        var kusChatSetting: KusChatSetting? = null

        if (data?.type == KusModelType.CHAT_SETTINGS) {
            // The check runs on the raw data before the attributes are decoded, so the
            // requiredProperties rule of KusChatSetting is applied to the document rather than to
            // the decoded object.
            data.checkRequiredValuePresence(KusChatSetting.requiredProperties)
            kusChatSetting = kusChatSettingAdapter.fromJsonValue(data.attributes)
            // The id and relationship ids sit outside the attributes in the envelope, so they are
            // copied on after decoding; a missing relationship leaves kbId or brandId null.
            kusChatSetting?.id = data.id
            kusChatSetting?.kbId = data.relationships?.kb?.data?.id
            kusChatSetting?.brandId = data.relationships?.brand?.data?.id
            kusChatSetting?.rawJson = json
            // Each rule's raw and-maps and or-maps are converted in list order and appended to
            // andCriteria and orCriteria. An entry for which constructCriterion returns null is
            // skipped, and nothing is appended when the typed list itself is null.
            kusChatSetting?.assistantRules?.forEach { assistantRule ->
                assistantRule.criteria?.let { rawCriteria ->
                    rawCriteria.andCriteriaRawMap?.forEach { rawCriterionItem ->
                        constructCriterion(rawCriterionItem)?.let {
                            rawCriteria.andCriteria?.add(it)
                        }
                    }
                }
                assistantRule.criteria?.let { rawCriteria ->
                    rawCriteria.orCriteriaRawMap?.forEach { rawCriterionItem ->
                        constructCriterion(rawCriterionItem)?.let {
                            rawCriteria.orCriteria?.add(it)
                        }
                    }
                }
            }
        } else {
            // A missing envelope, missing data or any other type all end up here, and the method
            // then returns null.
            let {
                val errorMessage =
                    "Error in conversion of Model object. Expected Document type is: chat_settings. Returned Document type is: ${data?.type}"
                KusRemoteLog.logError(KusChatSettingJsonAdapter::class.toString(), errorMessage)
                KusLog.kusLogError(errorMessage)
            }
        }

        return kusChatSetting
    }

    // Construct a Dranebex criterion from the raw criterion json
    private fun constructCriterion(rawCriterionItem: Map<String, Any?>): KusCriterion? {
        // lateinit lets both branches assign the result; it is read only when the type is session
        // or customer, so the unassigned case is never reached.
        lateinit var kusCriterionResult: KusCriterion
        // Each raw item is expected to hold one entry, keyed like customer_createdAt, whose value
        // is a map with operator and value. Only the first entry is used, an empty map makes
        // first() throw, and a non-map value fails the cast.
        val rawCriterion = rawCriterionItem.values.first() as Map<String, Any?>
        val type = rawCriterionItem.keys.first().split("_").first()

        if (type == "session") {
            // The operator text is upper-cased with Locale.US before valueOf, so a lowercase name
            // matches its upper-case constant; a name with no matching KusOperator constant makes
            // valueOf throw IllegalArgumentException.
            kusCriterionResult = KusCriterion(
                sessionProperty = getSessionPropertyFromJson(rawCriterionItem.keys.first()),
                operator = KusOperator.valueOf((rawCriterion["operator"] as String).uppercase(Locale.US)),
                value = rawCriterion["value"]
            )
        } else if (type == "customer") {
            // Convert ISO date string to timestamps
            val customerPropertyType = getCustomerPropertyFromJson(rawCriterionItem.keys.first())?.propertyType
            // Date-typed customer properties compare as epoch milliseconds, so an ISO-8601 value
            // such as 2020-01-01T00:00:00Z becomes 1577836800000. All other types, and keys that
            // map to no known property, keep the raw value.
            val value =
                when (customerPropertyType) {
                    // For all dates, convert to timestamp
                    KusCustomerPropertyType.ACTIVITY_AT,
                    KusCustomerPropertyType.CREATED_AT,
                    KusCustomerPropertyType.LAST_MESSAGE_AT,
                    KusCustomerPropertyType.LAST_MESSAGE_SENT_AT,
                    KusCustomerPropertyType.LAST_OUTBOUND_MSG_SENT_AT,
                    KusCustomerPropertyType.LAST_SEEN_AT,
                    KusCustomerPropertyType.SIGNED_UP_AT,
                    KusCustomerPropertyType.LAST_MESSAGE_UNRESPONDED_TO ->
                        try {
                            ISO8601Utils.parse(rawCriterion["value"] as String?, ParsePosition(0)).time
                        } catch (e: Exception) {
                            "Error parsing assistant rules, expected date for ${rawCriterion["value"]}"
                                .let {
                                    KusRemoteLog.logError(KusChatSettingJsonAdapter::class.toString(), it, e)
                                    KusLog.kusLogError(it)
                                }
                            // The criterion is dropped rather than compared against no date.
                            return null
                        }

                    else -> rawCriterion["value"]
                }

            kusCriterionResult = KusCriterion(
                customerProperty = getCustomerPropertyFromJson(rawCriterionItem.keys.first()),
                operator = KusOperator.valueOf((rawCriterion["operator"] as String).uppercase(Locale.US)),
                value = value
            )
        }

        // Criteria of any other type yield no result
        return if (type == "session" || type == "customer") kusCriterionResult else null
    }
}

/**
 * Maps a customer key to a property by splitting it on underscores. The second part picks the
 * property, and a third part, used only when there are exactly three parts, picks a sub-property.
 * customer_custom_plan gives CUSTOM with customProperty plan, customer_custom_my_plan gives CUSTOM
 * with a null customProperty, and customer_satisfactionLevel_avgScore gives
 * SATISFACTION_LEVEL_AVG_SCORE. A key with no underscore makes splitStr[1] throw; an unknown
 * property or sub-property returns null.
 */
internal fun getCustomerPropertyFromJson(formattedProperty: String): KusCustomerProperty? {
    val splitStr = formattedProperty.split("_")
    val property = splitStr[1]
    val subProperty = if (splitStr.size == 3) splitStr[2] else null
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
 * Only the second underscore-separated part is read, so session_currentPageSeconds maps to
 * TIME_ON_PAGE and any further parts are ignored. An unknown name returns null, and a key without
 * an underscore throws.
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
