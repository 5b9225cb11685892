/*
 * Reads and writes KusKeysetToken as a JSON object with Moshi. fromJson matches each name against
 * the options table and reads each string through one shared nullable adapter. It builds the
 * object once the object ends. toJson writes the same three names in the same order.
 */
package com.dranebex.core.network.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class KusKeysetTokenJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusKeysetToken>() {

    /**
     * The order here fixes the index that selectName returns, so it must match the when branches
     * in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("publishKey",
        "subscribeKey",
        "token")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "publishKey")

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("KusKeysetToken").append(')')
    }

    /**
     * A field missing from the JSON, or given as null, stays null. A repeated name keeps its last
     * value.
     */
    override fun fromJson(reader: JsonReader): KusKeysetToken {
        var publishKey: String? = null
        var subscribeKey: String? = null
        var token: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> publishKey = nullableStringAdapter.fromJson(reader)
                1 -> subscribeKey = nullableStringAdapter.fromJson(reader)
                2 -> token = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return KusKeysetToken(
            publishKey = publishKey,
            subscribeKey = subscribeKey,
            token = token
        )
    }

    override fun toJson(writer: JsonWriter, value_: KusKeysetToken?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Whether null fields appear in the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("publishKey")
        nullableStringAdapter.toJson(writer, value_.publishKey)
        writer.name("subscribeKey")
        nullableStringAdapter.toJson(writer, value_.subscribeKey)
        writer.name("token")
        nullableStringAdapter.toJson(writer, value_.token)
        writer.endObject()
    }
}
