/*
 * Holds a chat satisfaction response that Moshi fills from JSON and that is passed between Android
 * components as a hand-written Parcelable. writeToParcel stores each nullable field as an int flag
 * (0 for null, 1 for present), followed by the value only when it is present. CREATOR reads the
 * fields back in exactly the same order. The status is stored by enum name. The answers are stored
 * as a count followed by each KusCsatAnswer parcel inline.
 */
package com.dranebex.core.models.chat

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import androidx.annotation.Keep
import com.dranebex.core.adapters.moshi.KusOptionalDate
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class KusCsatResponse(
    var status: KusCsatStatus? = null,
    val answers: List<KusCsatAnswer>? = null,
    var rating: Int? = null,
    @KusOptionalDate val lockedAt: Long? = 0L,
    @KusOptionalDate val scheduledFor: Long? = 0L
): Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The flag lets null survive a round trip as null, kept apart from any real value.
        if (status == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The status is written by name, so KusCsatStatus.valueOf on the reading side throws
            // if the name matches no constant.
            dest.writeString(status!!.name)
        }
        if (answers == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The size comes before the elements so the reader knows how many answers to read.
            dest.writeInt(answers.size)
            for (item in answers) {
                // Each answer writes itself inline without a class name. The reader must therefore
                // build it with KusCsatAnswer's creator directly.
                item.writeToParcel(dest, flags)
            }
        }
        if (rating == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(rating!!)
        }
        if (lockedAt == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(lockedAt)
        }
        if (scheduledFor == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(scheduledFor)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<KusCsatResponse> {
            override fun createFromParcel(source: Parcel): KusCsatResponse {
                // Every read here must mirror writeToParcel's order and types, or each later field
                // is read from the wrong bytes.
                val status: KusCsatStatus? = if (source.readInt() == 0)
                    null
                else
                    KusCsatStatus.valueOf(source.readString()!!)
                val answers: List<KusCsatAnswer>? = if (source.readInt() == 0)
                    null
                else {
                    val elemSize = source.readInt()
                    mutableListOf<KusCsatAnswer>().apply {
                        repeat(elemSize) {
                            // parcelableCreator looks up KusCsatAnswer's CREATOR, which consumes
                            // exactly the bytes that answer wrote.
                            add(parcelableCreator<KusCsatAnswer>().createFromParcel(source))
                        }
                    }
                }
                val rating: Int? = if (source.readInt() == 0)
                    null
                else
                    source.readInt()
                val lockedAt: Long? = if (source.readInt() == 0)
                    null
                else
                    source.readLong()
                val scheduledFor: Long? = if (source.readInt() == 0)
                    null
                else
                    source.readLong()

                return KusCsatResponse(status, answers, rating, lockedAt, scheduledFor)
            }

            override fun newArray(size: Int): Array<KusCsatResponse?> = arrayOfNulls(size)
        }
    }
}
