/*
 * Builds the navigation directions for leaving the subcategory screen: to search, to another
 * subcategory, or to an article. Callers use the companion functions, since the constructor is
 * private. Each returns a NavDirections whose action id selects the destination and whose Bundle
 * carries any string argument.
 */
package com.dranebex.ui.ui.kb.subcategory

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import android.os.Bundle

import com.dranebex.ui.R

class KusKbSubCategoryFragmentDirections private constructor() {
    companion object {
        fun actionFromSubCategoryToSearch(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_from_sub_category_to_search)
        }

        fun actionFromSubCategoryToSubCategory(categoryId: String): NavDirections {
            return ActionFromSubCategoryToSubCategory(categoryId)
        }

        /**
         * If the caller passes no argument, the string "1" is sent as articleId.
         */
        fun actionFromSubCategoryToArticle(articleId: String = "1"): NavDirections {
            return ActionFromSubCategoryToArticle(articleId)
        }
    }

    private data class ActionFromSubCategoryToSubCategory(
            val categoryId: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_from_sub_category_to_sub_category

        override fun getArguments(): Bundle {
            val result = Bundle()
            // The key must match the argument name the destination reads, or it will not find the
            // id.
            result.putString("categoryId", this.categoryId)
            return result
        }
    }

    private data class ActionFromSubCategoryToArticle(
            val articleId: String = "1"
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_from_sub_category_to_article

        override fun getArguments(): Bundle {
            val result = Bundle()
            // Same rule as above: the destination reads the id under "articleId".
            result.putString("articleId", this.articleId)
            return result
        }
    }
}
