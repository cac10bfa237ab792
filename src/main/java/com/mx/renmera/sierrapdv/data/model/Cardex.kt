/*
 * Holds one record that Gson maps from JSON keys that differ from the property names, including a
 * nested PLUv2, and lets the record be passed through Android Parcels. writeToParcel writes all
 * nineteen properties in declaration order, and the Parcel constructor reads them back in that
 * same order with matching read calls. Parcel values carry no names, so any added, removed or
 * reordered property must change both methods the same way. The CREATOR companion is what the
 * framework uses to rebuild instances and arrays.
 */
package com.mx.renmera.sierrapdv.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Only vod is declared var, so it is the one property that can be reassigned after construction.
 */
data class Cardex(
    val id: Int,
    @SerializedName("cuenta_perteneciente")
    val ownedAccount: String,
    @SerializedName("hora")
    val hour: String?,
    @SerializedName("fecha")
    val date: String?,
    val pos: String?,
    @SerializedName("nombre_largo")
    val nombre_largo: String?,
    @SerializedName("nombre_corto")
    val nombre_corto: String?,
    @SerializedName("uni")
    val uni: Double,
    @SerializedName("sub")
    val sub: Double,
    @SerializedName("cuenta_id")
    val accountId: String?,
    @SerializedName("not")
    val note: String?,
    @SerializedName("sta_env")
    val sentStatus: String?,
    @SerializedName("cancelado_gerente")
    val managerCanceled: String?,
    @SerializedName("hora_cancelado")
    val cancelTime: String?,
    @SerializedName("plu_id")
    val pluId: String?,
    @SerializedName("iva")
    val iva: Double,
    @SerializedName("vod")
    var vod: String?,
    val plu: PLUv2?,
    @SerializedName("can")
    val quantity: Double

) : Parcelable {
    /**
     * The !! on ownedAccount throws a NullPointerException if the string read at that position is
     * null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readParcelable(PLUv2::class.java.classLoader),
        parcel.readDouble()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(ownedAccount)
        parcel.writeString(hour)
        parcel.writeString(date)
        parcel.writeString(pos)
        parcel.writeString(nombre_largo)
        parcel.writeString(nombre_corto)
        parcel.writeDouble(uni)
        parcel.writeDouble(sub)
        parcel.writeString(accountId)
        parcel.writeString(note)
        parcel.writeString(sentStatus)
        parcel.writeString(managerCanceled)
        parcel.writeString(cancelTime)
        parcel.writeString(pluId)
        parcel.writeDouble(iva)
        parcel.writeString(vod)
        // A null plu is accepted here, and readParcelable in the Parcel constructor returns it as
        // null.
        parcel.writeParcelable(plu, flags)
        parcel.writeDouble(quantity)
    }

    /**
     * Zero marks the contents as holding no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so the framework finds the static CREATOR field that every
     * Parcelable needs.
     */
    companion object CREATOR : Parcelable.Creator<Cardex> {
        override fun createFromParcel(parcel: Parcel): Cardex {
            return Cardex(parcel)
        }

        /**
         * newArray must return an array of the requested size, so it is filled with nulls.
         */
        override fun newArray(size: Int): Array<Cardex?> {
            return arrayOfNulls(size)
        }
    }
}
