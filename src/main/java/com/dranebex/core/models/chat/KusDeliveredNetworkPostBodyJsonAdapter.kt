/*
 * Converts KusDeliveredNetworkPostBody to and from a JSON object with a single "delivered"
 * boolean. While reading, a bitmask records whether that key appeared. If it did, the data class
 * constructor is called directly; if not, a reflected defaults constructor is used so the Kotlin
 * default value applies.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class KusDeliveredNetworkPostBodyJsonAdapter(
  moshi: Moshi
) : JsonAdapter<KusDeliveredNetworkPostBody>() {
  private val options: JsonReader.Options = JsonReader.Options.of("delivered")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "delivered")

  @Volatile
  private var constructorRef: Constructor<KusDeliveredNetworkPostBody>? = null

  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("KusDeliveredNetworkPostBody").append(')') }

  override fun fromJson(reader: JsonReader): KusDeliveredNetworkPostBody {
    var delivered: Boolean? = false
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // delivered
          delivered = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("delivered",
              "delivered", reader)
          // Clearing bit 0 marks delivered as supplied, turning -1 into -2; an explicit JSON null
          // has already thrown above.
          mask0 = mask0 and (1.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -2 means every defaulted parameter was read, so no default needs filling in.
    if (mask0 == -2) {
      return KusDeliveredNetworkPostBody(
        delivered = delivered!!
      )
    }
    // The synthetic constructor takes the value, the mask and a marker; it is looked up once and
    // then cached in the volatile field.
    val localConstructor: Constructor<KusDeliveredNetworkPostBody> = this.constructorRef ?:
        KusDeliveredNetworkPostBody::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // With bit 0 still set, the false passed here is ignored and the declared default is used.
    return localConstructor.newInstance(
        delivered,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: KusDeliveredNetworkPostBody?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("delivered")
    booleanAdapter.toJson(writer, value.delivered)
    writer.endObject()
  }
}
