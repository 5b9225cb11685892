/*
 * Typed navigation arguments for the sub-category screen. fromBundle throws
 * IllegalArgumentException when the bundle has no categoryId string, so the screen never opens
 * without an id.
 */
package com.dranebex.ui.ui.kb.subcategory

import android.os.Bundle
import androidx.navigation.NavArgs

data class KusKbSubCategoryFragmentArgs(val categoryId: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): KusKbSubCategoryFragmentArgs =
            KusKbSubCategoryFragmentArgs(
                requireNotNull(bundle.getString("categoryId")) { "Required argument \"categoryId\" is missing" }
            )
    }
}
