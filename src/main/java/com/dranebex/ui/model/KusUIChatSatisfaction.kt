/*
 * Turns a satisfaction record into the form the chat shows, filling gaps in the form with
 * defaults.
 */
package com.dranebex.ui.model

import com.dranebex.core.models.chat.KusCsatTextTemplate
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.chat.KusUser

/**
 * The satisfaction form as the chat shows it: a rating from 1 to options, and a comment when the
 * form has a text question. rating is set once the customer has answered.
 */
data class KusUIChatSatisfaction(
    val introduction: String?,
    val ratingPrompt: String?,
    val options: Int,
    val commentPrompt: String?,
    val rating: Int?,
    val user: KusUser?
)

/**
 * A missing form or scale gives 5 options. The comment prompt is the first text question's prompt,
 * or null without one, and rating stays null until the response has one.
 */
fun KusSatisfaction.asUIModel(user: KusUser?) = KusUIChatSatisfaction(
    introduction = form?.introduction,
    ratingPrompt = form?.ratingPrompt,
    options = form?.scale?.options ?: 5,
    commentPrompt = form?.questions?.filterIsInstance<KusCsatTextTemplate>()?.firstOrNull()?.prompt,
    rating = response?.rating,
    user = user
)
