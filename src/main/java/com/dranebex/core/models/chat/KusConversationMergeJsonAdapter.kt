/*
 * Converts KusConversationMerge to and from a JSON object whose single key "data" holds a
 * KusConversationMergeData, handing that value to an adapter taken from the Moshi instance at
 * construction. Reading requires "data" to be present and non-null, and writing always emits it.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class KusConversationMergeJsonAdapter(moshi: Moshi) : JsonAdapter<KusConversationMerge>() {
  /**
   * Option index 0 matches "data", and selectName returns -1 for any other key, so unknown keys
   * are skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data")

  private val kusConversationMergeDataAdapter: JsonAdapter<KusConversationMergeData> =
      moshi.adapter(KusConversationMergeData::class.java, emptySet(), "data")

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("KusConversationMerge").append(')') }

  public override fun fromJson(reader: JsonReader): KusConversationMerge {
    var data_: KusConversationMergeData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      @Suppress("LiftReturnOrAssignment")
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for "data" fails here at once, while an absent key fails only after
          // endObject. If the key repeats, the last value wins.
          data_ = kusConversationMergeDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return KusConversationMerge(
        data = data_ ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: KusConversationMerge?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    kusConversationMergeDataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
