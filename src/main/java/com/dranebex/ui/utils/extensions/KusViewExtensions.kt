/*
 * View helpers. show sets VISIBLE, hide sets INVISIBLE, which keeps the view's layout space, and
 * remove sets GONE, which frees it. The keyboard helpers go through InputMethodManager.
 */
package com.dranebex.ui.utils.extensions

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.INVISIBLE
}

fun View.remove() {
    visibility = View.GONE
}

fun View.hideKeyboard() {
    context.getSystemService(InputMethodManager::class.java).hideSoftInputFromWindow(windowToken, 0)
}

fun View.forceShowKeyboard() {
    // Focus comes first, because the input method attaches only to a focused view.
    requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(this, InputMethodManager.SHOW_FORCED)
}
