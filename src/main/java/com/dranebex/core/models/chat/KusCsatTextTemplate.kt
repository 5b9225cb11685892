/*
 * A text question in a CSAT request, read from JSON through the Moshi adapter that JsonClass asks
 * for, and passed through Android Parcels. writeToParcel stores id, prompt, isRequired and type in
 * that order, and CREATOR reads them back in the same order.
 */
package com.dranebex.core.models.chat

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

/**
 * A CSAT request's text question.
 * */
@JsonClass(generateAdapter = true)
@Keep
data class KusCsatTextTemplate(
        override val id: String,
        val prompt: String,
        val isRequired: Boolean,
        val type: String?
) : KusCsatQuestionTemplate(KusCsatQuestionTemplateType.TEXT.value) {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<KusCsatTextTemplate> = object : Parcelable.Creator<KusCsatTextTemplate> {
            override fun newArray(size: Int) = arrayOfNulls<KusCsatTextTemplate?>(size)
            // Reads must follow writeToParcel's order. id and prompt are asserted non-null, but
            // type may be null.
            override fun createFromParcel(source: Parcel) = KusCsatTextTemplate(
                    source.readString()!!,
                    source.readString()!!,
                    source.readInt() != 0,
                    source.readString()
            )
        }
    }

    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(prompt)
        dest.writeInt((if (isRequired) 1 else 0))
        dest.writeString(type)
    }
}
