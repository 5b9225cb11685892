/*
 * Describes a radio-type CSAT question template, passing the RADIO type value up to
 * KusCsatQuestionTemplate, and implements Parcelable by hand.
 */
package com.dranebex.core.models.chat

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class KusCsatRadioTemplate(
    override val id: String,
    val prompt: String,
    val isRequired: Boolean,
    val type: String?,
    val enumeration: List<String>,
    val enumerationRaw: List<String>?

) : KusCsatQuestionTemplate(KusCsatQuestionTemplateType.RADIO.value), Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(id)
        writeString(prompt)
        // isRequired is stored as the int 1 or 0 and read back as true for any nonzero value.
        writeInt(if (isRequired) 1 else 0)
        writeString(type)
        writeStringList(enumeration)
        // For the nullable fields, Parcel writes a null marker that readString and
        // createStringArrayList turn back into null.
        writeStringList(enumerationRaw)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<KusCsatRadioTemplate> {
            override fun createFromParcel(parcel: Parcel): KusCsatRadioTemplate {
                // The reads must stay in write order; id, prompt and enumeration are forced
                // non-null with !!.
                return KusCsatRadioTemplate(id = parcel.readString()!!,
                        prompt = parcel.readString()!!, isRequired = parcel.readInt() != 0,
                        type = parcel.readString(), enumeration = parcel.createStringArrayList()!!,
                        enumerationRaw = parcel.createStringArrayList())
            }

            override fun newArray(size: Int) = arrayOfNulls<KusCsatRadioTemplate>(size)
        }
    }
}
