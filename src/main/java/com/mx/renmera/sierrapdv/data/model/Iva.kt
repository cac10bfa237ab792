/*
 * Carries a percentage keyed by cve, read from the JSON keys id and porcentaje, and passed between
 * Android components as a Parcelable.
 */
package com.mx.renmera.sierrapdv.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Iva(
    @SerializedName("id")
    val cve: Int,
    @SerializedName("porcentaje")
    val porcentaje: Double
) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readDouble()) {
    }

    /**
     * Writes cve and then porcentaje, and the parcel constructor reads them in that order, so both
     * must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(cve)
        parcel.writeDouble(porcentaje)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Iva> {
        override fun createFromParcel(parcel: Parcel): Iva {
            return Iva(parcel)
        }

        override fun newArray(size: Int): Array<Iva?> {
            return arrayOfNulls(size)
        }
    }
}
