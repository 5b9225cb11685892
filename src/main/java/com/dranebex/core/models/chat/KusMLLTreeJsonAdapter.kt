/*
 * Converts KusMLLTree to and from a JSON object with one key, "tree", whose value is handed to
 * Moshi's KusMLLChild adapter. fromJson skips unknown keys. It fails with unexpectedNull for a
 * JSON null tree, or with missingProperty when the key is absent. toJson rejects a null value and
 * writes the single field.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class KusMLLTreeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusMLLTree>() {
  private val options: JsonReader.Options = JsonReader.Options.of("tree")

  private val kusMLLChildAdapter: JsonAdapter<KusMLLChild> = moshi.adapter(KusMLLChild::class.java,
      emptySet(), "tree")

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("KusMLLTree").append(')') }

  override fun fromJson(reader: JsonReader): KusMLLTree {
    var tree: KusMLLChild? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated "tree" key keeps the last value read.
        0 -> tree = kusMLLChildAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tree", "tree",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return KusMLLTree(
        tree = tree ?: throw Util.missingProperty("tree", "tree", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: KusMLLTree?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tree")
    kusMLLChildAdapter.toJson(writer, value_.tree)
    writer.endObject()
  }
}
