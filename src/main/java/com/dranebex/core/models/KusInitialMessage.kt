/*
 * Lets a message body and its direction travel in a Parcel. writeToParcel stores the body and then
 * the enum name, and CREATOR must read them back in that same order.
 */
package com.dranebex.core.models

import android.os.Parcel
import android.os.Parcelable

import com.dranebex.core.models.chat.KusChatMessageDirection

class KusInitialMessage(val body: String, val direction: KusChatMessageDirection) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(body)
        writeString(direction.name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<KusInitialMessage> {
            override fun createFromParcel(parcel: Parcel) = with(parcel) {
                // Both strings must be present: !! throws on null, and valueOf throws on a name
                // that is not a KusChatMessageDirection constant.
                KusInitialMessage(readString()!!, KusChatMessageDirection.valueOf(readString()!!))
            }

            override fun newArray(size: Int) = arrayOfNulls<KusInitialMessage>(size)
        }
    }

}
