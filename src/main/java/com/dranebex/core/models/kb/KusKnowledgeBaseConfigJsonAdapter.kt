/*
 * Converts KusKnowledgeBaseConfig to and from a JSON object with one optional key, domain. The
 * nested value is handed to the adapter Moshi supplies for KusExternalDomain. Other keys are
 * skipped on read.
 */
package com.dranebex.core.models.kb

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * GeneratedJsonAdapter for [KusKnowledgeBaseConfig].
 */
class KusKnowledgeBaseConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<KusKnowledgeBaseConfig>() {
    private val options = JsonReader.Options.of("domain")

    private val nullableKusExternalDomainAdapter: JsonAdapter<KusExternalDomain?> = moshi.adapter(KusExternalDomain::class.java, emptySet(), "domain")

    override fun fromJson(reader: JsonReader): KusKnowledgeBaseConfig {
        var domain: KusExternalDomain? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Since domain is nullable and has no default, no mask or reflection is needed: a
            // missing or null domain simply stays null, so even {} parses.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> domain = nullableKusExternalDomainAdapter.fromJson(reader)
            }
        }
        reader.endObject()

        // The domain keeps whatever the loop last read, so a repeated key keeps its last value.
        return KusKnowledgeBaseConfig(domain)
    }

    override fun toJson(
        writer: JsonWriter,
        value: KusKnowledgeBaseConfig?,
    ) {
        // A null config throws; callers that need to write null wrap this adapter with nullSafe().
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("domain")
        nullableKusExternalDomainAdapter.toJson(writer, value.domain)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(KusKnowledgeBaseConfig)"
}
