/*
 * Builds the navigation actions that leave the root category screen. Each one attaches its id
 * under the argument key the target screen reads.
 */
package com.dranebex.ui.ui.kb.rootcategory

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dranebex.ui.R

/**
 * The constructor is private, so only the companion's factory functions create directions.
 */
internal class KusKbRootCategoryFragmentDirections private constructor() {
    companion object {
        fun actionFromRootCategoryToSearch(): NavDirections =
            ActionOnlyNavDirections(R.id.action_from_root_category_to_search)

        fun actionFromRootCategoryToSubCategory(categoryId: String): NavDirections =
            ActionFromRootCategoryToSubCategory(categoryId)

        fun actionFromRootCategoryToArticle(articleId: String): NavDirections =
            ActionFromRootCategoryToArticle(articleId)
    }

    /**
     * These are data classes, so two directions built with the same id are equal.
     */
    private data class ActionFromRootCategoryToSubCategory(val categoryId: String) : NavDirections {
        override fun getActionId(): Int = R.id.action_from_root_category_to_sub_category

        /**
         * categoryId is the argument key the subcategory destination is given.
         */
        override fun getArguments(): Bundle = Bundle().apply { putString("categoryId", categoryId) }
    }

    private data class ActionFromRootCategoryToArticle(val articleId: String) : NavDirections {
        override fun getActionId(): Int = R.id.action_from_root_category_to_article

        /**
         * articleId is the key that KusKbArticleFragmentArgs.fromBundle reads.
         */
        override fun getArguments(): Bundle = Bundle().apply { putString("articleId", articleId) }
    }
}
