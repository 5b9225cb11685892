/*
 * Converts KusConversationDescribeNetworkPostBody to and from a JSON object whose only recognised
 * key is custom. The map itself is delegated to the adapter for Map<String, Any>. Since custom has
 * no default, fromJson needs no bit mask or reflective constructor and calls the constructor
 * directly.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class KusConversationDescribeNetworkPostBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusConversationDescribeNetworkPostBody>() {
    private val options: JsonReader.Options = JsonReader.Options.of("custom")

    private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
                    Any::class.java), setOf(), "custom")

    /**
     * The capacity of 60 is 21 characters of prefix, 38 of class name and one closing parenthesis.
     */
    override fun toString(): String = buildString(60) {
        append("GeneratedJsonAdapter(").append("KusConversationDescribeNetworkPostBody").append(')')
    }

    override fun fromJson(reader: JsonReader): KusConversationDescribeNetworkPostBody {
        var custom: Map<String, Any>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Other keys are skipped. A repeated custom key overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> {
                    custom = mapOfStringAnyAdapter.fromJson(reader)
                    // A JSON null for custom fails here, while an absent key fails at the
                    // constructor call with missingProperty.
                    if (custom == null) {
                        throw Util.unexpectedNull("custom", "custom", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return KusConversationDescribeNetworkPostBody(
                custom = custom ?: throw Util.missingProperty("custom", "custom", reader)
        )
    }

    /**
     * Throws on a null value, so a caller that needs nulls wraps this adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: KusConversationDescribeNetworkPostBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("custom")
        mapOfStringAnyAdapter.toJson(writer, value_.custom)
        writer.endObject()
    }
}
