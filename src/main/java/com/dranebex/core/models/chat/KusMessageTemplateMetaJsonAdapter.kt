/*
 * Reads and writes KusMessageTemplateMeta as a JSON object with one required key, template, and
 * skips unknown keys. Decoding and encoding of the template itself go to whatever adapter the
 * given Moshi instance returns for KusMessageTemplate. A template given as JSON null throws one
 * error; a missing template key throws a different one.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class KusMessageTemplateMetaJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusMessageTemplateMeta>() {
    private val options: JsonReader.Options = JsonReader.Options.of("template")
    /**
     * Resolved when this adapter is built, so the Moshi instance must already be able to handle
     * the sealed KusMessageTemplate type.
     */
    private val kusMessageTemplateAdapter: JsonAdapter<KusMessageTemplate> =
            moshi.adapter(KusMessageTemplate::class.java, emptySet(), "template")

    override fun toString(): String = buildString(44) {
                append("GeneratedJsonAdapter(").append("KusMessageTemplateMeta").append(')')
            }

    override fun fromJson(reader: JsonReader): KusMessageTemplateMeta {
        var template: KusMessageTemplate? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // If the key repeats, the last template read wins.
                    template = kusMessageTemplateAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("template", "template", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return KusMessageTemplateMeta(
            template = template ?: throw Util.missingProperty("template", "template", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: KusMessageTemplateMeta?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("template")
        kusMessageTemplateAdapter.toJson(writer, value_.template)
        writer.endObject()
    }
}
