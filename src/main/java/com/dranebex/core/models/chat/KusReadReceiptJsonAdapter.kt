/*
 * Maps KusReadReceipt to and from JSON with a single "eventType" key and applies the default
 * "read" when the key is missing. A supplied value goes straight to the primary constructor. An
 * absent one goes through the reflective default-arguments constructor kept in constructorRef,
 * with mask0 telling it which parameter to default.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class KusReadReceiptJsonAdapter(
  moshi: Moshi
) : JsonAdapter<KusReadReceipt>() {
  private val options: JsonReader.Options = JsonReader.Options.of("eventType")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "eventType")

  @Volatile
  private var constructorRef: Constructor<KusReadReceipt>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("KusReadReceipt").append(')') }

  override fun fromJson(reader: JsonReader): KusReadReceipt {
    // This stays null when the key is absent. That null is passed to the reflective constructor,
    // which substitutes "read" because bit 0 of mask0 is still set.
    var eventType: String? = null
    reader.beginObject()
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          eventType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventType",
              "eventType", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"eventType":"delivered"} gives mask0 = -2 and a direct constructor call, while {}
    // keeps -1, so the result has eventType "read".
    if (mask0 == 0xfffffffe.toInt()) {
      return KusReadReceipt(
          eventType = eventType as String
      )
    } else {
      val localConstructor: Constructor<KusReadReceipt> = this.constructorRef ?:
          KusReadReceipt::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          eventType,
          mask0,
          null
      )
    }
  }

  /**
   * eventType is always written, even when it holds the default, so every output contains the key.
   */
  override fun toJson(writer: JsonWriter, kusReadReceipt: KusReadReceipt?) {
    if (kusReadReceipt == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("eventType")
    stringAdapter.toJson(writer, kusReadReceipt.eventType)
    writer.endObject()
  }
}
