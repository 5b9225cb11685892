/*
 * Receives a tapped knowledge base category from its list row.
 */
package com.dranebex.ui.ui.kb.itemview

import com.dranebex.core.models.kb.KusKbCategory

interface KbCategoryItemListener {
    fun onClick(category: KusKbCategory)
}
