/*
 * Carries one PLU record (names, tax table, quantity, price, note) as a Parcelable; writeToParcel
 * flattens the fields and the nested Creator rebuilds them in the same sequence.
 */
package com.mx.renmera.sierrapdv.data.model

import android.os.Parcel
import android.os.Parcelable

data class PluBody(
    var id: String,
    var nombre_largo: String,
    var nombre_corto: String,
    var tablaIva: Int,
    var vec: String,
    var mod: String,
    var quantity: Double,
    var todaysPrice: Double,
    var nota: Int
) : Parcelable {
    override fun describeContents() = 0

    /**
     * The write order here is the parcel format: createFromParcel reads in exactly this order, so
     * adding or moving a field needs the same change in both places.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(nombre_largo)
        writeString(nombre_corto)
        writeInt(tablaIva)
        writeString(vec)
        writeString(mod)
        writeDouble(quantity)
        writeDouble(todaysPrice)
        writeInt(nota)
    }

    class Creator : Parcelable.Creator<PluBody> {
        /**
         * Each !! throws if a string comes back null.
         */
        override fun createFromParcel(source: Parcel): PluBody = PluBody(
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readInt(),
            source.readString()!!,
            source.readString()!!,
            source.readDouble(),
            source.readDouble(),
            source.readInt()
        )

        override fun newArray(size: Int): Array<PluBody?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PluBody> = Creator()
    }
}
