/*
 * Converts KusChatAttachmentMetaUploadFields to and from a JSON object with two required keys, url
 * and fields. fromJson walks the object's keys, sends url to a string adapter and fields to a
 * Moshi adapter for a string-to-string map, and builds the value once the object closes. toJson
 * writes both keys in a fixed order through the same two adapters.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * [JsonAdapter] for [KusChatAttachmentMetaUploadFields]
 *
 * @property options [JsonReader.Options] description
 * @property stringAdapter [JsonAdapter]<[String]> description
 * @property mapOfStringStringAdapter [JsonAdapter]<[Map]<[String], [String]>> description
 * @constructor
 */
class KusChatAttachmentMetaUploadFieldsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusChatAttachmentMetaUploadFields>() {
  /**
   * The positions here decide the when branches in fromJson: 0 is url and 1 is fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("url", "fields")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "url")
  /**
   * The map type is built at runtime because a plain class literal cannot carry type arguments.
   */
  private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
      moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java,
      String::class.java), emptySet(), "fields")

  /**
   * The capacity of 55 is 21 prefix characters, 33 for the type name and one parenthesis.
   */
  override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("KusChatAttachmentMetaUploadFields").append(')')
  }

  /**
   * From json
   *
   * @param reader [JsonReader] description
   * @return [KusChatAttachmentMetaUploadFields] description
   */
  override fun fromJson(reader: JsonReader): KusChatAttachmentMetaUploadFields {
    var url: String? = null
    var fields: Map<String, String>? = null
    reader.beginObject()
    while(reader.hasNext()) {
      when(reader.selectName(options)) {
        // An explicit null value is rejected on the spot rather than reported as missing.
        0 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        1 -> fields = mapOfStringStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fields",
            "fields", reader)
        else -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Keys may come in any order, and each absent one throws here, with url checked before fields.
    return KusChatAttachmentMetaUploadFields(
        url = url ?: throw Util.missingProperty("url", "url", reader),
        fields = fields ?: throw Util.missingProperty("fields", "fields", reader)
    )
  }

  /**
   * To json
   *
   * @param writer [JsonWriter] description
   * @param value [KusChatAttachmentMetaUploadFields]? description
   */
  override fun toJson(writer: JsonWriter, value: KusChatAttachmentMetaUploadFields?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    stringAdapter.toJson(writer, value.url)
    writer.name("fields")
    mapOfStringStringAdapter.toJson(writer, value.fields)
    writer.endObject()
  }
}
