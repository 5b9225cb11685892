/*
 * Reads and writes KusLastMessage as an object with "type" and "data" keys, neither of which is
 * required or null-checked. One nullable String adapter handles both properties.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class KusLastMessageJsonAdapter(
  moshi: Moshi
) : JsonAdapter<KusLastMessage>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "data")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "type")

  /**
   * 36 = 21 for "GeneratedJsonAdapter(" + 14 for the class name + 1 for ")".
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("KusLastMessage").append(')') }

  override fun fromJson(reader: JsonReader): KusLastMessage {
    // Stays at the constructor default unless "type" is present in the JSON
    var type: String? = "message"
    var data: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null sets type to null and does not keep "message".
          type = nullableStringAdapter.fromJson(reader)
        }
        1 -> {
          // When the "data" key is absent, data stays null.
          data = nullableStringAdapter.fromJson(reader)
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return KusLastMessage(
        type = type,
        data = data
    )
  }

  /**
   * Both names are always written, and whether a null value shows up in the output depends on the
   * writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: KusLastMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.name("data")
    nullableStringAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
