/*
 * One line of text, shown as a list row by KusTextItemView.
 */
package com.dranebex.ui.ui.customviews

data class KusTextItem(val text: String)
