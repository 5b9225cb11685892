/*
 * Fills the shared message layout with the chat-disabled text once its view exists.
 */
package com.dranebex.ui.ui.disabled

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dranebex.ui.R

/**
 * Shown when chat is disabled or its settings can't be had.
 */
internal class KusChatDisabledFragment : Fragment(R.layout.kus_fragment_message) {
    /**
     * The layout's root is cast to TextView, so kus_fragment_message must stay a single TextView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (view as TextView).setText(R.string.kus_chat_disabled)
    }
}
