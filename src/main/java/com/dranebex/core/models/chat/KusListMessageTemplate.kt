/*
 * Models a list-type chat template whose body text and action list back the base template's
 * messageBody and messageActions.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusListMessageTemplate(
        val body: String,
        val actions: List<KusKObjectAction>
) : KusMessageTemplate(templateType = KusMessageTemplateType.LIST.value) {

    override val messageActions get() = actions

    override val messageBody get() = body
}
