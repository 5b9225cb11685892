/*
 * Inflates the main activity layout and exposes its coordinator root, the frame that hosts the
 * navigation fragment, and the bottom navigation view.
 */
package com.dranebex.ui.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.dranebex.ui.R
import com.google.android.material.bottomnavigation.BottomNavigationView

class KusActivityMainBinding private constructor(
    val root: CoordinatorLayout,
    val navHostFragmentContainer: FrameLayout,
    val kusBottomNavigationView: BottomNavigationView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): KusActivityMainBinding {
            // With no parent, the root's own layout_ attributes are not applied, and the cast
            // throws unless the layout's root is a CoordinatorLayout.
            val root = inflater.inflate(R.layout.kus_activity_main, null, false) as CoordinatorLayout
            return KusActivityMainBinding(
                root,
                root.findViewById(R.id.nav_host_fragment_container),
                root.findViewById(R.id.kus_bottom_navigation_view)
            )
        }
    }
}
