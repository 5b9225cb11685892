/*
 * Reads and writes KusSentryConfig as a JSON object whose only known key is android, using a
 * nullable String adapter so that null passes through in both directions.
 */
package com.dranebex.core.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class KusSentryConfigJsonAdapter(moshi: Moshi) : JsonAdapter<KusSentryConfig>() {

    private val options: JsonReader.Options = JsonReader.Options.of("android")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "android")

    override fun toString(): String =
        buildString(37) { append("GeneratedJsonAdapter(").append("KusSentryConfig").append(')') }

    override fun fromJson(reader: JsonReader): KusSentryConfig {
        reader.beginObject()
        // Stays null when the key is absent, so a missing key and an explicit null give the same
        // result.
        var android: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Any other key is skipped together with its value.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> android = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return KusSentryConfig(android)
    }

    override fun toJson(writer: JsonWriter, config: KusSentryConfig?) {
        // Only the config object itself must be non-null; its android field may still be written
        // as JSON null.
        if (config == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("android")
        nullableStringAdapter.toJson(writer, config.android)
        writer.endObject()
    }
}
