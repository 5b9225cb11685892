/*
 * Maps conversation previews marked with the KusConvoPreview qualifier between a plain JSON string
 * and the preview model. Reading always wraps the string in a TextPreview, and writing emits the
 * preview's toString.
 */
package com.dranebex.core.adapters.moshi.chat

import com.dranebex.core.adapters.moshi.KusConvoPreview
import com.dranebex.core.models.chat.KusConversationPreview
import com.dranebex.core.models.chat.TextPreview
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

internal class KusConvoPreviewJsonAdapter {
    @KusConvoPreview
    @FromJson
    fun fromJson(preview: String): KusConversationPreview {
        return TextPreview(preview)
    }

    @ToJson
    fun toJson(@KusConvoPreview preview: KusConversationPreview): String {
        return preview.toString()
    }
}
