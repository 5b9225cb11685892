/*
 * Callback for a chosen multi-level list node, from a choice row or an agent bubble's button.
 */
package com.dranebex.ui.ui.chat.itemview

import com.dranebex.core.models.chat.KusMLLChild

interface MLLClickListener {
    fun mllClicked(data: KusMLLChild)
}
