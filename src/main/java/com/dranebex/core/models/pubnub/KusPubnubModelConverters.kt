/*
 * Turns PubNub live messages, signals and history results into the SDK's chat models by passing
 * each payload's string form through Moshi adapters taken from the shared service locator. Every
 * converter catches parsing exceptions and logs them. A message that cannot be read is turned into
 * null, dropped from the output or replaced by a fallback, so a caller never sees an exception.
 * Chat messages and satisfaction records get PubNub's timetoken copied onto them after parsing.
 */
package com.dranebex.core.models.pubnub

import com.dranebex.core.KusServiceLocator
import com.dranebex.core.models.KusModelType
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusConversationMerge
import com.dranebex.core.models.chat.KusConversationMergeData
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.chat.KusTypingStatus
import com.dranebex.core.utils.log.KusLog
import com.dranebex.core.utils.log.KusRemoteLog
import com.pubnub.api.models.consumer.history.PNFetchMessageItem
import com.pubnub.api.models.consumer.history.PNFetchMessagesResult
import com.pubnub.api.models.consumer.history.PNHistoryResult
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.pubnub.api.models.consumer.pubsub.PNSignalResult

/**
 * Read once, when this file's top-level properties are first initialized; adapters are looked up
 * again on each call.
 */
private val moshi = KusServiceLocator.moshi

internal fun PNMessageResult.asChatMessage(): KusChatMessage? {
    return convertToChatMessage(this.message.toString(), this.timetoken)
}

internal fun PNMessageResult.asConversation(): KusConversation? {
    return try {
        moshi.adapter(KusConversation::class.java).fromJson(this.message.toString())
    } catch (exception: Exception) {
        KusLog.kusLogError("Exception while converting PNMessageResult asConversation", exception)
        null
    }
}

internal fun PNMessageResult.asKusConversationMergeData(): KusConversationMergeData? {
    return try {
        moshi.adapter(KusConversationMerge::class.java).fromJson(this.message.toString())?.data
    } catch (exception: Exception) {
        KusLog.kusLogError("Exception while converting PNMessageResult asKusModel", exception)
        null
    }
}

internal fun PNHistoryResult.asList(): List<Any> {
    val result = mutableListOf<Any>()
    val adapter = moshi.adapter(KusObjectBaseModel::class.java)
    this.messages.forEach {
        try {
            // The payload is parsed twice, first as a base model only to read data.type. A missing
            // model, data or type makes return@forEach skip just this entry.
            val modelType = adapter.fromJson(it.entry.toString())?.data?.type ?: return@forEach
            when(modelType) {
                KusModelType.CHAT_MESSAGE -> {
                    // A failed conversion is also skipped through return@forEach, so nothing is
                    // added for it. The result mixes KusChatMessage and KusSatisfaction values in
                    // history order.
                    result.add(convertToChatMessage(
                        json = it.entry.toString(),
                        pubnubTimetoken = it.timetoken
                    ) ?: return@forEach)
                }
                KusModelType.SATISFACTION_RESPONSE -> {
                    result.add(convertToSatisfaction(
                        json = it.entry.toString(),
                        pubnubTimetoken = it.timetoken
                    ) ?: return@forEach)
                }
                else -> {
                    KusLog.kusLogDebug("Chat history contains message of invalid model ${modelType}")
                }
            }
        } catch (exception: Exception) {
            // The error is logged both remotely and locally, and the loop carries on with the next
            // entry.
            KusRemoteLog.logError(
                tag = "KusPubnubModelConverters",
                message = "Exception while converting pubnub chat history",
                throwable = exception
            )
            KusLog.kusLogError("Exception while converting pubnub chat history", exception)
        }
    }
    return result;
}

