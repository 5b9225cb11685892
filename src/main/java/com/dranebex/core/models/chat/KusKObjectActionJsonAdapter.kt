/*
 * Maps KusKObjectAction to and from a JSON object with five keys, in the order given by options.
 * titleText and value are required non-null strings, detailsText and imageUrl accept null, and
 * valueType may be omitted so that it falls back to its default. Only valueType has a bit in
 * mask0, so whether that key appeared decides between the direct constructor and the reflected
 * defaults constructor.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class KusKObjectActionJsonAdapter(
  moshi: Moshi
) : JsonAdapter<KusKObjectAction>() {
  /**
   * selectName returns the index into this list, so the order must match the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("titleText",
      "detailsText",
      "imageUrl",
      "value",
      "valueType")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "titleText")

  /**
   * This separate adapter keeps explicit nulls in detailsText and imageUrl instead of rejecting
   * them.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "detailsText")

  @Volatile
  private var constructorRef: Constructor<KusKObjectAction>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("KusKObjectAction").append(')') }

  override fun fromJson(reader: JsonReader): KusKObjectAction {
    var titleText: String? = null
    var detailsText: String? = null
    var imageUrl: String? = null
    var value: String? = null
    var valueType: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // titleText
          titleText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("titleText",
              "titleText", reader)
        }
        1 -> {
          // detailsText
          detailsText = nullableStringAdapter.fromJson(reader)
        }
        2 -> {
          // imageUrl
          imageUrl = nullableStringAdapter.fromJson(reader)
        }
        3 -> {
          // value
          value = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
              reader)
        }
        4 -> {
          // valueType
          valueType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("valueType",
              "valueType", reader)
          // valueType is the fifth parameter, so its default bit is 16; clearing it turns -1 into
          // -17.
          mask0 = mask0 and (16.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -17 means valueType was read. The cast holds because the bit is cleared only after a
    // non-null string was assigned.
    if (mask0 == -17) {
      @Suppress("UNCHECKED_CAST")
      return KusKObjectAction(
        titleText = titleText ?: throw Util.missingProperty("titleText", "titleText", reader),
        detailsText = detailsText,
        imageUrl = imageUrl,
        value = value ?: throw Util.missingProperty("value__", "value", reader),
        valueType = valueType as String
      )
    }
    // The parameter types are the five strings, the mask int and the marker; the lookup result is
    // cached in the volatile field for later calls.
    val localConstructor: Constructor<KusKObjectAction> = this.constructorRef ?:
        KusKObjectAction::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // Required fields are still checked here. valueType is passed as null and replaced by its
    // default because bit 4 remains set.
    return localConstructor.newInstance(
        titleText ?: throw Util.missingProperty("titleText", "titleText", reader),
        detailsText,
        imageUrl,
        value ?: throw Util.missingProperty("value__", "value", reader),
        valueType,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: KusKObjectAction?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("titleText")
    stringAdapter.toJson(writer, value.titleText)
    writer.name("detailsText")
    nullableStringAdapter.toJson(writer, value.detailsText)
    writer.name("imageUrl")
    nullableStringAdapter.toJson(writer, value.imageUrl)
    writer.name("value")
    stringAdapter.toJson(writer, value.value)
    writer.name("valueType")
    stringAdapter.toJson(writer, value.valueType)
    writer.endObject()
  }
}
