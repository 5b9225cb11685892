/*
 * Inflates the multi-level list bottom sheet and looks up its back and close controls, its title
 * and the list of choices.
 */
package com.dranebex.ui.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranebex.ui.R

class KusBottomsheetMllBinding private constructor(
    val root: View,
    val back: View,
    val close: View,
    val title: TextView,
    val rvMll: RecyclerView
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): KusBottomsheetMllBinding {
            // With attachToParent true, inflate returns parent rather than the inflated view, so
            // root is then the parent and the lookups search all of it.
            val root = inflater.inflate(R.layout.kus_bottomsheet_mll, parent, attachToParent)
            return KusBottomsheetMllBinding(
                root,
                root.findViewById(R.id.back),
                root.findViewById(R.id.close),
                root.findViewById(R.id.title),
                root.findViewById(R.id.rv_mll)
            )
        }
    }
}
