/*
 * Quick-reply message template holding body text and actions, typed as QUICK_REPLY and exposed
 * through the base template's messageBody and messageActions.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusQuickReplyMessageTemplate(
  val body: String,
  val actions: List<KusMessageAction>
) : KusMessageTemplate(templateType = KusMessageTemplateType.QUICK_REPLY.value) {
  override val messageBody: String
    get() = body

  override val messageActions: Any
    get() = actions
}
