/*
 * Carries a board button entry like BoardItem, but with one nested PLUv2 instead of two nested
 * objects, so its parcel holds ten values. Gson maps the snake-case keys, Realm keys records by
 * id, and the Parcel constructor must read in the same order writeToParcel writes, with CREATOR
 * delegating to that constructor.
 */
package com.mx.renmera.sierrapdv.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class BoardItemv2  (
    @PrimaryKey
    var id : String = "",

    @SerializedName(value = "tablero_id")
    var boardId : String = "",

    @SerializedName(value = "boton")
    var button : String = "",

    var color : Int= 0,

    @SerializedName(value = "plu_id")
    var pluId : String? = "",

    @SerializedName(value = "plu_vista")
    var plu : PLUv2? = null,

    @SerializedName(value = "nombre")
    var name : String? = "",

    @SerializedName(value = "nombre_corto")
    var shortName : String? = null,

    @SerializedName(value = "nombre_largo")
    var longName : String? = null,

    var img : String? = "") : RealmObject(), Parcelable
{

    // The !! reads rely on id, boardId and button never being written as null; the sixth read must
    // stay readParcelable to match the writeParcelable of plu.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readInt(), parcel.readString(),
        parcel.readParcelable(PLUv2::class.java.classLoader), parcel.readString(), parcel.readString(),
        parcel.readString(), parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(boardId)
        parcel.writeString(button)
        parcel.writeInt(color)
        parcel.writeString(pluId)
        // A null plu is written as a null marker and comes back as null on reading.
        parcel.writeParcelable(plu, flags)
        parcel.writeString(name)
        parcel.writeString(shortName)
        parcel.writeString(longName)
        parcel.writeString(img)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BoardItemv2> {
        override fun createFromParcel(parcel: Parcel): BoardItemv2 {
            return BoardItemv2(parcel)
        }

        override fun newArray(size: Int): Array<BoardItemv2?> {
            return arrayOfNulls(size)
        }
    }
}
