/*
 * Reads and writes KusKbLastDeflectionData as {"articles": [...]}, passing each list element to
 * the adapter Moshi supplies for KusKbLastDeflectionArticleVisitedData. The "articles" key is
 * required and may not be null, and any other key is skipped.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class KusKbLastDeflectionDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<KusKbLastDeflectionData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("articles")

  /**
   * The parameterized List type makes Moshi supply a collection adapter that reads and writes each
   * element with the element type's adapter.
   */
  private val listOfKusKbLastDeflectionArticleVisitedDataAdapter:
      JsonAdapter<List<KusKbLastDeflectionArticleVisitedData>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      KusKbLastDeflectionArticleVisitedData::class.java), emptySet(), "articles")

  /**
   * 45 = 21 for "GeneratedJsonAdapter(" + 23 for the class name + 1 for ")".
   */
  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("KusKbLastDeflectionData").append(')') }

  override fun fromJson(reader: JsonReader): KusKbLastDeflectionData {
    var articles: List<KusKbLastDeflectionArticleVisitedData>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An empty array is accepted and gives an empty list; only a null value is rejected.
          articles = listOfKusKbLastDeflectionArticleVisitedDataAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("articles", "articles", reader)
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Throws when "articles" never appeared in the object.
    return KusKbLastDeflectionData(
        articles = articles ?: throw Util.missingProperty("articles", "articles", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: KusKbLastDeflectionData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("articles")
    listOfKusKbLastDeflectionArticleVisitedDataAdapter.toJson(writer, value_.articles)
    writer.endObject()
  }
}
