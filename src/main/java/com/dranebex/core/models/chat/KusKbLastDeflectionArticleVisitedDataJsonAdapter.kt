/*
 * Reads and writes KusKbLastDeflectionArticleVisitedData as a JSON object with six required keys.
 * fromJson fills one nullable local per key in any order, skips unknown keys and builds the object
 * only after the closing brace. toJson always emits all six keys in the order the properties are
 * declared.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class KusKbLastDeflectionArticleVisitedDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<KusKbLastDeflectionArticleVisitedData>() {
  /**
   * Each position maps to a selectName result from 0 to 5 in the when below, so a reorder here
   * must be matched there.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("visited", "id", "version", "lang",
      "title", "url")

  /**
   * Reads "visited" as an int, so a value that is not an int fails inside this adapter's read.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "visited")

  /**
   * Shared by all five String properties; "id" is only the first one it was requested for.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * 59 = 21 characters for "GeneratedJsonAdapter(" + 37 for the class name + 1 for ")".
   */
  override fun toString(): String = buildString(59) {
      append("GeneratedJsonAdapter(").append("KusKbLastDeflectionArticleVisitedData").append(')') }

  override fun fromJson(reader: JsonReader): KusKbLastDeflectionArticleVisitedData {
    var visited: Int? = null
    var id: String? = null
    var version: String? = null
    var lang: String? = null
    var title: String? = null
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // For example, {"visited": null} throws here, while leaving "visited" out throws only at
          // construction below.
          visited = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("visited", "visited",
              reader)
        }
        1 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        2 -> {
          version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version",
              reader)
        }
        3 -> {
          lang = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lang", "lang",
              reader)
        }
        4 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
        }
        5 -> {
          url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        }
        -1 -> {
          // Unknown names are not consumed by selectName, so both skips are needed.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If only "id" and "url" arrive, this throws on the first missing property, "visited".
    return KusKbLastDeflectionArticleVisitedData(
        visited = visited ?: throw Util.missingProperty("visited", "visited", reader),
        id = id ?: throw Util.missingProperty("id", "id", reader),
        version = version ?: throw Util.missingProperty("version", "version", reader),
        lang = lang ?: throw Util.missingProperty("lang", "lang", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        url = url ?: throw Util.missingProperty("url", "url", reader)
    )
  }

  /**
   * A null value throws, so callers with a nullable value must wrap this adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: KusKbLastDeflectionArticleVisitedData?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("visited")
    intAdapter.toJson(writer, value_.visited)
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.name("lang")
    stringAdapter.toJson(writer, value_.lang)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.endObject()
  }
}
