/*
 * Converts KusChatSetting objects to and from JSON with Moshi, mapping each JSON key to a
 * constructor parameter whose name may differ, such as offhoursDisplay to availability. fromJson
 * walks the object once, matching keys through a prebuilt options table and passing each value to
 * a per-type adapter that was obtained from the Moshi instance when this adapter was built. While
 * reading, it clears bits in an int mask for the eight parameters that have defaults. It then
 * either calls the constructor directly or calls the synthetic defaults constructor through
 * reflection, caching that constructor in constructorRef. toJson writes every property back under
 * the same JSON keys, so its output can be read again by fromJson.
 */
package com.dranebex.core.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * All delegate adapters are resolved in the initializer, so a property type Moshi cannot build an
 * adapter for fails when this adapter is created rather than during parsing.
 */
class KusChatSettingJsonAdapter(moshi: Moshi) : JsonAdapter<KusChatSetting>() {
    /**
     * selectName returns the position of the matched key in this list, so this order must stay
     * aligned with the numbered branches in fromJson; inserting or moving a key shifts every later
     * branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "widgetType", "teamName", "teamIconUrl",
            "greeting", "activeForm", "activeAssistant", "enabled", "kbId", "brandId", "offhoursDisplay",
            "offhoursImageUrl", "offhoursMessage", "volumeControl", "waitMessage", "closableChat", "singleSessionChat",
            "noHistory", "showBrandingIdentifier", "showTypingIndicatorCustomerWeb", "showTypingIndicatorWeb",
            "sharedPubNubKeySet", "orgPubNubKeysets", "assistantRules", "disableAttachments", "outboundChatEnabled",
            "sentry", "rawJson")

    /**
     * One instance serves every nullable String property, not only id.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Backs the required widgetType parameter; a null result makes fromJson throw unexpectedNull.
     */
    private val kusPreferredViewAdapter: JsonAdapter<KusPreferredView> = moshi.adapter(KusPreferredView::class.java,
            emptySet(), "widgetType")

    /**
     * Boolean::class.java is the primitive boolean class, used for the required flags enabled,
     * closableChat, singleSessionChat and noHistory.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "enabled")

    /**
     * Reads the offhoursDisplay key into the availability parameter; the label given here is the
     * Kotlin name, not the JSON key.
     */
    private val kusChatAvailabilityAdapter: JsonAdapter<KusChatAvailability> = moshi.adapter(
            KusChatAvailability::class.java, emptySet(), "availability")

    /**
     * Volume control is optional and has no mask bit, so an absent key leaves it null.
     */
    private val nullableKusVolumeControlSettingAdapter: JsonAdapter<KusVolumeControlSetting?> = moshi.adapter(
            KusVolumeControlSetting::class.java, emptySet(), "volumeControl")

    /**
     * javaObjectType asks for boxed Boolean, so a JSON null becomes a null value for the optional
     * flags instead of an error.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "showBrandingIdentifier")

    /**
     * sharedPubNubKeySet is required; both absence and explicit null end in an exception.
     */
    private val pubNubKeySetAdapter: JsonAdapter<KusChatSetting.PubNubKeySet> = moshi.adapter(
            KusChatSetting.PubNubKeySet::class.java, emptySet(), "sharedPubNubKeySet")

