/*
 * Maps KusReadNetworkPostBody to and from JSON and keeps the Kotlin default for read when the key
 * is absent. fromJson records in mask0 which parameters were supplied. If every parameter was
 * supplied it calls the plain constructor; otherwise it calls Kotlin's default-arguments
 * constructor, found by reflection and cached in constructorRef.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class KusReadNetworkPostBodyJsonAdapter(
  moshi: Moshi
) : JsonAdapter<KusReadNetworkPostBody>() {
  private val options: JsonReader.Options = JsonReader.Options.of("read")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "read")

  @Volatile
  private var constructorRef: Constructor<KusReadNetworkPostBody>? = null

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("KusReadNetworkPostBody").append(')') }

  override fun fromJson(reader: JsonReader): KusReadNetworkPostBody {
    // false is only a placeholder. When "read" is absent its bit stays set, and the constructor
    // uses the default true instead of this value.
    var read: Boolean? = false
    reader.beginObject()
    // Each bit stands for one constructor parameter, and a set bit means "use the default".
    // Starting at -1 marks every parameter as defaulted.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          read = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("read", "read",
              reader)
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
    // Example: {"read":false} clears bit 0, so mask0 becomes -2 (0xfffffffe) and the plain
    // constructor gets false. With {} the mask stays -1, and the reflective path yields read =
    // true.
    if (mask0 == 0xfffffffe.toInt()) {
      return KusReadNetworkPostBody(
          read = read as Boolean
      )
    } else {
      // @Volatile lets a constructor cached by one thread be seen by others. Two threads arriving
      // first may each do the lookup.
      val localConstructor: Constructor<KusReadNetworkPostBody> = this.constructorRef ?:
          KusReadNetworkPostBody::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          read,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, kusReadNetworkPostBody: KusReadNetworkPostBody?) {
    if (kusReadNetworkPostBody == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("read")
    booleanAdapter.toJson(writer, kusReadNetworkPostBody.read)
    writer.endObject()
  }
}
