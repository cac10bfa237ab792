/*
 * Wraps a status, a message and a list of Parcelable items so that the whole response can travel
 * in a Parcel. writeToParcel writes the status, the message, an empty typed list and the item
 * count. When there are items, it then writes the first item's class and the full list. Reading
 * resolves that class's CREATOR by reflection, so every item comes back through the first item's
 * creator.
 */
package com.mx.renmera.sierrapdv.data.model

import android.os.Parcel
import android.os.Parcelable

class CustomListResponse<T : Parcelable> (
    val status: String?,
    private val message: String?,
    var data: List<T>
) : Parcelable {
    // Skips the empty list written first, then reads the items through their class's CREATOR.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        ArrayList<T>()
    ) {
        // This consumes the zero length of the empty typed list, which carries no entries after
        // its length.
        parcel.readInt()
        // A count of zero means no class or items follow, and data stays the empty ArrayList.
        if (parcel.readInt() > 0) {
            @Suppress("UNCHECKED_CAST")
            val creator = (parcel.readSerializable() as Class<*>).getField("CREATOR").get(null) as Parcelable.Creator<T>
            data = parcel.createTypedArrayList(creator)!!
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(message)
        parcel.writeTypedList(ArrayList<T>())
        parcel.writeInt(data?.size?:0)
        if (data.isNotEmpty()) {
            // The class is stored so that the reader can look up its static CREATOR field by
            // reflection.
            parcel.writeSerializable(data!![0]::class.java)
            parcel.writeTypedList(data)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CustomListResponse<Parcelable>> {
        override fun createFromParcel(parcel: Parcel): CustomListResponse<Parcelable> {
            return CustomListResponse(parcel)
        }

        override fun newArray(size: Int): Array<CustomListResponse<Parcelable>?> {
            return arrayOfNulls(size)
        }
    }
}
