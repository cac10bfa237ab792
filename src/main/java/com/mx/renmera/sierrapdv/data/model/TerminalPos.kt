/*
 * Describes a point-of-sale terminal as a Realm-stored object that Gson maps from JSON and that
 * can also travel in a Parcel. Realm needs the open class and the no-argument constructor. The
 * Parcel constructor starts from the defaults, then reassigns each field in the exact order that
 * writeToParcel writes them. Any new field must go into both methods at the same position.
 */
package com.mx.renmera.sierrapdv.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class TerminalPos(): RealmObject(), Parcelable {

    /**
     * Realm uses this as the primary key, so the id alone identifies one stored terminal.
     */
    @PrimaryKey
    var id: String = ""

    @SerializedName("descripcion")
    var descripcionTerminalPos: String = ""

    @SerializedName("estado")
    var estado: Int = 0

    @SerializedName("tablero_inicial")
    var tableroInicial = ""

    @SerializedName("descripcion_tablero_inicial")
    var descripcionTableroInicial = ""

    @SerializedName("vec")
    var vec = ""

    @SerializedName("loc")
    var loc = 0

    /**
     * This string is nullable, unlike the earlier ones, so a JSON null or a null read from the
     * Parcel is kept as null.
     */
    @SerializedName("descripcion_loc")
    var descripcionLoc: String? = ""

    @SerializedName("nombre_comercio")
    var nombreComercio: String? = ""

    @SerializedName("tab_pag")
    var tabPag: String? = ""

    @SerializedName("url")
    var url: String? = ""

    @SerializedName("tipo")
    var tipo: Int = 0

    /**
     * The first five strings use !!, so a null in any of them throws. The last four nullable
     * strings may come back as null.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()!!
        descripcionTerminalPos = parcel.readString()!!
        estado = parcel.readInt()
        tableroInicial = parcel.readString()!!
        descripcionTableroInicial = parcel.readString()!!
        vec = parcel.readString()!!
        loc = parcel.readInt()
        descripcionLoc = parcel.readString()
        nombreComercio = parcel.readString()
        tabPag = parcel.readString()
        url = parcel.readString()
        tipo = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(id)
            writeString(descripcionTerminalPos)
            writeInt(estado)
            writeString(tableroInicial)
            writeString(descripcionTableroInicial)
            writeString(vec)
            writeInt(loc)
            writeString(descripcionLoc)
            writeString(nombreComercio)
            writeString(tabPag)
            writeString(url)
            writeInt(tipo)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TerminalPos> {
        override fun createFromParcel(parcel: Parcel): TerminalPos {
            return TerminalPos(parcel)
        }

        override fun newArray(size: Int): Array<TerminalPos?> {
            return arrayOfNulls(size)
        }
    }
}
