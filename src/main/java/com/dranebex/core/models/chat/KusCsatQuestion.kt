/*
 * Holds one CSAT question's id, type and prompt, which a generated Moshi adapter reads from JSON
 * and which passes between Android components as a Parcelable.
 */
package com.dranebex.core.models.chat

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class KusCsatQuestion(val id: String,
                           val type: String,
                           val prompt: String
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(id)
        writeString(type)
        writeString(prompt)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<KusCsatQuestion> {
            // Reads back id, type and prompt in the exact order writeToParcel wrote them; a null
            // string in any slot throws at the !!.
            override fun createFromParcel(parcel: Parcel) = KusCsatQuestion(
                            parcel.readString()!!, parcel.readString()!!, parcel.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<KusCsatQuestion>(size)
        }
    }
}
