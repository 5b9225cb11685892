/*
 * Creates the navigation directions from the search screen: the factory wraps an article id in a
 * private data class, which supplies the open-article action id and a Bundle that carries the id
 * under "articleId".
 */
package com.dranebex.ui.ui.kb.search

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dranebex.ui.R

/**
 * The constructor is private, so directions can be obtained only through the companion factory.
 */
internal class KusKbSearchFragmentDirections private constructor() {
    private data class ActionOpenArticle(
        val articleId: String = "invalid_page"
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_open_article

        override fun getArguments(): Bundle {
            // A new Bundle is built on every call.
            val result = Bundle()
            result.putString("articleId", this.articleId)
            return result
        }
    }

    companion object {
        fun actionOpenArticle(articleId: String = "invalid_page"): NavDirections =
            ActionOpenArticle(articleId)
    }
}
