/*
 * Holds a price-list item that Realm stores and Gson fills from JSON keys such as nombre_largo and
 * precio1. Android passes it between components as a Parcelable. The parcel constructor reads
 * fields in the same order that writeToParcel writes them, and Android calls CREATOR to rebuild
 * instances.
 */
package com.mx.renmera.sierrapdv.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

open class PLU(): RealmObject(), Parcelable {
    @PrimaryKey
    var id: String? = ""
    @SerializedName("nombre_largo")
    var longName: String? = ""
    @SerializedName("nombre_corto")
    var shortName: String? = ""
    @SerializedName("precio1")
    var price1: Double = 0.0
    @SerializedName("precio2")
    var price2: Double = 0.0
    @SerializedName("precio3")
    var price3: Double = 0.0

    /**
     * Realm does not store quantity, so it lives only on the instance, but it is still copied
     * through the parcel.
     */
    @Ignore
    var quantity:Int = 0

    /**
     * Must read the same types in the same order as writeToParcel; swapping two reads would
     * silently shift every later value.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        longName = parcel.readString()
        shortName = parcel.readString()
        price1 = parcel.readDouble()
        price2 = parcel.readDouble()
        price3 = parcel.readDouble()
        quantity = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(longName)
        parcel.writeString(shortName)
        parcel.writeDouble(price1)
        parcel.writeDouble(price2)
        parcel.writeDouble(price3)
        parcel.writeInt(quantity)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PLU> {
        override fun createFromParcel(parcel: Parcel): PLU {
            return PLU(parcel)
        }

        override fun newArray(size: Int): Array<PLU?> {
            return arrayOfNulls(size)
        }
    }

}
