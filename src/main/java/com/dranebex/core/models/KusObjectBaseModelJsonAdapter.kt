/*
 * Converts between JSON objects and KusObjectBaseModel, passing the primary entry to the KusModel
 * adapter and the included array to a List<KusModel> adapter. Reading keeps both values in locals
 * and uses a bit mask to track whether included was present. When included was present the plain
 * constructor runs; otherwise the cached synthetic defaults constructor supplies included's
 * default.
 */
package com.dranebex.core.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class KusObjectBaseModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusObjectBaseModel>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "data",
        "included"
    )

    private val nullableKusModelAdapter: JsonAdapter<KusModel?> =
        moshi.adapter<KusModel?>(KusModel::class.java, emptySet(), "data")

    /**
     * Built from a parameterized List<KusModel> type, so each array element goes through the
     * KusModel adapter.
     */
    private val nullableListOfKusModelAdapter: JsonAdapter<List<KusModel>?> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            KusModel::class.java
        ),
        emptySet(),
        "included"
    )

    @Volatile
    private var constructorRef: Constructor<KusObjectBaseModel>? = null

    override fun fromJson(reader: JsonReader): KusObjectBaseModel {
        reader.beginObject()
        // dataValue holds the data entry and includedValue holds the included list.
        var dataValue: KusModel? = null
        var includedValue: List<KusModel>? = null
        // Bit 1 (value 2) stands for included, the only defaulted parameter; all bits start set.
        var mutableBitValue = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // data has no default and accepts null, so an absent data key and a null one both
                // give null.
                0 -> dataValue = nullableKusModelAdapter.fromJson(reader)

                1 -> {
                    includedValue = nullableListOfKusModelAdapter.fromJson(reader)
                    // Cleared even when included is an explicit null, so the plain constructor
                    // then receives that null directly.
                    mutableBitValue = mutableBitValue and 2.inv()
                }
            }
        }
        reader.endObject()
        // Example: an object with data and "included":[] leaves the mask at 0xfffffffd and calls
        // the constructor; omitting included keeps -1 and takes the reflective path, where
        // included gets its default null.
        return if (mutableBitValue == 0xfffffffd.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly

            KusObjectBaseModel(
                data = dataValue,
                included = includedValue
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<KusObjectBaseModel> = this.constructorRef ?:
            KusObjectBaseModel::class.java.getDeclaredConstructor(
                KusModel::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // The mask tells the synthetic constructor to ignore the passed includedValue and use
            // the default; the trailing null fills the marker parameter.
            localConstructor.newInstance(
                dataValue,
                includedValue,
                mutableBitValue,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: KusObjectBaseModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        nullableKusModelAdapter.toJson(writer, value.data)

        writer.name("included")
        nullableListOfKusModelAdapter.toJson(writer, value.included)

        writer.endObject()
    }

    override fun toString(): String {
        return buildString(40) {
            append("GeneratedJsonAdapter(").append("KusObjectBaseModel").append(')')
        }
    }
}
