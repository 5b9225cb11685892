/*
 * Holds a selected MLL item's full path and display name, both defaulting to empty strings. It can
 * travel in an Android Parcel as well as in JSON.
 */
package com.dranebex.core.models.chat

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

/**
 * Data class representing the selected item for an MLL
 */
@JsonClass(generateAdapter = true)
@Keep
data class KusMllSelection(
    val fullPath: String = "",
    val displayName: String = ""
) : Parcelable {

    /**
     * Writes the fields in the same order that CREATOR reads them; changing one order without the
     * other swaps the two fields.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(fullPath)
            writeString(displayName)
        }
    }

    override fun describeContents() = 0

    companion object {
        @Suppress("unused")
        @JvmField val CREATOR = object : Parcelable.Creator<KusMllSelection> {
            override fun createFromParcel(parcel: Parcel) =
                KusMllSelection(parcel.readString()!!, parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<KusMllSelection>(size)
        }
    }

}
