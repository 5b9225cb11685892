/*
 * Converts KusCurrentCustomer objects to and from JSON objects through Moshi. Construction asks
 * Moshi once for one delegate adapter per value type, and each delegate is reused by every field
 * of that type. fromJson resolves each key to an index in a fixed name table, lets the matching
 * delegate read the value, and builds the customer only after the closing brace. toJson writes the
 * same eighteen keys in table order.
 */
package com.dranebex.core.models.chat

import com.dranebex.core.adapters.moshi.KusOptionalDate
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

internal class KusCurrentCustomerJsonAdapter(moshi: Moshi) : JsonAdapter<KusCurrentCustomer>() {

    @Volatile
    private var constructorRef: Constructor<KusCurrentCustomer>? = null

    /**
     * The position of each name is the index that selectName returns and fromJson switches on, and
     * toJson repeats the same order by hand; inserting a name shifts every later branch, for
     * example "conversationCount" is 12 and "company" is 17.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "rawJson",
        "activityAt",
        "createdAt",
        "lastMessageAt",
        "lastMessageSeenAt",
        "lastMessageSentAt",
        "lastOutboundMsgSentAt",
        "lastSeenAt",
        "signedUpAt",
        "avgSatisfactionRating",
        "avgSatisfactionScore",
        "conversationCount",
        "name",
        "email",
        "phone",
        "sentiment",
        "company"
    )

    /**
     * Shared by id, name, email, phone, sentiment and company; the "id" argument only labels the
     * Moshi lookup and does not tie the adapter to that key.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Requesting Any gives Moshi's untyped handling, so rawJson keeps whatever shape arrived: maps
     * for objects, lists for arrays, doubles for numbers, or strings, booleans and null.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> =
        moshi.adapter(Any::class.java, emptySet(), "rawJson")

    /**
     * The KusOptionalDate qualifier makes Moshi pick the Long adapter registered for that
     * annotation, and the boxed Long leaves room for null; all eight date keys use this one
     * instance.
     */
    private val nullableLongAtKusOptionalDateAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, setOf(KusOptionalDate()), "activityAt")

    /**
     * Boxed Double, so JSON null reads as null; both satisfaction keys share it.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "avgSatisfactionRating")

    private val nullableKusConversationCountAdapter: JsonAdapter<KusConversationCount?> =
        moshi.adapter(KusConversationCount::class.java, emptySet(), "conversationCount")

    /**
     * Every local starts at null and stays null when its key is absent, so no key is required; a
     * key seen twice keeps its last value because each branch overwrites.
     */
    override fun fromJson(reader: JsonReader): KusCurrentCustomer {
        var id: String? = null
        var rawJson: Any? = null
        var activityAt: Long? = null
        var createdAt: Long? = null
        var lastMessageAt: Long? = null
        var lastMessageSeenAt: Long? = null
        var lastMessageSentAt: Long? = null
        var lastOutboundMsgSentAt: Long? = null
        var lastSeenAt: Long? = null
        var signedUpAt: Long? = null
        var avgSatisfactionRating: Double? = null
        var avgSatisfactionScore: Double? = null
        var conversationCount: KusConversationCount? = null
        var name: String? = null
        var email: String? = null
        var phone: String? = null
        var sentiment: String? = null
        var company: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = nullableStringAdapter.fromJson(reader)
                1 -> rawJson = nullableAnyAdapter.fromJson(reader)
                2 -> activityAt = nullableLongAtKusOptionalDateAdapter.fromJson(reader)
                3 -> createdAt = nullableLongAtKusOptionalDateAdapter.fromJson(reader)
                4 -> lastMessageAt = nullableLongAtKusOptionalDateAdapter.fromJson(reader)
                5 -> lastMessageSeenAt = nullableLongAtKusOptionalDateAdapter.fromJson(reader)
                6 -> lastMessageSentAt = nullableLongAtKusOptionalDateAdapter.fromJson(reader)
                7 -> lastOutboundMsgSentAt = nullableLongAtKusOptionalDateAdapter.fromJson(reader)
                8 -> lastSeenAt = nullableLongAtKusOptionalDateAdapter.fromJson(reader)
                9 -> signedUpAt = nullableLongAtKusOptionalDateAdapter.fromJson(reader)
                10 -> avgSatisfactionRating = nullableDoubleAdapter.fromJson(reader)
                11 -> avgSatisfactionScore = nullableDoubleAdapter.fromJson(reader)
                12 -> conversationCount = nullableKusConversationCountAdapter.fromJson(reader)
                13 -> name = nullableStringAdapter.fromJson(reader)
                14 -> email = nullableStringAdapter.fromJson(reader)
                15 -> phone = nullableStringAdapter.fromJson(reader)
                16 -> sentiment = nullableStringAdapter.fromJson(reader)
                17 -> company = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName leaves an unmatched name unread, so the name and then its whole
                    // value, nested content included, must be consumed before the loop reaches the
                    // next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Values go straight to the primary constructor with no default mask, so an absent key
        // always arrives as null rather than as any default the class declares.
        return KusCurrentCustomer(
            id,
            rawJson = rawJson,
            activityAt = activityAt,
            createdAt = createdAt,
            lastMessageAt = lastMessageAt,
            lastMessageSeenAt = lastMessageSeenAt,
            lastMessageSentAt = lastMessageSentAt,
            lastOutboundMsgSentAt = lastOutboundMsgSentAt,
            lastSeenAt = lastSeenAt,
            signedUpAt = signedUpAt,
            avgSatisfactionRating = avgSatisfactionRating,
            avgSatisfactionScore = avgSatisfactionScore,
            conversationCount = conversationCount,
            name = name,
            email = email,
            phone = phone,
            company = company,
            sentiment = sentiment,
        )
    }

    /**
     * A null customer ends in an exception instead of JSON null; callers who need null output must
     * wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, customer: KusCurrentCustomer?) {
        if (customer == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in options order; whether a null value shows up in the output depends
        // on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, customer.id)
        writer.name("rawJson")
        nullableAnyAdapter.toJson(writer, customer.rawJson)
        writer.name("activityAt")
        nullableLongAtKusOptionalDateAdapter.toJson(writer, customer.activityAt)
        writer.name("createdAt")
        nullableLongAtKusOptionalDateAdapter.toJson(writer, customer.createdAt)
        writer.name("lastMessageAt")
        nullableLongAtKusOptionalDateAdapter.toJson(writer, customer.lastMessageAt)
        writer.name("lastMessageSeenAt")
        nullableLongAtKusOptionalDateAdapter.toJson(writer, customer.lastMessageSeenAt)
        writer.name("lastMessageSentAt")
        nullableLongAtKusOptionalDateAdapter.toJson(writer, customer.lastMessageSentAt)
        writer.name("lastOutboundMsgSentAt")
        nullableLongAtKusOptionalDateAdapter.toJson(writer, customer.lastOutboundMsgSentAt)
        writer.name("lastSeenAt")
        nullableLongAtKusOptionalDateAdapter.toJson(writer, customer.lastSeenAt)
        writer.name("signedUpAt")
        nullableLongAtKusOptionalDateAdapter.toJson(writer, customer.signedUpAt)
        writer.name("avgSatisfactionRating")
        nullableDoubleAdapter.toJson(writer, customer.avgSatisfactionRating)
        writer.name("avgSatisfactionScore")
        nullableDoubleAdapter.toJson(writer, customer.avgSatisfactionScore)
        writer.name("conversationCount")
        nullableKusConversationCountAdapter.toJson(writer, customer.conversationCount)
        writer.name("name")
        nullableStringAdapter.toJson(writer, customer.name)
        writer.name("email")
        nullableStringAdapter.toJson(writer, customer.email)
        writer.name("phone")
        nullableStringAdapter.toJson(writer, customer.phone)
        writer.name("sentiment")
        nullableStringAdapter.toJson(writer, customer.sentiment)
        writer.name("company")
        nullableStringAdapter.toJson(writer, customer.company)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(KusCurrentCustomer)"
    }
}
