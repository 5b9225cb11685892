package com.dranebex.core

import com.dranebex.core.exception.KusMissingPropertyException
import com.dranebex.core.models.KusChatAvailability
import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.KusPreferredView
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusChannelType
import com.squareup.moshi.JsonDataException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelDocumentsTest {
    private val moshi = KusServiceLocator.moshi

    /**
     * Reads JSON:API documents with the SDK's shared Moshi instance into KusChatSetting and
     * KusConversation. Attributes become fields, relationship ids become id fields, and missing
     * required data raises an error. settingsDocument wraps an attribute string in a chat_settings
     * document with kb and brand relationships, so tests change only the attributes.
     */
    private fun settingsDocument(attributes: String) = """
        {"data":{"type":"chat_settings","id":"cs1","attributes":{$attributes},
          "relationships":{"kb":{"data":{"type":"knowledge_base","id":"kb1"}},"brand":{"data":{"type":"brand","id":"b1"}}}}}
    """.trimIndent()

    /**
     * The attributes are inserted raw between braces, so they must be comma-separated members with
     * no outer braces.
     */
    private val settingsAttributes = """
        "widgetType":"chat_only","enabled":true,"closableChat":true,"singleSessionChat":false,"noHistory":false,
        "teamName":"Support","offhoursDisplay":"offline","waitMessage":"Soon",
        "sharedPubNubKeySet":{"publishKey":"pub","subscribeKey":"sub"},
        "assistantRules":[{"id":"r1","name":"rule","criteria":{"and":[{"customer_email":{"operator":"eq","value":"a@b.c"}}]}}]
    """.trimIndent()

    @Test
    fun chatSettingsDocumentIsRead() {
        val settings = moshi.adapter(KusChatSetting::class.java).fromJson(settingsDocument(settingsAttributes))!!
        assertEquals("cs1", settings.id)
        assertEquals(KusPreferredView.CHAT_ONLY, settings.widgetType)
        // No attribute is named availability; the adapter derives it, and with these attributes it
        // comes out KUS_OFFLINE.
        assertEquals(KusChatAvailability.KUS_OFFLINE, settings.availability)
        // The waitMessage attribute is read into defaultWaitMessage.
        assertEquals("Soon", settings.defaultWaitMessage)
        // kbId and brandId come from the relationships block, not from attributes.
        assertEquals("kb1", settings.kbId)
        assertEquals("b1", settings.brandId)
        assertEquals(KusChatSetting.PubNubKeySet("pub", "sub"), settings.sharedPubNubKeySet)
        // The "and" list is read into andCriteria; each criterion holds an operator and a value.
        val criterion = settings.assistantRules!!.single().criteria!!.andCriteria!!.single()
        assertEquals("a@b.c", criterion.value)
    }

    @Test
    fun settingsWithoutARequiredPropertyFailWithItsName() {
        // Removing the member together with its comma keeps the JSON valid, so the only failure
        // left is the missing property.
        val missing = settingsAttributes.replace("\"noHistory\":false,", "")
        val error = runCatching { moshi.adapter(KusChatSetting::class.java).fromJson(settingsDocument(missing)) }
            .exceptionOrNull()
        // The failure is the SDK's own exception carrying the missing property's name, not a Moshi
        // error.
        assertTrue(error is KusMissingPropertyException)
        assertEquals("noHistory", (error as KusMissingPropertyException).propertyName)
    }

    @Test
    fun conversationDocumentIsRead() {
        val document = """
            {"data":{"type":"chat_session","id":"c1","attributes":{
              "preview":"hello","trackingId":"t1","createdAt":"2026-01-02T03:04:05.000Z","lastMessageAt":"2026-01-02T03:05:00.000Z",
              "lockedAt":null,"deleted":false,"isInAssistantMode":false,"brand":"b1",
              "pubnub":{"data":{"channelGroup":"g","channels":[{"name":"c1-conversation","type":"conversation","status":"active"}]}}},
              "relationships":{"mergedTo":{"data":{"type":"chat_session","id":"c2"}}}}}
        """.trimIndent()
        val conversation = moshi.adapter(KusConversation::class.java).fromJson(document)!!
        assertEquals("c1", conversation.id)
        assertEquals("hello", conversation.preview.toString())
        // createdAt is parsed from an ISO-8601 UTC string into epoch milliseconds.
        assertEquals(1767323045000L, conversation.createdAt)
        // mergedTo holds the id from the mergedTo relationship.
        assertEquals("c2", conversation.mergedTo)
        // The channel's type string equals the value of the CONVERSATION enum entry.
        assertEquals(KusChannelType.CONVERSATION.value, conversation.channelInfo.data.channels.single().type)
        assertNull(conversation.lockedAt)
        // With lockedAt null and deleted false, both the closed and deleted flags read false.
        assertFalse(conversation.isConversationClosed)
        assertFalse(conversation.isConversationDeleted)
    }

    /**
     * A conversation with no channel info fails with Moshi's JsonDataException, not the
     * named-property exception that settings raise.
     */
    @Test(expected = JsonDataException::class)
    fun conversationWithoutChannelsFails() {
        moshi.adapter(KusConversation::class.java)
            .fromJson("""{"data":{"type":"chat_session","id":"c1","attributes":{"trackingId":"t1"}}}""")
    }
}
