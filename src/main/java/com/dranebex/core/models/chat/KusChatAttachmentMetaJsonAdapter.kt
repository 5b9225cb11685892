/*
 * Converts KusChatAttachmentMeta to and from a JSON object with one required key, meta, and hands
 * that value to the Moshi adapter for KusChatAttachmentMetaFields. Reading scans every key, keeps
 * meta and skips the rest, and writing emits only meta.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * [JsonAdapter] for [KusChatAttachmentMeta]
 *
 * @property options [JsonReader.Options] description
 * @property kusChatAttachmentMetaFieldsAdapter [JsonAdapter]<[KusChatAttachmentMetaFields]> description
 * @constructor
 */
class KusChatAttachmentMetaJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusChatAttachmentMeta>() {
  private val options: JsonReader.Options = JsonReader.Options.of("meta")
  private val kusChatAttachmentMetaFieldsAdapter: JsonAdapter<KusChatAttachmentMetaFields> =
      moshi.adapter(KusChatAttachmentMetaFields::class.java, emptySet(), "meta")

  /**
   * The capacity of 43 is the exact length of the result: 21 characters of prefix, 21 of type name
   * and one closing parenthesis.
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("KusChatAttachmentMeta").append(')')
  }

  /**
   * From json
   *
   * @param reader [JsonReader] description
   * @return [KusChatAttachmentMeta] description
   */
  override fun fromJson(reader: JsonReader): KusChatAttachmentMeta {
    var meta: KusChatAttachmentMetaFields? = null
    reader.beginObject()
    while(reader.hasNext()) {
      when(reader.selectName(options)) {
        // A JSON null here fails at once, and if meta appears twice the later value wins.
        0 -> meta = kusChatAttachmentMetaFieldsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("meta", "meta", reader)
        else -> {
          // Any other key is skipped, name then value, so the reader stays on the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing meta is detected only after the whole object has been read.
    return KusChatAttachmentMeta(
        meta = meta ?: throw Util.missingProperty("meta", "meta", reader)
    )
  }

  /**
   * To json
   *
   * @param writer [JsonWriter] description
   * @param value [KusChatAttachmentMeta]? description
   */
  override fun toJson(writer: JsonWriter, value: KusChatAttachmentMeta?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("meta")
    kusChatAttachmentMetaFieldsAdapter.toJson(writer, value.meta)
    writer.endObject()
  }
}
