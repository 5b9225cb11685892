/*
 * Converts KusIdentityPostBody to and from a JSON object whose only key is externalToken, read and
 * written through Moshi's String adapter. Reading matches each key against a prebuilt Options
 * table and skips unknown keys. It fails if the token is null or absent. Writing refuses a null
 * body.
 */
package com.dranebex.core.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

class KusIdentityPostBodyJsonAdapter(moshi: Moshi) : JsonAdapter<KusIdentityPostBody>() {
    private val options: JsonReader.Options = JsonReader.Options.of("externalToken")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "externalToken")

    override fun fromJson(reader: JsonReader): KusIdentityPostBody {
        var externalToken: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for an unlisted key; a repeated
            // externalToken key overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    externalToken = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("externalToken", "externalToken", reader)
                }
            }
        }
        reader.endObject()
        // If the key never appeared, externalToken is still null here, so both {} and {"other":1}
        // throw missingProperty.
        return KusIdentityPostBody(externalToken ?: throw Util.missingProperty("externalToken", "externalToken", reader))
    }

    override fun toJson(writer: JsonWriter, value: KusIdentityPostBody?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("externalToken")
        stringAdapter.toJson(writer, value.externalToken)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(41) {
            append("GeneratedJsonAdapter(").append("KusIdentityPostBody").append(')')
        }
    }
}
