/*
 * Converts KusChatAttachmentNetworkPostBody to and from a JSON object with three required keys:
 * name, contentLength and contentType. fromJson reads keys in any order into nullable locals and
 * skips unrecognised ones. It checks that each key was present only after the object closes, then
 * builds the body. toJson writes the three keys in declaration order. One string adapter serves
 * both name and contentType, and an Int adapter handles contentLength.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * [JsonAdapter] for [KusChatAttachmentNetworkPostBody]
 *
 * @property options [JsonReader.Options] description
 * @property stringAdapter [JsonAdapter]<[String]> description
 * @property intAdapter [JsonAdapter]<[Int]> description
 * @constructor
 */
class KusChatAttachmentNetworkPostBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusChatAttachmentNetworkPostBody>() {
  /**
   * Option indexes 0, 1 and 2 map to name, contentLength and contentType in the when below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "contentLength", "contentType")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")
  /**
   * In Kotlin, Int::class.java resolves to the primitive int class.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "contentLength")

  /**
   * The capacity of 54 is 21 prefix characters, 32 for the type name and one parenthesis.
   */
  override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("KusChatAttachmentNetworkPostBody").append(')')
  }

  /**
   * From json
   *
   * @param reader [JsonReader] description
   * @return [KusChatAttachmentNetworkPostBody] description
   */
  override fun fromJson(reader: JsonReader): KusChatAttachmentNetworkPostBody {
    var name: String? = null
    var contentLength: Int? = null
    var contentType: String? = null
    reader.beginObject()
    while(reader.hasNext()) {
      when(reader.selectName(options)) {
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        // A JSON null for contentLength is rejected in the same way as for the string fields.
        1 -> contentLength = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "contentLength", "contentLength", reader)
        2 -> contentType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "contentType", "contentType", reader)
        else -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absence is checked in the order name, contentLength, contentType, so only the first missing
    // key is reported.
    return KusChatAttachmentNetworkPostBody(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        contentLength = contentLength ?: throw Util.missingProperty("contentLength",
            "contentLength", reader),
        contentType = contentType ?: throw Util.missingProperty("contentType", "contentType",
            reader)
    )
  }

  /**
   * To json
   *
   * @param writer [JsonWriter] description
   * @param value [KusChatAttachmentNetworkPostBody]? description
   */
  override fun toJson(writer: JsonWriter, value: KusChatAttachmentNetworkPostBody?) {
    // Null values are refused here, and writing a nullable value needs the nullSafe wrapper named
    // in the message.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("contentLength")
    intAdapter.toJson(writer, value.contentLength)
    writer.name("contentType")
    stringAdapter.toJson(writer, value.contentType)
    writer.endObject()
  }
}
