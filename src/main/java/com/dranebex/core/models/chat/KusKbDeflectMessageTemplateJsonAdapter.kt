/*
 * Converts KusKbDeflectMessageTemplate to and from a JSON object with "body", "actions" and
 * "followupText" keys, using Moshi. fromJson stores each key in its own nullable local and builds
 * the object only after the closing brace, so key order in the input does not matter. The child
 * adapters are fetched once from Moshi at construction, and both directions reuse them.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class KusKbDeflectMessageTemplateJsonAdapter(
  moshi: Moshi
) : JsonAdapter<KusKbDeflectMessageTemplate>() {
  @Volatile
  private var constructorRef: Constructor<KusKbDeflectMessageTemplate>? = null

  /**
   * The position of each name is the index selectName returns below: 0 is body, 1 is actions, 2 is
   * followupText.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("body", "actions", "followupText")

  /**
   * One adapter serves both String properties; "body" is only the first property it was requested
   * for.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(
      String::class.java, emptySet(), "body")

  private val listOfKusMessageActionAdapter: JsonAdapter<List<KusMessageAction>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, KusMessageAction::class.java),
      emptySet(), "actions")

  /**
   * The capacity of 49 is exactly 21 characters for "GeneratedJsonAdapter(", 27 for the class name
   * and 1 for ")".
   */
  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("KusKbDeflectMessageTemplate").append(')') }

  override fun fromJson(reader: JsonReader): KusKbDeflectMessageTemplate {
    var body: String? = null
    var actions: List<KusMessageAction>? = null
    var followupText: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null is rejected here, while a repeated key simply overwrites the
          // earlier value.
          body = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body", "body",
              reader)
        }
        1 -> {
          actions = listOfKusMessageActionAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "actions", "actions", reader)
        }
        2 -> {
          followupText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("followupText",
              "followupText", reader)
        }
        -1 -> {
          // selectName returns -1 without consuming an unknown name, so the name and its value
          // must both be skipped to stay aligned.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any required key that never appeared throws here, after the whole object has been read.
    return KusKbDeflectMessageTemplate(
        body = body ?: throw Util.missingProperty("body", "body", reader),
        actions = actions ?: throw Util.missingProperty("actions", "actions", reader),
        followupText = followupText ?: throw Util.missingProperty("followupText", "followupText",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: KusKbDeflectMessageTemplate?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("body")
    stringAdapter.toJson(writer, value_.body)
    writer.name("actions")
    listOfKusMessageActionAdapter.toJson(writer, value_.actions)
    writer.name("followupText")
    stringAdapter.toJson(writer, value_.followupText)
    writer.endObject()
  }
}
