/*
 * Turns wrapped knowledge-base article JSON into article objects for Moshi, which picks between
 * the two methods by return type: a list of articles or a single article. Each method first parses
 * an outer model whose entries carry a type, an id and an attribute map. It then converts only the
 * attributes of entries typed as articles and copies in the entry id and the raw JSON. Type
 * mismatches and failed parses are logged, and those entries are dropped or the method returns
 * null.
 */
package com.dranebex.core.adapters.moshi.kb

import com.dranebex.core.models.KusArrayBaseModel
import com.dranebex.core.models.KusModelType
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.utils.log.KusLog
import com.dranebex.core.utils.log.KusRemoteLog
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

internal class KusKbArticleJsonAdapter {

    /**
     * The whole value is read once so it can be parsed as the array wrapper and also stored on
     * each article. An empty data list gives an empty list. A missing wrapper or missing data is
     * logged locally and remotely and gives null. Entries of another type, or entries that fail to
     * convert, are dropped, so the result can be shorter than the data list.
     */
    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        kusKbArticleAdapter: JsonAdapter<KusKbArticle>,
        kusArrayBaseModelAdapter: JsonAdapter<KusArrayBaseModel>
    ): List<KusKbArticle>? {
        val jsonValue = jsonReader.readJsonValue()
        return kusArrayBaseModelAdapter.fromJsonValue(jsonValue)?.data?.let { kusModelList ->
            kusModelList.mapNotNull { kusModel ->
                if (kusModel.type == KusModelType.KB_ARTICLE) {
                    try {
                        kusKbArticleAdapter.fromJsonValue(kusModel.attributes)?.also { kusKbArticle ->
                            kusKbArticle.id = kusModel.id
                            // Each article gets the whole response value, not just its own entry.
                            kusKbArticle.rawJson = jsonValue
                        }
                    } catch (e: Exception) {
                        // One bad entry is logged and skipped instead of failing the whole list.
                        KusLog.kusLogError("Error in conversion of kb article object", e)
                        null
                    }
                } else null
            }
        } ?: run {
            val tag = KusKbArticleJsonAdapter::class.toString()
            val errorMessage = "Error in conversion of List of KusKbArticle"
            KusRemoteLog.logError(tag, errorMessage)
            KusLog.kusLogError(errorMessage)
            null
        }
    }

    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        kusKbArticleAdapter: JsonAdapter<KusKbArticle>,
        kusObjectBaseModelAdapter: JsonAdapter<KusObjectBaseModel>,
        jsonObjectAdapter: JsonAdapter<Any>
    ): KusKbArticle? {
        // peekJson reads a copy and leaves the reader unconsumed, so the wrapper parse below still
        // starts at this value. The copy is serialized back to a string for rawJson.
        val rawJson = jsonObjectAdapter.toJson(jsonReader.peekJson().readJsonValue())
        // When there is no wrapper data, the same JSON is parsed as a plain article, so unwrapped
        // article JSON also works. That result gets no id or raw JSON set here.
        val kusModel = kusObjectBaseModelAdapter.fromJson(jsonReader)?.data
            ?: return kusKbArticleAdapter.fromJson(rawJson)
        return if (kusModel.type == KusModelType.KB_ARTICLE) {
            kusKbArticleAdapter.fromJsonValue(kusModel.attributes)?.apply {
                id = kusModel.id
                this.rawJson = rawJson
            }
        } else {
            val tag = KusKbArticleJsonAdapter::class.toString()
            val errorMessage =
                "Expected Document type is: article. Returned Document type is: ${kusModel.type}"
            KusRemoteLog.logError(tag, errorMessage)
            KusLog.kusLogError("Error in conversion of KusKbArticle object. $errorMessage")
            null
        }
    }
}
