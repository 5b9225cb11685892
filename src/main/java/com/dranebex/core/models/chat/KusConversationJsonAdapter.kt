/*
 * Maps KusConversation to and from a fourteen-key JSON object with Moshi, using
 * qualifier-annotated adapters for the preview and for the three date fields. fromJson accepts
 * keys in any order and holds each value in a local. It clears one mask bit for each of nine
 * tracked keys it sees. When all nine were present it calls the constructor directly; otherwise it
 * looks up the defaulting constructor once by reflection and passes the mask. The JSON key
 * "pubnub" feeds the channelInfo property and must be present and non-null.
 */
package com.dranebex.core.models.chat

import com.dranebex.core.adapters.moshi.KusConvoPreview
import com.dranebex.core.adapters.moshi.KusOptionalDate
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class KusConversationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KusConversation>() {
    /**
     * The position in this list is the selectName result, from 0 for "preview" to 13 for "brand".
     * Reordering it means renumbering every branch in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("preview", "trackingId", "responders", "lastMessageAt",
        "createdAt", "lockedAt", "lockedByCustomer", "lockReason", "satisfaction", "pubnub", "rawJson",
        "isInAssistantMode", "deleted", "brand")
    /**
     * The KusConvoPreview qualifier makes Moshi pick the adapter registered for that annotation
     * instead of a plain KusConversationPreview adapter.
     */
    private val nullableKusConversationPreviewAtKusConvoPreviewAdapter:
            JsonAdapter<KusConversationPreview?> =
        moshi.adapter<KusConversationPreview?>(KusConversationPreview::class.java,
            setOf(KusConvoPreview()),
            "preview")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "trackingId")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "responders")

    /**
     * A single KusOptionalDate-qualified adapter serves lastMessageAt, createdAt and lockedAt,
     * giving a Long or null for each.
     */
    private val nullableLongAtKusOptionalDateAdapter: JsonAdapter<Long?> =
        moshi.adapter<Long?>(Long::class.javaObjectType,
            setOf(KusOptionalDate()),
            "lastMessageAt")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "lockedByCustomer")

    private val nullableKusConversationCsatAdapter: JsonAdapter<KusConversationCsat?> =
        moshi.adapter<KusConversationCsat?>(KusConversationCsat::class.java, emptySet(), "satisfaction")

    /**
     * Typed non-null, so a JSON null under "pubnub" becomes an unexpectedNull error in fromJson.
     */
    private val kusChannelInfoAdapter: JsonAdapter<KusChannelInfo> =
        moshi.adapter<KusChannelInfo>(KusChannelInfo::class.java, emptySet(), "channelInfo")

    /**
     * Non-nullable Boolean, so when "isInAssistantMode" is present it must be true or false.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(), "isInAssistantMode")

    override fun toString(): String {
        return buildString(37) {
            append("GeneratedJsonAdapter(").append("KusConversation").append(')')
        }
    }

    /**
     * Reflective handle for the defaulting constructor, filled on first use; volatile so the write
     * is visible across threads.
     */
    @Volatile
    private var constructorRef: Constructor<KusConversation>? = null

    override fun fromJson(reader: JsonReader): KusConversation {
        // No JSON key feeds id, so it stays null and reaches the constructor only on the
        // reflective path.
        var id: String? = null
        var preview: KusConversationPreview? = null
        var trackingId: String? = null
        var responders: List<String>? = null
        var lastMessageAt: Long? = null
        var createdAt: Long? = null
        var lockedAt: Long? = null
        var lockedByCustomer: Boolean? = null
        var lockReason: String? = null
        var satisfaction: KusConversationCsat? = null
        var pubnub: KusChannelInfo? = null
        var rawJson: String? = null
        // Only a placeholder. If "isInAssistantMode" is absent, bit 14 stays set and the
        // constructor's default replaces this false.
        var isInAssistantMode: Boolean? = false
        var isDeleted: Boolean? = null
        var brand: String? = null
        // Each bit index is a constructor parameter position (1 preview, 3 responders, 4 to 5
        // dates, 7 lockedByCustomer, 8 lockReason, 13 rawJson, 14 isInAssistantMode, 15
        // isDeleted). Starting at -1 marks every parameter as not supplied.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    preview = nullableKusConversationPreviewAtKusConvoPreviewAdapter.fromJson(reader)
                    mask = mask and (1 shl 1).inv()
                }
                // trackingId, lockedAt, satisfaction and brand clear no bit, so their presence
                // never changes which constructor path runs.
                1 -> trackingId = nullableStringAdapter.fromJson(reader)
                2 -> {
                    responders = nullableListOfStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 3).inv()
                }
                3 -> {
                    lastMessageAt = nullableLongAtKusOptionalDateAdapter.fromJson(reader)
                    mask = mask and (1 shl 4).inv()
                }
                4 -> {
                    createdAt = nullableLongAtKusOptionalDateAdapter.fromJson(reader)
                    mask = mask and (1 shl 5).inv()
                }
                5 -> lockedAt = nullableLongAtKusOptionalDateAdapter.fromJson(reader)
                6 -> {
                    lockedByCustomer = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and (1 shl 7).inv()
                }
                7 -> {
                    lockReason = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 8).inv()
                }
                8 -> satisfaction = nullableKusConversationCsatAdapter.fromJson(reader)
                9 -> {
                    // The value is kept for the channelInfo property. An explicit null throws
                    // here, and the error names both the property and the JSON key.
                    pubnub = kusChannelInfoAdapter.fromJson(reader)
                    if (pubnub == null) {
                        throw Util.unexpectedNull("channelInfo", "pubnub", reader)
                    }
                }
                10 -> {
                    rawJson = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1 shl 13).inv()
                }
                11 -> {
                    isInAssistantMode = booleanAdapter.fromJson(reader)
                    // Rejects JSON null. Bit 14 is cleared only after this check, which is what
                    // makes the later !! sound.
                    if (isInAssistantMode == null) {
                        throw Util.unexpectedNull("isInAssistantMode", "isInAssistantMode", reader)
                    }
                    mask = mask and (1 shl 14).inv()
                }
                12 -> {
                    isDeleted = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and (1 shl 15).inv()
                }
                13 -> brand = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // In 0xFFFF1E45, exactly bits 1, 3, 4, 5, 7, 8, 13, 14 and 15 are clear, meaning all nine
        // tracked keys were read. For example, a body without "deleted" leaves bit 15 set, giving
        // 0xFFFF9E45, so the reflective branch runs.
        if (mask == 0xFFFF1E45.toInt()) {
            // Parameters not named here, id among them, take their declared defaults.
            return KusConversation(
                preview = preview,
                trackingId = trackingId,
                responders = responders,
                lastMessageAt = lastMessageAt,
                createdAt = createdAt,
                lockedAt = lockedAt,
                lockedByCustomer = lockedByCustomer,
                lockReason = lockReason,
                satisfaction = satisfaction,
                channelInfo = pubnub ?: throw Util.missingProperty("channelInfo", "pubnub", reader),
                rawJson = rawJson,
                isInAssistantMode = isInAssistantMode!!,
                isDeleted = isDeleted,
                brandId = brand
            )
        } else {
            // The type list follows the Kotlin defaulting constructor: the 18 declared parameters,
            // then the Int mask and the DefaultConstructorMarker. It has to change whenever
            // KusConversation's constructor changes.
            val localConstructor: Constructor<KusConversation> =
                this.constructorRef ?: KusConversation::class.java.getDeclaredConstructor(
                    String::class.java, KusConversationPreview::class.java, String::class.java,
                    List::class.java, Long::class.javaObjectType, Long::class.javaObjectType,
                    Long::class.javaObjectType, Boolean::class.javaObjectType, String::class.java,
                    KusConversationCsat::class.java, Int::class.javaPrimitiveType, MutableSet::class.java,
                    KusChannelInfo::class.java, String::class.java, Boolean::class.javaPrimitiveType,
                    Boolean::class.javaObjectType, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The 0, null and trailing null in slots 10, 11 and 17 are placeholders whose mask
            // bits are never cleared. A missing "pubnub" still throws before the constructor runs.
            return localConstructor.newInstance(
                id,
                preview,
                trackingId,
                responders,
                lastMessageAt,
                createdAt,
                lockedAt,
                lockedByCustomer,
                lockReason,
                satisfaction,
                0,
                null,
                pubnub ?: throw Util.missingProperty("channelInfo", "pubnub", reader),
                rawJson,
                isInAssistantMode,
                isDeleted,
                brand,
                null,
                mask,
                /* DefaultConstructorMarker = */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, conversation: KusConversation?) {
        // Null is refused; wrap this adapter with nullSafe() to serialize a null conversation.
        if (conversation == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("preview")
        nullableKusConversationPreviewAtKusConvoPreviewAdapter.toJson(writer, conversation.preview)
        writer.name("trackingId")
        nullableStringAdapter.toJson(writer, conversation.trackingId)
        writer.name("responders")
        nullableListOfStringAdapter.toJson(writer, conversation.responders)
        writer.name("lastMessageAt")
        nullableLongAtKusOptionalDateAdapter.toJson(writer, conversation.lastMessageAt)
        writer.name("createdAt")
        nullableLongAtKusOptionalDateAdapter.toJson(writer, conversation.createdAt)
        writer.name("lockedAt")
        nullableLongAtKusOptionalDateAdapter.toJson(writer, conversation.lockedAt)
        writer.name("lockedByCustomer")
        nullableBooleanAdapter.toJson(writer, conversation.lockedByCustomer)
        writer.name("lockReason")
        nullableStringAdapter.toJson(writer, conversation.lockReason)
        writer.name("satisfaction")
        nullableKusConversationCsatAdapter.toJson(writer, conversation.satisfaction)
        // channelInfo goes back out under "pubnub" so fromJson can read the output again; id is
        // not written.
        writer.name("pubnub")
        kusChannelInfoAdapter.toJson(writer, conversation.channelInfo)
        writer.name("rawJson")
        nullableStringAdapter.toJson(writer, conversation.rawJson)
        writer.name("isInAssistantMode")
        booleanAdapter.toJson(writer, conversation.isInAssistantMode)
        // isDeleted and brandId use the JSON keys "deleted" and "brand", matching the options
        // table.
        writer.name("deleted")
        nullableBooleanAdapter.toJson(writer, conversation.isDeleted)
        writer.name("brand")
        nullableStringAdapter.toJson(writer, conversation.brandId)
        writer.endObject()
    }
}
