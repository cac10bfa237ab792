/*
 * Wraps a status, a message and one optional Parcelable payload so that the response can travel in
 * a Parcel.
 */
package com.mx.renmera.sierrapdv.data.model

import android.os.Parcel
import android.os.Parcelable

data class CustomResponse<T : Parcelable>(
    val status: String?,
    val message: String?,
    val data: T?
) : Parcelable {
    /**
     * Fields are read in the same order that writeToParcel writes them, and a null payload reads
     * back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(CustomResponse<T>::data::class.java.classLoader)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(message)
        // writeParcelable stores the payload's class name before its fields, and readParcelable
        // uses that name to find its CREATOR.
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This creator fixes the type argument to Parcelable, so the responses it rebuilds are typed
     * CustomResponse<Parcelable>.
     */
    companion object CREATOR : Parcelable.Creator<CustomResponse<Parcelable>> {
        override fun createFromParcel(parcel: Parcel): CustomResponse<Parcelable> {
            return CustomResponse(parcel)
        }

        override fun newArray(size: Int): Array<CustomResponse<Parcelable>?> {
            return arrayOfNulls(size)
        }
    }
}
