/*
 * Deflection message template carrying body text, actions and follow-up text, exposed through the
 * base template's body and actions properties.
 */
package com.dranebex.core.models.chat

import com.dranebex.core.models.kb.KusKbArticle
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class KusKbDeflectMessageTemplate(
  public val body: String,
  public val actions: List<KusMessageAction>,
  @Transient
  public var articles: List<KusKbArticle> = emptyList(),
  public val followupText: String,
) : KusMessageTemplate(templateType = KusMessageTemplateType.DEFLECTION.value) {
  override val messageBody: String get() = body
  override val messageActions: Any get() = actions
}
