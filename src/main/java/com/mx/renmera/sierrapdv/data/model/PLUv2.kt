/*
 * Extends the price-list item with nine prices, a tabIva number and several string codes that
 * Realm stores and Gson maps from JSON. It also adds in-memory fields that Realm ignores:
 * quantity, canceled, tablerosObligatorios, todaysPrice, nota and hora. Every field, stored or
 * ignored, goes into the parcel, and writeToParcel and the parcel constructor keep them in the
 * same order. toPluBody builds a PluBody from a subset of these fields.
 */
package com.mx.renmera.sierrapdv.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

open class PLUv2(): RealmObject(), Parcelable {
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

    @SerializedName("precio4")
    var price4: Double = 0.0
    @SerializedName("precio5")
    var price5: Double = 0.0
    @SerializedName("precio6")
    var price6: Double = 0.0
    @SerializedName("precio7")
    var price7: Double = 0.0
    @SerializedName("precio8")
    var price8: Double = 0.0
    @SerializedName("precio9")
    var price9: Double = 0.0

    @SerializedName("tablaIva")
    var tabIva: Int = 0

    @SerializedName("tabla_sig")
    var tablaSig: String? = ""

    @SerializedName("vec")
    var vec: String? = ""

    @SerializedName("mod")
    var mod: String? = ""

    @SerializedName("can")
    var cantidadCubeta: String? = ""

    @SerializedName("txt")
    var txt: String? = ""

    /**
     * Unlike the Int in PLU, quantity is a Double here, so fractional amounts such as 1.5 survive
     * both the parcel and toPluBody.
     */
    @Ignore
    var quantity:Double = 0.0

    @Ignore
    var canceled: String? = ""

    @Ignore
    var tablerosObligatorios: List<String>? = null

    @Ignore
    var todaysPrice: Double = 0.0

    /**
     * nota starts at 1, not 0, so a newly built item carries 1 unless something sets it.
     */
    @Ignore
    var nota: Int = 1

    @Ignore
    var hora: String? = ""


    /**
     * Reads the same types in the same order as writeToParcel, with the ignored fields last, so a
     * new field has to go at the same position in both methods.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        longName = parcel.readString()
        shortName = parcel.readString()
        price1 = parcel.readDouble()
        price2 = parcel.readDouble()
        price3 = parcel.readDouble()
        price4 = parcel.readDouble()
        price5 = parcel.readDouble()
        price6 = parcel.readDouble()
        price7 = parcel.readDouble()
        price8 = parcel.readDouble()
        price9 = parcel.readDouble()


        tabIva = parcel.readInt()
        tablaSig = parcel.readString()
        vec = parcel.readString()
        mod = parcel.readString()
        cantidadCubeta = parcel.readString()
        txt = parcel.readString()
        quantity = parcel.readDouble()
        canceled = parcel.readString()
        // A null list written by writeStringList comes back here as null, and a non-null list
        // comes back as a new ArrayList.
        tablerosObligatorios = parcel.createStringArrayList()
        todaysPrice = parcel.readDouble()
        nota = parcel.readInt()
        hora = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(longName)
        parcel.writeString(shortName)
        parcel.writeDouble(price1)
        parcel.writeDouble(price2)
        parcel.writeDouble(price3)
        parcel.writeDouble(price4)
        parcel.writeDouble(price5)
        parcel.writeDouble(price6)
        parcel.writeDouble(price7)
        parcel.writeDouble(price8)
        parcel.writeDouble(price9)

        parcel.writeInt(tabIva)
        parcel.writeString(tablaSig)
        parcel.writeString(vec)
        parcel.writeString(mod)
        parcel.writeString(cantidadCubeta)
        parcel.writeString(txt)
        parcel.writeDouble(quantity)
        parcel.writeString(canceled)
        parcel.writeStringList(tablerosObligatorios)
        parcel.writeDouble(todaysPrice)
        parcel.writeInt(nota)
        parcel.writeString(hora)
    }

    /**
     * Passes id, longName, shortName, tabIva, vec, mod, quantity, todaysPrice and nota, in that
     * order. The !! on the five strings throws NullPointerException if any of them is null, for
     * example when the JSON gave null for vec. The prices, tablaSig, cantidadCubeta, txt,
     * canceled, tablerosObligatorios and hora are not carried over.
     */
    fun toPluBody(): PluBody {
        return PluBody(
            id!!,
            longName!!,
            shortName!!,
            tabIva,
            vec!!,
            mod!!,
            quantity,
            todaysPrice,
            nota
        )
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PLUv2> {
        override fun createFromParcel(parcel: Parcel): PLUv2 {
            return PLUv2(parcel)
        }

        override fun newArray(size: Int): Array<PLUv2?> {
            return arrayOfNulls(size)
        }
    }

}
