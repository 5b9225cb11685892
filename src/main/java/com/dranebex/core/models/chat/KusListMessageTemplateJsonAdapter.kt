/*
 * Converts KusListMessageTemplate to and from a JSON object with the keys "body" and "actions"
 * using Moshi. At construction it gets a String adapter and a List<KusKObjectAction> adapter from
 * the given Moshi. fromJson reads the fields in any order into locals and skips unknown keys. It
 * builds the template only after both fields are seen. toJson writes body, then actions.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class KusListMessageTemplateJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusListMessageTemplate>() {
  /**
   * The position of each name here (body=0, actions=1) is what selectName returns and what the
   * when branches match on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("body", "actions")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "body")

  private val listOfKusKObjectActionAdapter: JsonAdapter<List<KusKObjectAction>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, KusKObjectAction::class.java),
      emptySet(), "actions")

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("KusListMessageTemplate").append(')') }

  override fun fromJson(reader: JsonReader): KusListMessageTemplate {
    var body: String? = null
    var actions: List<KusKObjectAction>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If a key appears twice, the later value overwrites the earlier one.
        0 -> body = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body", "body",
            reader)
        1 -> actions = listOfKusKObjectActionAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "actions", "actions", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key missing from the object fails here with missingProperty. An explicit JSON null was
    // already rejected in the loop with unexpectedNull.
    return KusListMessageTemplate(
        body = body ?: throw Util.missingProperty("body", "body", reader),
        actions = actions ?: throw Util.missingProperty("actions", "actions", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: KusListMessageTemplate?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("body")
    stringAdapter.toJson(writer, value_.body)
    writer.name("actions")
    listOfKusKObjectActionAdapter.toJson(writer, value_.actions)
    writer.endObject()
  }
}
