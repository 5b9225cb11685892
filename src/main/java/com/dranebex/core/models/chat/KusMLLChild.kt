/*
 * Represents one node of a recursive tree with an id, a display name and an optional list of child
 * nodes, and can be read by Moshi and passed through Android Parcels. writeToParcel and
 * CREATOR.createFromParcel must mirror each other exactly: both strings come first, then a
 * presence flag, then the child count and each child in order.
 */
package com.dranebex.core.models.chat

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class KusMLLChild(val id: String = "",
                       val displayName: String = "",
                       val children: List<KusMLLChild>?): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(id)
            writeString(displayName)
            // Flag 0 marks null children and flag 1 an existing list, so an empty list (flag 1,
            // size 0) stays distinct from null after a round trip.
            if (children == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(children.size)
                children.forEach { it.writeToParcel(out, flags) }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<KusMLLChild> =
            object : Parcelable.Creator<KusMLLChild> {
                override fun createFromParcel(parcel: Parcel): KusMLLChild {
                    with(parcel) {
                        // writeToParcel never writes a null string for these fields, so the !!
                        // holds for parcels this class produced.
                        val id = readString()!!
                        val displayName = readString()!!
                        val children = if (readInt() == 0) null else {
                            val size = readInt()
                            ArrayList<KusMLLChild>(size).also {
                                for (i in 0 until size) {
                                    // This calls the same Creator method recursively, so reading
                                    // goes as deep as the tree.
                                    it.add(createFromParcel(this))
                                }
                            }
                        }
                        return KusMLLChild(id, displayName, children)
                    }
                }

                override fun newArray(size: Int): Array<KusMLLChild?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
