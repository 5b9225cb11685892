/*
 * Takes the message list from a success result and passes it to convertChatResponse.
 */
package com.dranebex.ui.ui.chat

import com.dranebex.core.models.KusResult

internal suspend fun KusChatViewModel.convertSuccessResult(result: KusResult<List<Any>>) {
    val chatResponse = (result as KusResult.Success<List<Any>>).data

    convertChatResponse(chatResponse)
}
