/*
 * Builds the current customer from a single-object document. The payload is read once into a tree
 * of maps and lists, and that tree serves both the envelope parse and the raw custom attributes.
 * Base fields come from the delegate customer adapter, while the id and relationship ids come from
 * the envelope. The untyped "custom" map under data.attributes is then turned into typed custom
 * attributes one entry at a time. Any exception in that sequence discards the whole customer and
 * returns null.
 */
package com.dranebex.core.adapters.moshi.chat

import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.KusModelType
import com.dranebex.core.models.chat.KusCurrentCustomer
import com.dranebex.core.models.chat.KusCustomAttribute
import com.dranebex.core.models.chat.KusCustomAttributeType
import com.dranebex.core.utils.log.KusLog
import com.dranebex.core.utils.log.KusRemoteLog
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import java.text.ParsePosition
import com.google.gson.internal.bind.util.ISO8601Utils

internal class KusCurrentCustomerJsonAdapter {
    // Strings that parse as dates become Date attributes, otherwise they stay String attributes
    private fun constructCustomAttribute(keyValuePair: Map.Entry<String, Any>): KusCustomAttribute {
        // Moshi's tree reading yields numbers as Double, so an integer 3 arrives as 3.0 and
        // becomes a Double attribute; nested objects, lists and nulls fall to Undefined.
        when (val attributeValue: Any = keyValuePair.value) {
            is String -> {
                try {
                    // A parsable string is stored as its epoch milliseconds; any parse exception,
                    // for example on "abc", keeps the original text as a String attribute.
                    val attributeDate = ISO8601Utils.parse(attributeValue, ParsePosition(0)).time
                    return KusCustomAttribute(keyValuePair.key, KusCustomAttributeType.Date, attributeDate)
                } catch (e: Exception) {
                    return KusCustomAttribute(keyValuePair.key, KusCustomAttributeType.String, attributeValue)
                }
            }
            is Double -> {
                return KusCustomAttribute(keyValuePair.key, KusCustomAttributeType.Double, attributeValue)
            }
            is Boolean -> {
                return KusCustomAttribute(keyValuePair.key, KusCustomAttributeType.Bool, attributeValue)
            }
            else -> {
                return KusCustomAttribute(keyValuePair.key, KusCustomAttributeType.Undefined, keyValuePair.value)
            }
        }
    }

    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        kusCurrentCustomerAdapter: JsonAdapter<KusCurrentCustomer>,
        kusObjectBaseModelAdapter: JsonAdapter<KusObjectBaseModel>
    ): KusCurrentCustomer? {
        // Reading the whole value consumes the reader, so the envelope below is parsed from this
        // tree with fromJsonValue rather than from the reader.
        val originalJson = jsonReader.readJsonValue()

        var currentCustomer: KusCurrentCustomer?
        val currentCustomerModel = kusObjectBaseModelAdapter.fromJsonValue(originalJson)?.data
        if (currentCustomerModel != null && currentCustomerModel.type == KusModelType.CUSTOMER) {
            try {
                currentCustomer = kusCurrentCustomerAdapter.fromJsonValue(currentCustomerModel.attributes)
                currentCustomer?.id = currentCustomerModel.id
                currentCustomer?.rawJson = originalJson
                currentCustomer?.createdBy = currentCustomerModel.relationships?.createdBy?.data?.id
                currentCustomer?.lastMessageUnrespondedTo = currentCustomerModel.relationships
                    ?.lastMessageUnrespondedTo?.data?.id

                // These casts are unchecked; if data or attributes is absent, the non-null cast
                // throws, and the catch below discards the customer even though its base fields
                // parsed.
                val dataLevelMap = (originalJson as Map<String, Map<Any, Any>>)["data"]
                val attributesLevelMap = dataLevelMap?.get("attributes") as Map<*, *>

                val customCustomerAttribute = attributesLevelMap["custom"] as Map<String, Any>?

                if (customCustomerAttribute != null) {
                    for (attribute in customCustomerAttribute.entries) {
                        // Entries are appended to the list the parsed customer already holds, so
                        // nothing is added when that list is null.
                        currentCustomer?.customAttributes?.add(constructCustomAttribute(attribute))
                    }
                }
            } catch (ex: Exception) {
                currentCustomer = null
                KusRemoteLog.logError(KusCurrentCustomerJsonAdapter::class.toString(), "Error in conversion of current customer object", ex)
                KusLog.kusLogError("Error in conversion of current customer object", ex)
            }
        } else {
            // Also reached when data is missing, in which case the logged type is null.
            currentCustomer = null
            KusRemoteLog.logError(
                KusCurrentCustomerJsonAdapter::class.toString(),
                "Expected Document type is: current customer. Returned Document type is: " + currentCustomerModel?.type
            )
            KusLog.kusLogError(
                "Error in conversion of Model object. Expected Document type is: current customer. Returned Document type is: " +
                    currentCustomerModel?.type
            )
        }
        return currentCustomer
    }
}
