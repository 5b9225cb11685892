/*
 * Models an MLL-type chat template whose body text and KusMLLTree of actions back the base
 * template's messageBody and messageActions.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusMLLMessageTemplate(
    val body: String,
    val actions: KusMLLTree
) : KusMessageTemplate(KusMessageTemplateType.MLL.value) {

    override val messageActions get() = actions

    override val messageBody get() = body
}
