/*
 * Builds a knowledge-base category from wrapped JSON and fills its subcategories and articles from
 * the wrapper's included entries. The main entry's attributes become the category. Included
 * entries are converted, filtered by visibility flags and indexed by id, then looked up in the
 * order given by the category's own position lists. JSON without wrapper data falls back to a
 * plain parse, and a main entry of another type is logged and gives null.
 */
package com.dranebex.core.adapters.moshi.kb

import com.dranebex.core.models.KusModelType
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.models.kb.KusKbCategory
import com.dranebex.core.utils.log.KusLog
import com.dranebex.core.utils.log.KusRemoteLog
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

internal class KusKbCategoryJsonAdapter {

    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        kusKbCategoryAdapter: JsonAdapter<KusKbCategory>,
        kusKbArticleJsonAdapter: JsonAdapter<KusKbArticle>,
        kusObjectBaseModelAdapter: JsonAdapter<KusObjectBaseModel>,
        jsonObjectAdapter: JsonAdapter<Any>
    ): KusKbCategory? {
        // Peeking keeps the reader positioned for the wrapper parse, and the string is kept as the
        // category's raw JSON.
        val rawJson = jsonObjectAdapter.toJson(jsonReader.peekJson().readJsonValue())
        val kusObjectBaseModel = kusObjectBaseModelAdapter.fromJson(jsonReader)
        // Without wrapper data, the raw string is parsed directly, and no id, children or raw JSON
        // are set on the result here.
        val kusModel = kusObjectBaseModel?.data
            ?: return kusKbCategoryAdapter.fromJson(rawJson)
        return if (kusModel.type == KusModelType.KB_CATEGORY) {
            kusKbCategoryAdapter.fromJsonValue(kusModel.attributes)?.apply {
                id = kusModel.id
                this.rawJson = rawJson
                val subcategoryList = mutableListOf<KusKbCategory>()
                val articlesList = mutableListOf<KusKbArticle>()

                val jsonIdToCategoryMap = mutableMapOf<String, KusKbCategory>()
                val jsonIdToArticleMap = mutableMapOf<String, KusKbArticle>()

                // If two included entries share a key, the later one replaces the earlier one in
                // the map.
                kusObjectBaseModel?.included?.forEach {
                    when (it.type) {
                        KusModelType.KB_CATEGORY -> {
                            kusKbCategoryAdapter.fromJsonValue(it.attributes)?.apply {
                                // A category is indexed only when disabled and deleted are both
                                // false and published is true, so any other category never appears
                                // as a subcategory.
                                if (disabled == false && deleted == false && published == true) {
                                    // Inside this apply, id is the included category's own id and
                                    // it is the included entry.
                                    id = it.id
                                    jsonIdToCategoryMap[id] = this
                                }
                            }
                        }
                        KusModelType.KB_ARTICLE -> {
                            kusKbArticleJsonAdapter.fromJsonValue(it.attributes)
                                ?.takeIf { it.published }?.apply {
                                    id = it.id
                                    // Articles are keyed by their articleId rather than by the
                                    // entry id, and articles without an articleId are left out.
                                    articleId?.let {
                                        jsonIdToArticleMap[it] = this
                                    }
                                }
                        }
                        else -> {}
                    }
                }

                // The order follows categoryPositions and positions, ids with no match are
                // skipped, and indexed items not listed are dropped. For example, positions [a2,
                // a9, a1] with a1 and a2 indexed gives articles [a2, a1].
                this.categoryPositions.forEach {
                    jsonIdToCategoryMap[it]?.let {
                        subcategoryList.add(it)
                    }
                }
                this.positions.forEach {
                    jsonIdToArticleMap[it]?.let {
                        articlesList.add(it)
                    }
                }

                subcategories = subcategoryList
                articles = articlesList

            }
        } else {
            val tag = KusKbCategoryJsonAdapter::class.toString()
            val errorMessage =
                "Expected Document type is: category. Returned Document type is: ${kusModel.type}"
            KusRemoteLog.logError(tag, errorMessage)
            KusLog.kusLogError("Error in conversion of KusKbCategory object. $errorMessage")
            null
        }
    }
}
