/*
 * Reads and writes KusCsatAnswer as a JSON object. "id" and "prompt" are required non-null
 * strings, "answer" and "answerRaw" are nullable strings, and "selections" and "selectionsRaw" are
 * nullable string lists. Reading collects each field into a local and records in a bitmask which
 * of the four defaulted fields appeared. It then builds the object either directly or through a
 * cached reflective defaults constructor. Writing emits all six keys in a fixed order.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class KusCsatAnswerJsonAdapter(moshi: Moshi) : JsonAdapter<KusCsatAnswer>() {
  /**
   * Option indexes 0 to 5 follow this order and are what the when branches match, so reordering
   * these names would break that mapping.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "prompt", "answer",
      "answerRaw", "selections", "selectionsRaw")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "answer")

  /**
   * Built with Types.newParameterizedType so Moshi resolves an adapter for List<String> rather
   * than for a raw List.
   */
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "selections")

  @Volatile
  private var constructorRef: Constructor<KusCsatAnswer>? = null

  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("KusCsatAnswer").append(')') }

  public override fun fromJson(reader: JsonReader): KusCsatAnswer {
    var id: String? = null
    var prompt: String? = null
    var answer: String? = null
    var answerRaw: String? = null
    var selections: List<String>? = null
    var selectionsRaw: List<String>? = null
    reader.beginObject()
    // Bits 2 to 5 track answer, answerRaw, selections and selectionsRaw, matching their
    // constructor positions. Bits 0 and 1 belong to the required id and prompt and are never
    // cleared.
    var mask0 = -1
    while (reader.hasNext()) {
      @Suppress("LiftReturnOrAssignment")
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for a required field throws at once, while an absent required field is
          // detected only after endObject.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          prompt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("prompt", "prompt",
              reader)
        }
        2 -> {
          answer = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          answerRaw = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          selections = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          selectionsRaw = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffc3 is -1 with bits 2 to 5 cleared, meaning all four optional keys appeared. If only
    // "answer" is present, mask0 is 0xfffffffb, which differs, so the reflective path fills the
    // other three defaults.
    if (mask0 == 0xffffffc3.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return KusCsatAnswer(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          prompt = prompt ?: throw Util.missingProperty("prompt", "prompt", reader),
          answer = answer,
          answerRaw = answerRaw,
          selections = selections,
          selectionsRaw = selectionsRaw
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<KusCsatAnswer> = this.constructorRef ?:
          KusCsatAnswer::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, List::class.java, List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Required fields are checked here too, so a missing id or prompt fails on either path
      // before any object is built.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          prompt ?: throw Util.missingProperty("prompt", "prompt", reader),
          answer,
          answerRaw,
          selections,
          selectionsRaw,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: KusCsatAnswer?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("prompt")
    stringAdapter.toJson(writer, value_.prompt)
    writer.name("answer")
    nullableStringAdapter.toJson(writer, value_.answer)
    writer.name("answerRaw")
    nullableStringAdapter.toJson(writer, value_.answerRaw)
    writer.name("selections")
    nullableListOfStringAdapter.toJson(writer, value_.selections)
    writer.name("selectionsRaw")
    nullableListOfStringAdapter.toJson(writer, value_.selectionsRaw)
    writer.endObject()
  }
}
