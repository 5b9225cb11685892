/*
 * Reads and writes KusCreatedBy as a JSON object with nullable string fields "type" and "data",
 * both handled by one shared nullable String adapter. Because "type" has a default, reading
 * records in a bitmask whether it appeared. It then calls the constructor directly, or, when the
 * key is absent, calls a reflectively found defaults constructor that is cached after first use.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class KusCreatedByJsonAdapter(moshi: Moshi) : JsonAdapter<KusCreatedBy>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "data")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "type")

  @Volatile
  private var constructorRef: Constructor<KusCreatedBy>? = null

  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("KusCreatedBy").append(')') }

  public override fun fromJson(reader: JsonReader): KusCreatedBy {
    var type: String? = null
    var data_: String? = null
    reader.beginObject()
    // Bit 0 stands for "type", and a set bit means the parameter was not seen and takes its
    // default.
    var mask0 = -1
    while (reader.hasNext()) {
      @Suppress("LiftReturnOrAssignment")
      when (reader.selectName(options)) {
        0 -> {
          type = nullableStringAdapter.fromJson(reader)
          // Clearing bit 0 marks "type" as given even when its JSON value is null, so an explicit
          // null stays null instead of becoming "user".
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          data_ = nullableStringAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With "type" present, mask0 equals 0xfffffffe and the direct call is taken. Otherwise mask0
    // stays -1 and the reflective path supplies the default.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return KusCreatedBy(
          type = type,
          data = data_
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<KusCreatedBy> = this.constructorRef ?: KusCreatedBy::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          type,
          data_,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: KusCreatedBy?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.name("data")
    nullableStringAdapter.toJson(writer, value_.`data`)
    writer.endObject()
  }
}
