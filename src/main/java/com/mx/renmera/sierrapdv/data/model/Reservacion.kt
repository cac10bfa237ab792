/*
 * Holds a reservation record that Gson fills from the JSON keys id_res, num_res and hora_res, and
 * that Android can pass between components in a Parcel. The Parcel constructor reads the three
 * strings in the same order that writeToParcel writes them.
 */
package com.mx.renmera.sierrapdv.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Reservacion(

        @SerializedName("id_res")
        val id: String,

        @SerializedName("num_res")
        val numeroReservacion: String,

        @SerializedName("hora_res")
        val horaReservacion: String

): Parcelable {

    /**
     * Each read uses !!, so a null string in the Parcel throws instead of building a reservation.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(numeroReservacion)
        parcel.writeString(horaReservacion)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Reservacion> {
        override fun createFromParcel(parcel: Parcel): Reservacion {
            return Reservacion(parcel)
        }

        override fun newArray(size: Int): Array<Reservacion?> {
            return arrayOfNulls(size)
        }
    }
}
