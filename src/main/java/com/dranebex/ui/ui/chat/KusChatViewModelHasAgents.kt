/*
 * True only for a successful conversation result whose users list is non-null and non-empty.
 */
package com.dranebex.ui.ui.chat

import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusConversation

internal val KusChatViewModelHasAgents = { result: KusResult<KusConversation> ->
    result is KusResult.Success && !result.data.users.isNullOrEmpty()
}
