/*
 * Maps KusQuickReplyMessageTemplate to and from a JSON object holding "body" and "actions".
 * Reading accepts the two keys in any order, skips unknown ones, and builds the template only once
 * both are known. Writing emits body first, then actions. The Moshi instance passed in supplies
 * both child adapters.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class KusQuickReplyMessageTemplateJsonAdapter(
  moshi: Moshi
) : JsonAdapter<KusQuickReplyMessageTemplate>() {
  private val options: JsonReader.Options = JsonReader.Options.of("body", "actions")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "body")

  /**
   * The adapter is requested for the parameterized List<KusMessageAction> type, so Moshi knows the
   * element type despite erasure and parses each entry as a KusMessageAction.
   */
  private val listOfKusMessageActionAdapter:
      JsonAdapter<List<com.dranebex.core.models.chat.KusMessageAction>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      com.dranebex.core.models.chat.KusMessageAction::class.java), emptySet(), "actions")

  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("KusQuickReplyMessageTemplate").append(')') }

  override fun fromJson(reader: JsonReader): KusQuickReplyMessageTemplate {
    var body: String? = null
    var actions: List<com.dranebex.core.models.chat.KusMessageAction>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Indices follow the order in options: 0 is "body" and 1 is "actions".
      when (reader.selectName(options)) {
        0 -> {
            body = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body", "body",
                reader)
        }
        1 -> {
            actions = listOfKusMessageActionAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("actions", "actions", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both fields are required. An absent key throws missingProperty here, and an explicit null
    // was already rejected by unexpectedNull.
    return KusQuickReplyMessageTemplate(
        body = body ?: throw Util.missingProperty("body", "body", reader),
        actions = actions ?: throw Util.missingProperty("actions", "actions", reader)
    )
  }

  /**
   * Only body and actions are written; the templateType set by the base class is not emitted, and
   * a null template throws.
   */
  override fun toJson(writer: JsonWriter, kusQuickReplyMessageTemplate: KusQuickReplyMessageTemplate?) {
    if (kusQuickReplyMessageTemplate == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to " +
          "write nullable values.")
    }
    writer.beginObject()
    writer.name("body")
    stringAdapter.toJson(writer, kusQuickReplyMessageTemplate.body)
    writer.name("actions")
    listOfKusMessageActionAdapter.toJson(writer, kusQuickReplyMessageTemplate.actions)
    writer.endObject()
  }
}
