/*
 * Converts KusPubnubAuth to and from a JSON object with the keys ttl, sharedKeyset and orgKeysets,
 * handing each field to a Moshi adapter that is resolved once in the constructor. Reading collects
 * the fields in any order into nullable locals and builds the object only after the whole JSON
 * object has been consumed. Writing always emits all three keys in a fixed order. Both directions
 * reject nulls instead of passing them through.
 */
package com.dranebex.core.network.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * ```
 * // KusPubnubAuth for JSON
 * class KusPubnubAuth(
 *   val ttl: Double,
 *   var sharedKeyset: KusKeysetToken,
 *   var orgKeysets: List<KusKeysetToken>
 * )
 * ```
 */
class KusPubnubAuthJsonAdapter(
  moshi: Moshi
) : JsonAdapter<KusPubnubAuth>() {
  /**
   * selectName returns the index of the matched key in this list, so the order here must match the
   * when branches 0, 1 and 2 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ttl", "sharedKeyset",
      "orgKeysets")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "ttl")

  private val kusKeysetTokenAdapter: JsonAdapter<KusKeysetToken> =
      moshi.adapter(KusKeysetToken::class.java, emptySet(), "sharedKeyset")

  /**
   * Built from a parameterized List<KusKeysetToken> type, so Moshi supplies its collection adapter
   * for that element type.
   */
  private val listOfKusKeysetTokenAdapter: JsonAdapter<List<KusKeysetToken>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, KusKeysetToken::class.java),
        emptySet(), "orgKeysets")

  override fun toString(): String = "GeneratedJsonAdapter(KusPubnubAuth)"

  override fun fromJson(reader: JsonReader): KusPubnubAuth {
    var ttl: Double? = null
    var sharedKeyset: KusKeysetToken? = null
    var orgKeysets: List<KusKeysetToken>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws here, while an absent key leaves the local null until the
        // missing-property check after endObject. If a key repeats, the last value wins.
        0 -> ttl = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ttl", "ttl", reader)
        1 -> sharedKeyset = kusKeysetTokenAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("sharedKeyset",
                "sharedKeyset", reader)
        2 -> orgKeysets = listOfKusKeysetTokenAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("orgKeysets",
                "orgKeysets", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue also skips nested objects and arrays, so unknown keys of any shape are
          // tolerated.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All three keys are required. The first absent one, checked in the order ttl, sharedKeyset,
    // orgKeysets, raises missingProperty.
    return KusPubnubAuth(
        ttl = ttl ?: throw Util.missingProperty("ttl", "ttl", reader),
        sharedKeyset = sharedKeyset ?: throw Util.missingProperty("sharedKeyset",
            "sharedKeyset", reader),
        orgKeysets = orgKeysets ?: throw Util.missingProperty("orgKeysets", "orgKeysets",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: KusPubnubAuth?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Always writes all three fields, in the same order as the options list.
    writer.beginObject()
    writer.name("ttl")
    doubleAdapter.toJson(writer, value_.ttl)
    writer.name("sharedKeyset")
    kusKeysetTokenAdapter.toJson(writer, value_.sharedKeyset)
    writer.name("orgKeysets")
    listOfKusKeysetTokenAdapter.toJson(writer, value_.orgKeysets)
    writer.endObject()
  }
}
