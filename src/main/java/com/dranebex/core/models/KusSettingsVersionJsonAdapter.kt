/*
 * Reads and writes KusSettingsVersion as a JSON object whose only known key is settingsVersion,
 * using a nullable String adapter, so null is accepted on read and written back as JSON null.
 */
package com.dranebex.core.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class KusSettingsVersionJsonAdapter(moshi: Moshi) : JsonAdapter<KusSettingsVersion>() {

    private val options: JsonReader.Options = JsonReader.Options.of("settingsVersion")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "settingsVersion")

    override fun toString(): String =
        buildString(40) { append("GeneratedJsonAdapter(").append("KusSettingsVersion").append(')') }

    override fun fromJson(reader: JsonReader): KusSettingsVersion {
        reader.beginObject()
        // Stays null if the key never appears, which gives the same object as an explicit null.
        var settingsVersion: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unrecognised keys and their values are skipped rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
                // If the key repeats, each read overwrites the last, so the final value wins.
                0 -> settingsVersion = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return KusSettingsVersion(settingsVersion)
    }

    override fun toJson(writer: JsonWriter, version: KusSettingsVersion?) {
        // Rejects a null object; the settingsVersion field itself may still be null.
        if (version == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("settingsVersion")
        nullableStringAdapter.toJson(writer, version.settingsVersion)
        writer.endObject()
    }
}
