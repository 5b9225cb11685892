/*
 * Holds the two optional ids the article screen reads, restored from a Bundle by key name. Each id
 * is null when its key is absent.
 */
package com.dranebex.ui.ui.kb.articles

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * articleId comes from the KB graph's actions; openArticleWithId from the activity's extras when
 * the article graph starts here.
 */
data class KusKbArticleFragmentArgs(
    val articleId: String? = null,
    val openArticleWithId: String? = null
) : NavArgs {
    companion object {
        /**
         * The keys must match those written by the navigation directions, for example articleId.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): KusKbArticleFragmentArgs =
            KusKbArticleFragmentArgs(bundle.getString("articleId"), bundle.getString("openArticleWithId"))
    }
}
