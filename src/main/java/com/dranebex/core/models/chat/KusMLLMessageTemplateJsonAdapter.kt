/*
 * Converts KusMLLMessageTemplate to and from a JSON object with the keys "body" and "actions"
 * using Moshi. The body goes through a String adapter. The actions object goes through whatever
 * adapter the given Moshi supplies for KusMLLTree. fromJson accepts the keys in any order and
 * skips unknown ones. toJson writes body first, then actions.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class KusMLLMessageTemplateJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusMLLMessageTemplate>() {
  private val options: JsonReader.Options = JsonReader.Options.of("body", "actions")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "body")

  /**
   * The whole nested actions object is handed to this adapter, so its shape is decided by the
   * KusMLLTree mapping and not by this class.
   */
  private val kusMLLTreeAdapter: JsonAdapter<KusMLLTree> = moshi.adapter(KusMLLTree::class.java,
      emptySet(), "actions")

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("KusMLLMessageTemplate").append(')') }

  override fun fromJson(reader: JsonReader): KusMLLMessageTemplate {
    var body: String? = null
    var actions: KusMLLTree? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> body = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body", "body",
            reader)
        // A JSON null for actions throws right away, and a repeated key keeps the last value.
        1 -> actions = kusMLLTreeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("actions",
            "actions", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key absent from the object fails here with missingProperty, which is separate from the
    // unexpectedNull raised for an explicit null.
    return KusMLLMessageTemplate(
        body = body ?: throw Util.missingProperty("body", "body", reader),
        actions = actions ?: throw Util.missingProperty("actions", "actions", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: KusMLLMessageTemplate?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("body")
    stringAdapter.toJson(writer, value_.body)
    writer.name("actions")
    kusMLLTreeAdapter.toJson(writer, value_.actions)
    writer.endObject()
  }
}
