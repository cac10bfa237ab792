/*
 * Models one board button entry that Gson fills from the snake-case JSON keys, Realm stores keyed
 * by id, and Android passes between components as a Parcelable. The Parcel constructor reads the
 * eleven values in exactly the order writeToParcel writes them, and CREATOR routes unparceling
 * through that constructor, so a field added or moved in one must change in the other.
 */
package com.mx.renmera.sierrapdv.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class BoardItem(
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
    var plu : PLU? = null,

    @SerializedName(value = "categoria_plu")
    var pluCat: PLU? = null,

    @SerializedName(value = "nombre")
    var name : String? = "",

    @SerializedName(value = "nombre_corto")
    var shortName : String? = null,

    @SerializedName(value = "nombre_largo")
    var longName : String? = null,

    var img : String? = "") : RealmObject(), Parcelable
{

    // The !! on the first three reads holds because writeToParcel writes id, boardId and button
    // from non-null properties; plu and pluCat are read with the PLU class loader so their nested
    // creators resolve.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readInt(), parcel.readString(),
        parcel.readParcelable(PLU::class.java.classLoader), parcel.readParcelable(PLU::class.java.classLoader),
        parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(boardId)
        parcel.writeString(button)
        parcel.writeInt(color)
        parcel.writeString(pluId)
        parcel.writeParcelable(plu, flags)
        parcel.writeParcelable(pluCat, flags)
        parcel.writeString(name)
        parcel.writeString(shortName)
        parcel.writeString(longName)
        parcel.writeString(img)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BoardItem> {
        override fun createFromParcel(parcel: Parcel): BoardItem {
            return BoardItem(parcel)
        }

        override fun newArray(size: Int): Array<BoardItem?> {
            return arrayOfNulls(size)
        }
    }
}
