/*
 * Converts KusMLLChild to and from JSON with Moshi, and reaches nested children through a
 * List<KusMLLChild> adapter from the same Moshi. fromJson records in a bit mask which defaulted
 * fields (id, displayName) were present. When both were present it calls the constructor directly.
 * Otherwise it calls Kotlin's synthetic defaults constructor by reflection, so absent fields get
 * their declared defaults. children has no default and stays null when it is absent or null in the
 * JSON.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class KusMLLChildJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusMLLChild>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "displayName", "children")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableListOfKusMLLChildAdapter: JsonAdapter<List<KusMLLChild>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, KusMLLChild::class.java),
      emptySet(), "children")

  @Volatile
  private var constructorRef: Constructor<KusMLLChild>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("KusMLLChild").append(')') }

  override fun fromJson(reader: JsonReader): KusMLLChild {
    var id: String? = null
    var displayName: String? = null
    var children: List<KusMLLChild>? = null
    reader.beginObject()
    // The mask starts with all bits set. Clearing bit 0 records id and clearing bit 1 records
    // displayName, so any bit still set means "use the default" for that parameter.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          displayName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayName",
              "displayName", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // A JSON null is accepted here because the property is nullable, so no mask bit is
          // tracked for it.
          children = nullableListOfKusMLLChildAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: if only id was seen, the mask is 0xfffffffe. Bit 1 is still set, so this test fails
    // and the reflective path gives displayName its declared default.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return KusMLLChild(
          id = id as String,
          displayName = displayName as String,
          children = children
      )
    }
    // Reflectively invoke the synthetic defaults constructor (includes DefaultConstructorMarker in signature)
    val localConstructor: Constructor<KusMLLChild> = this.constructorRef ?:
        KusMLLChild::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        List::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
    }
    return localConstructor.newInstance(
        id,
        // id: String
        displayName,
        // displayName: String
        children,
        // children: List<KusMLLChild>?
        mask0,
        // DefaultConstructorMarker (Java type is synthetic)
        null
    )
  }

  /**
   * toJson writes id, displayName and children in that order. A null value throws instead of
   * producing JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: KusMLLChild?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("displayName")
    stringAdapter.toJson(writer, value_.displayName)
    writer.name("children")
    nullableListOfKusMLLChildAdapter.toJson(writer, value_.children)
    writer.endObject()
  }
}
