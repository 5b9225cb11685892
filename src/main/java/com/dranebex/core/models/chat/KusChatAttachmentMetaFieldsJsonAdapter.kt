/*
 * Converts KusChatAttachmentMetaFields to and from JSON with Moshi. The nested upload object is
 * handed to the adapter Moshi supplies for KusChatAttachmentMetaUploadFields. Both properties are
 * required and have no defaults. So fromJson collects them into nullable locals and calls the
 * constructor directly, with no mask and no reflection.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class KusChatAttachmentMetaFieldsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<KusChatAttachmentMetaFields>() {
    private val options: JsonReader.Options = JsonReader.Options.of("provider", "upload")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "provider")

    private val kusChatAttachmentMetaUploadFieldsAdapter:
            JsonAdapter<KusChatAttachmentMetaUploadFields> =
        moshi.adapter(KusChatAttachmentMetaUploadFields::class.java, emptySet(), "upload")

    /**
     * 49 is exactly the length of GeneratedJsonAdapter(KusChatAttachmentMetaFields).
     */
    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(").append("KusChatAttachmentMetaFields").append(')')
    }

    override fun fromJson(reader: JsonReader): KusChatAttachmentMetaFields {
        var provider: String? = null
        var upload: KusChatAttachmentMetaUploadFields? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped, and a repeated key keeps its last value.
            when (reader.selectName(options)) {
                0 -> provider = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("provider", "provider", reader)
                // An upload key whose value is null throws unexpectedNull. This is a different
                // error from missingProperty, which is raised when the key never appears.
                1 -> upload =
                    kusChatAttachmentMetaUploadFieldsAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("upload", "upload", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: an object holding only provider reaches this point with upload still null, so
        // it throws missingProperty for upload.
        return KusChatAttachmentMetaFields(
            provider = provider ?: throw Util.missingProperty("provider", "provider", reader),
            upload = upload ?: throw Util.missingProperty("upload", "upload", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: KusChatAttachmentMetaFields?) {
        // A null value throws rather than being written as JSON null. Both keys are written in the
        // same order as they are read.
        requireNotNull(value) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        writer.name("provider")
        stringAdapter.toJson(writer, value.provider)
        writer.name("upload")
        kusChatAttachmentMetaUploadFieldsAdapter.toJson(writer, value.upload)
        writer.endObject()
    }
}
