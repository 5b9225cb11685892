/*
 * Converts KusIdentifiedCustomer to and from JSON objects with Moshi, handing each field to a
 * String, Any, Boolean or KusDate-qualified Long adapter obtained once at construction. fromJson
 * reads names in any order into locals and records in a bitmask which defaulted parameters it saw.
 * It then builds the object with the plain constructor, or with the reflective defaults
 * constructor cached in constructorRef when some defaulted field was absent. toJson writes all
 * eleven properties in a fixed order.
 */
package com.dranebex.core.models

import com.dranebex.core.adapters.moshi.KusDate
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class KusIdentifiedCustomerJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusIdentifiedCustomer>() {
    /**
     * Positions here match the when branches in fromJson; selectName returns a listed name's
     * index, or -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "rawJson",
            "customerId", "trackingId", "email", "externalId", "verified", "verifiedAt",
            "createdAt", "updatedAt", "token")

    /**
     * Shared by all six String fields: id, customerId, trackingId, email, externalId and token.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableAnyAdapter: JsonAdapter<Any?> =
            moshi.adapter(Any::class.java, emptySet(), "rawJson")

    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "verified")

    /**
     * Requested with the KusDate qualifier, so timestamps use whatever adapter this Moshi instance
     * registers for that annotation, not the plain Long adapter.
     */
    private val longAtKusDateAdapter: JsonAdapter<Long> =
            moshi.adapter(Long::class.javaPrimitiveType, setOf(KusDate()), "verifiedAt")

    @Volatile
    private var constructorRef: Constructor<KusIdentifiedCustomer>? = null

    /**
     * 43 is the exact length of "GeneratedJsonAdapter(KusIdentifiedCustomer)": 21 + 21 + 1
     * characters.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("KusIdentifiedCustomer").append(')')
    }

    override fun fromJson(reader: JsonReader): KusIdentifiedCustomer {
        var id: String? = null
        var rawJson: Any? = null
        var customerId: String? = null
        var trackingId: String? = null
        var email: String? = null
        var externalId: String? = null
        // Starts non-null so the primitive constructor parameter always receives a value; if the
        // field is absent, bit 6 stays set and the constructor's default is used instead.
        var verified: Boolean? = false
        var verifiedAt: Long? = null
        var createdAt: Long? = null
        var updatedAt: Long? = null
        var token: String? = null
        // All bits start set; reading a defaulted field clears its bit (id 0, rawJson 1,
        // trackingId 3, email 4, externalId 5, verified 6), while customerId, token and the
        // timestamps never change it.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    rawJson = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    customerId = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    trackingId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    externalId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    verified = booleanAdapter.fromJson(reader)
                    // An explicit JSON null is rejected at once, while the reader still points at
                    // the offending value.
                    if (verified == null) {
                        throw Util.unexpectedNull("verified", "verified", reader)
                    }
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    // A JSON null fails here, but an absent key is only detected after endObject,
                    // through missingProperty.
                    verifiedAt = longAtKusDateAdapter.fromJson(reader)
                    if (verifiedAt == null) {
                        throw Util.unexpectedNull("verifiedAt", "verifiedAt", reader)
                    }
                }
                8 -> {
                    createdAt = longAtKusDateAdapter.fromJson(reader)
                    if (createdAt == null) {
                        throw Util.unexpectedNull("createdAt", "createdAt", reader)
                    }
                }
                9 -> {
                    updatedAt = longAtKusDateAdapter.fromJson(reader)
                    if (updatedAt == null) {
                        throw Util.unexpectedNull("updatedAt", "updatedAt", reader)
                    }
                }
                10 -> {
                    token = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffff84 means bits 0, 1, 3, 4, 5 and 6 were all cleared. For example, JSON without
        // "email" leaves bit 4 set, giving 0xffffff94, so the else branch runs.
        if (mask0 == 0xffffff84.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return KusIdentifiedCustomer(
                    id = id,
                    rawJson = rawJson,
                    customerId = customerId,
                    trackingId = trackingId,
                    email = email,
                    externalId = externalId,
                    verified = verified!!,
                    verifiedAt = verifiedAt ?: throw Util.missingProperty("verifiedAt",
                            "verifiedAt", reader),
                    createdAt = createdAt ?: throw Util.missingProperty("createdAt",
                            "createdAt", reader),
                    updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt",
                            "updatedAt", reader),
                    token = token
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor, and use argumentKeyMasks to consolidate provided parameter values with defaults
            val localConstructor: Constructor<KusIdentifiedCustomer> = this.constructorRef ?:
                KusIdentifiedCustomer::class.java.getDeclaredConstructor(String::class.java,
                Any::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, Boolean::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    // Storing the lookup lets later reads skip getDeclaredConstructor.
                    this.constructorRef = it }
            // For each set mask bit, the Kotlin defaults constructor ignores the passed value and
            // uses that parameter's default, so placeholders for unread fields never reach the
            // object.
            return localConstructor.newInstance(
                    id,
                    rawJson,
                    customerId,
                    trackingId,
                    email,
                    externalId,
                    verified,
                    verifiedAt ?: throw Util.missingProperty("verifiedAt", "verifiedAt", reader),
                    createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
                    updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt", reader),
                    token,
                    mask0,
                    /* DefaultConstructorMarker */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: KusIdentifiedCustomer?) {
        // Null input is refused; callers that need null output must wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value.id)
        writer.name("rawJson")
        nullableAnyAdapter.toJson(writer, value.rawJson)
        writer.name("customerId")
        nullableStringAdapter.toJson(writer, value.customerId)
        writer.name("trackingId")
        nullableStringAdapter.toJson(writer, value.trackingId)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value.email)
        writer.name("externalId")
        nullableStringAdapter.toJson(writer, value.externalId)
        writer.name("verified")
        booleanAdapter.toJson(writer, value.verified)
        writer.name("verifiedAt")
        longAtKusDateAdapter.toJson(writer, value.verifiedAt)
        writer.name("createdAt")
        longAtKusDateAdapter.toJson(writer, value.createdAt)
        writer.name("updatedAt")
        longAtKusDateAdapter.toJson(writer, value.updatedAt)
        writer.name("token")
        nullableStringAdapter.toJson(writer, value.token)
        writer.endObject()
    }
}
