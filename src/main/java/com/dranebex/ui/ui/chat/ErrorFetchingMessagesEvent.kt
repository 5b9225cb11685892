/*
 * Maps the result of a message fetch to a one-shot UI error event. The event holds null when
 * errors are suppressed or when the failure should not be shown.
 */
package com.dranebex.ui.ui.chat

import com.dranebex.core.exception.KusAuthorizationException
import com.dranebex.core.models.KusResult
import com.dranebex.core.utils.log.KusLog
import com.dranebex.ui.model.KusEvent
import com.dranebex.ui.model.KusUIChatMessageError

internal object ErrorFetchingMessagesEvent : Function2<KusResult<List<Any>>, Boolean, KusEvent<KusUIChatMessageError?>> {
    override operator fun invoke(
        chatMessagesResult: KusResult<List<Any>>,
        showError: Boolean
    ): KusEvent<KusUIChatMessageError?> {
        return if (showError) {
            if (chatMessagesResult is KusResult.Error) {
                // The exception is logged only when showError is true.
                KusLog.kusLogDebug("chatMessageResult exception: ${chatMessagesResult.exception.message}")
            }
            KusEvent(
                when {
                    chatMessagesResult !is KusResult.Error -> null

                    // An error whose message mentions UnknownHostException produces no error UI.
                    chatMessagesResult.exception.message?.contains("UnknownHostException") == true -> null

                    // Authorization failures get their own error kind, and every other error
                    // becomes OTHER_ERROR.
                    chatMessagesResult is KusResult.Error && chatMessagesResult.exception is KusAuthorizationException -> KusUIChatMessageError.AUTH_ERROR
                    else -> KusUIChatMessageError.OTHER_ERROR
                }
            )
        } else {
            KusEvent(null)
        }
    }
}
