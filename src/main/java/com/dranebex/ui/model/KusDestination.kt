/*
 * Pairs each support-screen navigation graph with the bottom navigation item that opens it.
 */
package com.dranebex.ui.model

import com.dranebex.ui.R

/**
 * The navigation graphs of the support screen; CHAT and KB are the tabs of the bottom navigation,
 * whose item ids are the ids of their graphs.
 */
enum class KusDestination(val navigationId: Int, val bottomViewId: Int) {
    CHAT(R.xml.kus_nav_chat, R.id.kus_nav_chat),
    KB(R.xml.kus_nav_kb, R.id.kus_nav_kb),
    /**
     * A bottomViewId of 0 means the graph has no bottom navigation item.
     */
    KB_ARTICLE(R.xml.kus_nav_kb_article, 0),
    DISABLED(R.xml.kus_nav_disabled, 0),
    ERROR(R.xml.kus_nav_error, 0)
}
