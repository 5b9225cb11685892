/*
 * Decides whether branding shows: never while the scroll button is visible, otherwise as the chat
 * setting says.
 */
package com.dranebex.ui.ui.chat

import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.KusResult

internal val KusChatViewModelDranebexBranding = { result: KusResult<KusChatSetting>, showScrollButton: ScrollButtonState ->
    val kusChatSetting = result.dataOrNull
    val showBranding = kusChatSetting?.showBrandingIdentifier ?: true

    if (showScrollButton.shouldShowButton) {
        false
    } else {
        showBranding
    }
}