    /**
     * Types.newParameterizedType keeps the element type at runtime, so Moshi picks a PubNubKeySet
     * adapter for each element; a raw List class would lose it.
     */
    private val nullableListOfPubNubKeySetAdapter: JsonAdapter<List<KusChatSetting.PubNubKeySet>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, KusChatSetting.PubNubKeySet::class.java),
            emptySet(), "orgPubNubKeysets")

    private val nullableListOfKusAssistantRuleAdapter: JsonAdapter<List<KusAssistantRule>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, KusAssistantRule::class.java), emptySet(),
            "assistantRules")

    /**
     * sentry is optional and defaulted, tracked by mask bit 26.
     */
    private val nullableKusSentryConfigAdapter: JsonAdapter<KusSentryConfig?> = moshi.adapter(KusSentryConfig::class.java,
            emptySet(), "sentry")

    /**
     * Typed as Any so rawJson can hold whatever JSON appears under that key; Moshi's built-in
     * object adapter yields maps, lists, strings, Double numbers, booleans or null.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(), "rawJson")

    @Volatile
    private var constructorRef: Constructor<KusChatSetting>? = null

    override fun toString(): String = "GeneratedJsonAdapter(KusChatSetting)"

    /**
     * Reads the whole object into locals, one per constructor parameter, and validates required
     * fields only after endObject. An absent required key raises missingProperty, while a present
     * key holding null raises unexpectedNull. A key repeated in the JSON overwrites the earlier
     * value, and its mask bit simply stays cleared.
     */
    override fun fromJson(reader: JsonReader): KusChatSetting {
        // Each cleared bit marks a parameter with a default value that was present in the JSON
        var mask0 = -1
        var id: String? = null
        var widgetType: KusPreferredView? = null
        var teamName: String? = null
        var teamIconUrl: String? = null
        var greeting: String? = null
        var activeFormId: String? = null
        var activeAssistant: String? = null
        var enabled: Boolean? = null
        var kbId: String? = null
        var brandId: String? = null
        var availability: KusChatAvailability? = null
        var offHoursImgUrl: String? = null
        var offHoursMessage: String? = null
        var volumeControlSettings: KusVolumeControlSetting? = null
        var defaultWaitMessage: String? = null
        var closableChat: Boolean? = null
        var singleSessionChat: Boolean? = null
        var noHistory: Boolean? = null
        var showBrandingIdentifier: Boolean? = null
        var showTypingCustomerWeb: Boolean? = null
        var showTypingHubWeb: Boolean? = null
        var sharedPubNubKeys: KusChatSetting.PubNubKeySet? = null
        var orgPubNubKeySets: List<KusChatSetting.PubNubKeySet>? = null
        var assistantRules: List<KusAssistantRule>? = null
        var disableAttachments: Boolean? = null
        var outboundChatEnabled: Boolean? = null
        var sentry: KusSentryConfig? = null
        var rawJson: Any? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // The branch number is the key's index in options; -1 means the key is not in the
            // table.
            when (reader.selectName(options)) {
                0 -> id = nullableStringAdapter.fromJson(reader)
                1 -> widgetType = kusPreferredViewAdapter.fromJson(reader) ?: throw Util.unexpectedNull("widgetType",
                        "widgetType", reader)
                2 -> {
                    teamName = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 2 (mask0 and 0xfffffffb) records that teamName, parameter index
                    // 2, was supplied; each mask bit number equals the defaulted parameter's
                    // position in the constructor.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> teamIconUrl = nullableStringAdapter.fromJson(reader)
                4 -> greeting = nullableStringAdapter.fromJson(reader)
                5 -> activeFormId = nullableStringAdapter.fromJson(reader)
                6 -> activeAssistant = nullableStringAdapter.fromJson(reader)
                7 -> enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled", "enabled", reader)
                8 -> kbId = nullableStringAdapter.fromJson(reader)
                9 -> brandId = nullableStringAdapter.fromJson(reader)
                10 -> {
                    availability = kusChatAvailabilityAdapter.fromJson(reader) ?: throw Util.unexpectedNull("availability",
                            "offhoursDisplay", reader)
                    // Bit 10 is cleared only after the null check above, so a cleared bit 10
                    // guarantees availability holds a non-null value.
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> offHoursImgUrl = nullableStringAdapter.fromJson(reader)
                12 -> offHoursMessage = nullableStringAdapter.fromJson(reader)
                13 -> volumeControlSettings = nullableKusVolumeControlSettingAdapter.fromJson(reader)
                14 -> defaultWaitMessage = nullableStringAdapter.fromJson(reader)
                15 -> closableChat = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("closableChat",
                        "closableChat", reader)
                16 -> singleSessionChat = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("singleSessionChat",
                        "singleSessionChat", reader)
                17 -> noHistory = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("noHistory",
                        "noHistory", reader)
                18 -> {
                    showBrandingIdentifier = nullableBooleanAdapter.fromJson(reader)
                    // Bits 18, 19 and 20 track the three typing and branding flags, parameters 18
                    // to 20.
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                19 -> {
                    showTypingCustomerWeb = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }
                20 -> {
                    showTypingHubWeb = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffefffff.toInt()
                }
                21 -> sharedPubNubKeys = pubNubKeySetAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sharedPubNubKeySet",
                        "sharedPubNubKeySet", reader)
                22 -> orgPubNubKeySets = nullableListOfPubNubKeySetAdapter.fromJson(reader)
                23 -> assistantRules = nullableListOfKusAssistantRuleAdapter.fromJson(reader)
                24 -> {
                    disableAttachments = nullableBooleanAdapter.fromJson(reader)
                    // Bits 24 and 25 mark disableAttachments and outboundChatEnabled as supplied,
                    // even when their JSON value was null.
                    mask0 = mask0 and 0xfeffffff.toInt()
                }
                25 -> {
                    outboundChatEnabled = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfdffffff.toInt()
                }
                26 -> {
                    sentry = nullableKusSentryConfigAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfbffffff.toInt()
                }
                // rawJson has no mask bit, so an absent key passes null to the constructor.
                27 -> rawJson = nullableAnyAdapter.fromJson(reader)
                -1 -> {
                    // Skipping the name and then the value consumes the whole unknown entry,
                    // including any nested object or array, so the loop resumes at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // 0xf8e3fbfb is -1 with bits 2, 10, 18, 19, 20, 24, 25 and 26 cleared, one for each of the
        // eight defaulted parameters. If only sentry is absent, bit 26 stays set, mask0 is
        // 0xfce3fbfb and the else branch runs. Because this branch needs bit 10 cleared, the
        // availability cast always sees a value that passed the null check.
        if (mask0 == 0xf8e3fbfb.toInt()) {
            // Every parameter with a default value was present, so the constructor can be called directly
            return KusChatSetting(
                    id,
                    widgetType ?: throw Util.missingProperty("widgetType", "widgetType", reader),
                    teamName,
                    teamIconUrl,
                    greeting,
                    activeFormId,
                    activeAssistant,
                    enabled ?: throw Util.missingProperty("enabled", "enabled", reader),
                    kbId,
                    brandId,
                    availability as KusChatAvailability,
                    offHoursImgUrl,
                    offHoursMessage,
                    volumeControlSettings,
                    defaultWaitMessage,
                    closableChat ?: throw Util.missingProperty("closableChat", "closableChat", reader),
                    singleSessionChat ?: throw Util.missingProperty("singleSessionChat", "singleSessionChat", reader),
                    noHistory ?: throw Util.missingProperty("noHistory", "noHistory", reader),
                    showBrandingIdentifier,
                    showTypingCustomerWeb,
                    showTypingHubWeb,
                    sharedPubNubKeys ?: throw Util.missingProperty("sharedPubNubKeySet", "sharedPubNubKeySet", reader),
                    orgPubNubKeySets,
                    assistantRules,
                    disableAttachments,
                    outboundChatEnabled,
                    sentry,
                    rawJson
            )
        } else {
            // Some defaults are needed, so the synthetic defaults constructor is invoked with the mask
            val localConstructor: Constructor<KusChatSetting> = this.constructorRef
                    ?: KusChatSetting::class.java.getDeclaredConstructor(
                            String::class.java,
                            KusPreferredView::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            Boolean::class.javaPrimitiveType,
                            String::class.java,
                            String::class.java,
                            KusChatAvailability::class.java,
                            String::class.java,
                            String::class.java,
                            KusVolumeControlSetting::class.java,
                            String::class.java,
                            Boolean::class.javaPrimitiveType,
                            Boolean::class.javaPrimitiveType,
                            Boolean::class.javaPrimitiveType,
                            Boolean::class.javaObjectType,
                            Boolean::class.javaObjectType,
                            Boolean::class.javaObjectType,
                            KusChatSetting.PubNubKeySet::class.java,
                            List::class.java,
                            List::class.java,
                            Boolean::class.javaObjectType,
                            Boolean::class.javaObjectType,
                            KusSentryConfig::class.java,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { this.constructorRef = it }
            // After the normal arguments, the synthetic constructor receives mask0 and a null
            // marker, and for each set bit it uses the declared default instead of the value
            // passed. The parameter types in the getDeclaredConstructor lookup above must match
            // KusChatSetting's primary constructor exactly, including primitive versus boxed
            // Boolean, or the lookup throws NoSuchMethodException. Exceptions thrown inside the
            // constructor arrive wrapped in InvocationTargetException.
            return localConstructor.newInstance(
                    id,
                    widgetType ?: throw Util.missingProperty("widgetType", "widgetType", reader),
                    teamName,
                    teamIconUrl,
                    greeting,
                    activeFormId,
                    activeAssistant,
                    enabled ?: throw Util.missingProperty("enabled", "enabled", reader),
                    kbId,
                    brandId,
                    availability,
                    offHoursImgUrl,
                    offHoursMessage,
                    volumeControlSettings,
                    defaultWaitMessage,
                    closableChat ?: throw Util.missingProperty("closableChat", "closableChat", reader),
                    singleSessionChat ?: throw Util.missingProperty("singleSessionChat", "singleSessionChat", reader),
                    noHistory ?: throw Util.missingProperty("noHistory", "noHistory", reader),
                    showBrandingIdentifier,
                    showTypingCustomerWeb,
                    showTypingHubWeb,
                    sharedPubNubKeys ?: throw Util.missingProperty("sharedPubNubKeySet", "sharedPubNubKeySet", reader),
                    orgPubNubKeySets,
                    assistantRules,
                    disableAttachments,
                    outboundChatEnabled,
                    sentry,
                    rawJson,
                    mask0,
                    null
            )
        }
    }

    /**
     * Writes every property under the same JSON key fromJson reads it from, in options order. A
     * null KusChatSetting is rejected here, so callers that must write null wrap this adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: KusChatSetting?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null-valued properties are still named, and the writer's serializeNulls setting decides
        // whether they appear as null or are dropped.
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value.id)
        writer.name("widgetType")
        kusPreferredViewAdapter.toJson(writer, value.widgetType)
        writer.name("teamName")
        nullableStringAdapter.toJson(writer, value.teamName)
        writer.name("teamIconUrl")
        nullableStringAdapter.toJson(writer, value.teamIconUrl)
        writer.name("greeting")
        nullableStringAdapter.toJson(writer, value.greeting)
        // activeFormId goes out under activeForm, matching options index 5.
        writer.name("activeForm")
        nullableStringAdapter.toJson(writer, value.activeFormId)
        writer.name("activeAssistant")
        nullableStringAdapter.toJson(writer, value.activeAssistant)
        writer.name("enabled")
        booleanAdapter.toJson(writer, value.enabled)
        writer.name("kbId")
        nullableStringAdapter.toJson(writer, value.kbId)
        writer.name("brandId")
        nullableStringAdapter.toJson(writer, value.brandId)
        // availability goes out under offhoursDisplay, mirroring options index 10.
        writer.name("offhoursDisplay")
        kusChatAvailabilityAdapter.toJson(writer, value.availability)
        writer.name("offhoursImageUrl")
        // offHoursImageUrl goes out under offhoursImageUrl, matching options index 11, which
        // fromJson reads into offHoursImgUrl.
        nullableStringAdapter.toJson(writer, value.offHoursImageUrl)
        writer.name("offhoursMessage")
        nullableStringAdapter.toJson(writer, value.offHoursMessage)
        writer.name("volumeControl")
        nullableKusVolumeControlSettingAdapter.toJson(writer, value.volumeControl)
        writer.name("waitMessage")
        // defaultWaitMessage goes out under waitMessage, matching options index 14.
        nullableStringAdapter.toJson(writer, value.defaultWaitMessage)
        writer.name("closableChat")
        booleanAdapter.toJson(writer, value.closableChat)
        writer.name("singleSessionChat")
        booleanAdapter.toJson(writer, value.singleSessionChat)
        writer.name("noHistory")
        booleanAdapter.toJson(writer, value.noHistory)
        writer.name("showBrandingIdentifier")
        nullableBooleanAdapter.toJson(writer, value.showBrandingIdentifier)
        writer.name("showTypingIndicatorCustomerWeb")
        nullableBooleanAdapter.toJson(writer, value.showTypingIndicatorCustomerWeb)
        writer.name("showTypingIndicatorWeb")
        nullableBooleanAdapter.toJson(writer, value.showTypingIndicatorWeb)
        writer.name("sharedPubNubKeySet")
        // Required on write as well: pubNubKeySetAdapter receives the non-null sharedPubNubKeySet.
        pubNubKeySetAdapter.toJson(writer, value.sharedPubNubKeySet)
        writer.name("orgPubNubKeysets")
        nullableListOfPubNubKeySetAdapter.toJson(writer, value.orgPubNubKeysets)
        writer.name("assistantRules")
        nullableListOfKusAssistantRuleAdapter.toJson(writer, value.assistantRules)
        writer.name("disableAttachments")
        nullableBooleanAdapter.toJson(writer, value.disableAttachments)
        writer.name("outboundChatEnabled")
        nullableBooleanAdapter.toJson(writer, value.outboundChatEnabled)
        writer.name("sentry")
        nullableKusSentryConfigAdapter.toJson(writer, value.sentry)
        writer.name("rawJson")
        // The Any adapter serializes by the runtime type of the value, so a map or list read by
        // fromJson is written back in the same shape.
        nullableAnyAdapter.toJson(writer, value.rawJson)
        writer.endObject()
    }
}
