/*
 * Cuts a TextView's text down to its maxLines once layout has run and appends three dots, keeping
 * spans by resetting the text as spannable.
 */
package com.dranebex.ui.utils.extensions

import android.view.ViewTreeObserver
import android.widget.TextView

fun TextView.ellipsizeSpannableTextView() {
    val textView = this
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener is removed first, so the relayout caused by setText does not run it
            // again.
            textView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            var maxLines = this@ellipsizeSpannableTextView.maxLines
            val layout = textView.layout
            if (layout.lineCount > maxLines) {
                // Example: with maxLines 2 this is the end offset of line index 1.
                val end = layout.getLineEnd(maxLines - 1)
                // Trim three characters to make room for the ellipsis
                textView.setText(textView.text.subSequence(0, end - 3), TextView.BufferType.SPANNABLE)
                textView.append("...")
            }
        }
    })
}
