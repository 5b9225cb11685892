/*
 * Fills the shared message layout with an error that names the missing property, read from the
 * arguments under MISSING_PROPERTY.
 */
package com.dranebex.ui.ui.error

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dranebex.ui.R

/**
 * Shown when the chat settings lack a property the SDK needs; names the property.
 */
internal class KusErrorFragment : Fragment(R.layout.kus_fragment_message) {
    /**
     * With no arguments or no such key, null is passed in as the property name.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (view as TextView).text =
            getString(R.string.kus_error_missing_property, arguments?.getString("MISSING_PROPERTY"))
    }
}
