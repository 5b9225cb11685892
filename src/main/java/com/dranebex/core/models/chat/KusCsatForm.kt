/*
 * Models a satisfaction form: its scale, its prompts and an optional list of questions. The
 * questions are parcelable sealed templates told apart by type.
 */
package com.dranebex.core.models.chat

import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusCsatForm(
    var id: String? = null,
    var rawJson: Any? = null,
    val name: String,
    val enabled: Boolean,
    val scale: KusCsatScale,
    val introduction: String,
    val ratingPrompt: String,
    val questions: List<KusCsatQuestionTemplate>?
)

/**
 * A question of a satisfaction form; "type" in its JSON names the kind.
 */
sealed class KusCsatQuestionTemplate(val templateType: String) : Parcelable {
    /**
     * Every question kind must supply an id.
     */
    abstract val id: String
}
