/*
 * Compound view that inflates the logo layout into itself at construction. Clicking anywhere on
 * the layout's root opens a fixed link from string resources in the browser. The logo label is
 * filled from a string resource.
 */
package com.syvinor.shake.internal.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.syvinor.shake.R
import com.syvinor.shake.internal.utils.BrowserLauncher
import com.syvinor.shake.internal.utils.setClickListener

class LogoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle) {

    init {
        setupView(context)
    }

    private fun setupView(context: Context) {
        val view = inflate(context, R.layout.shake_sdk_component_logo, this)

        val root = view.findViewById<View>(R.id.shake_sdk_view_root)
        root.setClickListener {
            val url = context.getString(R.string.shake_sdk_logo_link)
            BrowserLauncher.openUrl(context, url)
        }

        // LogoTextView
        val logoText = view.findViewById<TextView>(R.id.shake_sdk_text_logo)
        // getText keeps any styling in the resource text, which getString would drop.
        logoText.text = logoText.context.getText(R.string.shake_sdk_logo_text)
    }
}
