/*
 * Maps KusPhone to and from a JSON object with a single "phone" key, using one String adapter
 * taken from the given Moshi instance in both directions. Reading gathers the value into a local
 * and builds the object only after the closing brace, so a half-filled instance is never returned.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class KusPhoneJsonAdapter(
  moshi: Moshi
) : JsonAdapter<KusPhone>() {
  private val options: JsonReader.Options = JsonReader.Options.of("phone")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "phone")

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("KusPhone").append(')') }

  override fun fromJson(reader: JsonReader): KusPhone {
    var phone: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the matched name's index in options, so 0 means "phone". A repeated key
      // overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> {
            phone = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("phone", "phone",
                reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A "phone" set to JSON null has already failed through unexpectedNull; a missing key fails
    // here through missingProperty.
    return KusPhone(
        phone = phone ?: throw Util.missingProperty("phone", "phone", reader)
    )
  }

  override fun toJson(writer: JsonWriter, kusPhone: KusPhone?) {
    if (kusPhone == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("phone")
    stringAdapter.toJson(writer, kusPhone.phone)
    writer.endObject()
  }
}
