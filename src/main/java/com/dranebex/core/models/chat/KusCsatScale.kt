/*
 * Describes a satisfaction scale with high and low labels, a scale type and an option count. It is
 * parceled as four values in declaration order, with the type stored by enum name.
 */
package com.dranebex.core.models.chat

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class KusCsatScale(
    val labelHigh: String,
    val labelLow: String,
    val type: KusSatisfactionScaleType,
    val options: Int
): Parcelable {
    /**
     * The write order must match the argument order that CREATOR reads back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(labelHigh)
        dest.writeString(labelLow)
        dest.writeString(type.name)
        dest.writeInt(options)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<KusCsatScale> {
            // The labels are non-null, so writeToParcel never stores a null string for them.
            // KusSatisfactionScaleType.valueOf throws for an unknown type name.
            override fun createFromParcel(source: Parcel): KusCsatScale = KusCsatScale(
                    source.readString()!!,
                    source.readString()!!,
                    KusSatisfactionScaleType.valueOf(source.readString()!!),
                    source.readInt()
            )

            override fun newArray(size: Int): Array<KusCsatScale?> = arrayOfNulls(size)
        }
    }
}
