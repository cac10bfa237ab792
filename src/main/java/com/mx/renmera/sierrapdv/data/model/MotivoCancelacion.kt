/*
 * Pairs an integer id with a description, read from the JSON keys ptr and pos, and passed between
 * Android components as a Parcelable that writes id and then description.
 */
package com.mx.renmera.sierrapdv.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class MotivoCancelacion(
    @SerializedName("ptr") val id: Int,
    @SerializedName("pos") val description: String
):Parcelable{
    /**
     * If the string read back is null, !! throws a NullPointerException, because description
     * cannot be null.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MotivoCancelacion> {
        override fun createFromParcel(parcel: Parcel): MotivoCancelacion {
            return MotivoCancelacion(parcel)
        }

        override fun newArray(size: Int): Array<MotivoCancelacion?> {
            return arrayOfNulls(size)
        }
    }
}