internal fun PNHistoryResult.asListOfClosedConversation(): List<KusConversation> {
    val adapter = moshi.adapter(KusConversation::class.java)
    // Entries that parse to null or throw are dropped, so the output can be shorter than messages.
    return this.messages.mapNotNull {
        try {
            adapter.fromJson(it.entry.toString())
        } catch (exception: Exception) {
            KusLog.kusLogInfo("Exception while converting PNHistoryResult asListOfClosedConversation", exception)
            null
        }
    }
        .toList()
}

internal fun PNFetchMessagesResult.asMapOfChannelWithTimeToken(customerId: String): Map<String, Long> {
    val channelMap = HashMap<String, Long>()
    this.channels.entries.forEach { entry ->
        val key = entry.key
        entry.value.forEach {
            try {
                // This throws if the message is not a JSON object or has no "eventType". The catch
                // then logs the entry and skips it.
                if (it.message.asJsonObject["eventType"].asString == "read") {
                    // removeRange drops indices 3 to 7 of the channel name, so "abcdefghij"
                    // becomes "abcij". Entries that map to the same key overwrite each other, and
                    // the last "read" entry visited wins. A null timetoken skips the entry and
                    // keeps any earlier value.
                    channelMap[key.removeRange(3, 8)] = it.timetoken ?: return@forEach
                }
            } catch (exception: Exception) {
                KusLog.kusLogInfo("Exception while converting PNFetchMessagesResult asMapOfChannelWithTimeToken", exception)
            }
        }
    }
    return channelMap
}

internal fun PNMessageResult.asSatisfaction(): KusSatisfaction? {
    return convertToSatisfaction(this.message.toString(), this.timetoken)
}

internal fun PNSignalResult.asTypingStatus() : KusTypingStatus {
    return try {
        // Never returns null: both a null parse result and an exception fall back to
        // TYPING_UNKNOWN.
        moshi.adapter(KusTypingStatus::class.java).fromJson(this.message.toString()) ?: KusTypingStatus.TYPING_UNKNOWN
    } catch (exception: Exception) {
        KusLog.kusLogError("Exception while converting PNSignalResult asTypingStatus", exception)
        KusTypingStatus.TYPING_UNKNOWN
    }
}

private fun convertToChatMessage(json: String, pubnubTimetoken: Long?): KusChatMessage? {
    return try {
        val kusChatMessage = moshi.adapter(KusChatMessage::class.java).fromJson(json)
        // A null timetoken is accepted here and simply stored on the message, unlike in
        // convertToSatisfaction.
        kusChatMessage?.pubnubTimetoken = pubnubTimetoken
        kusChatMessage
    } catch (exception: Exception) {
        KusLog.kusLogError("Exception while converting json asChatMessage", exception)
        null
    }
}

private fun convertToSatisfaction(json: String, pubnubTimetoken: Long?): KusSatisfaction? {
    // This check runs before parsing, so a satisfaction record without a timetoken is never
    // returned. In asList such an entry is skipped.
    if (pubnubTimetoken == null) {
        KusLog.kusLogError("Exception while converting json asSatisfaction. Timetoken is null")
        return null
    }
    return try {
        val kusSatisfaction = moshi.adapter(KusSatisfaction::class.java).fromJson(json)
        kusSatisfaction?.timetoken = pubnubTimetoken
        kusSatisfaction
    } catch (exception: Exception) {
        KusLog.kusLogError("Exception while converting json asSatisfaction", exception)
        null
    }
}

internal fun PNMessageResult.getMessageEvent(): KusPubnubMessageEvent? {
    return try {
        // Keys missing from the payload give an event whose fields are null, not a null result.
        moshi.adapter(KusPubnubMessageEvent::class.java).fromJson(this.message.toString())
    } catch (exception: java.lang.Exception) {
        KusLog.kusLogError("Exception while converting PNMessageResult getMessageEvent", exception)
        null
    }
}

/**
 * Uses the same path as the live-message converter, so history items get their timetoken the same
 * way.
 */
internal fun PNFetchMessageItem.asChatMessage(): KusChatMessage? {
    return convertToChatMessage(
        json = this.message.toString(),
        pubnubTimetoken = this.timetoken
    )
}
