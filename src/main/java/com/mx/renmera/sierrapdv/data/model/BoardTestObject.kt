/*
 * Holds grid placement values (row, column, spans and weights), text styling flags and an optional
 * nested BoardItem, with Gson mapping the snake-case keys and Realm keying records by the integer
 * id. Parceling writes the fourteen values in a fixed order and encodes each Boolean as a byte.
 * The secondary constructor decodes them back through named arguments, and CREATOR is the entry
 * point the framework calls to rebuild an instance.
 */
package com.mx.renmera.sierrapdv.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor; an object
 * built that way has white, non-bold text at size 14, view type 6 and no nested item.
 */
open class BoardTestObject  (
    @PrimaryKey
    var id: Int = 0,

    @SerializedName(value = "row_span")
    var rowSpan : Int = 0,

    @SerializedName(value = "column_span")
    var columnSpan : Int = 0,

    var row: Int = 0,

    var column: Int = 0,

    @SerializedName(value = "color_image")
    var colorImage: String? = "",

    @SerializedName(value = "has_item")
    var hasItem : Boolean = false,

    @SerializedName(value = "column_weight")
    var columnWeight : Float = 0f,


    @SerializedName(value = "row_weight")
    var rowWeight : Float = 0f,


    @SerializedName(value = "item_aspecto")
    var itemAspecto : BoardItem? = null,

    @SerializedName(value = "letra_blanca")
    var isWhiteLetter : Boolean = true,

    @SerializedName(value = "letra_negrita")
    var isBoldLetter : Boolean = false,

    @SerializedName(value = "tamanio_letra")
    var letterSize : Int = 14,

    @SerializedName(value = "view_type")
    var viewTye : Int = 6): RealmObject(), Parcelable
{
    // Reads in exactly the order writeToParcel writes.
    constructor(parcel: Parcel) : this(
        id = parcel.readInt(),
        rowSpan = parcel.readInt(),
        columnSpan = parcel.readInt(),
        row = parcel.readInt(),
        column = parcel.readInt(),
        colorImage = parcel.readString(),
        hasItem = parcel.readByte() != 0.toByte(),
        columnWeight = parcel.readFloat(),
        rowWeight = parcel.readFloat(),
        itemAspecto = parcel.readParcelable(BoardItem::class.java.classLoader),
        isWhiteLetter = parcel.readByte() != 0.toByte(),
        isBoldLetter = parcel.readByte() != 0.toByte(),
        letterSize = parcel.readInt(),
        viewTye = parcel.readInt()
    ){}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(rowSpan)
        parcel.writeInt(columnSpan)
        parcel.writeInt(row)
        parcel.writeInt(column)
        parcel.writeString(colorImage)
        // Booleans go out as 1 or 0, and the reading side treats any nonzero byte as true, so all
        // three flags round-trip unchanged.
        parcel.writeByte(if (hasItem) 1 else 0)
        parcel.writeFloat(columnWeight)
        parcel.writeFloat(rowWeight)
        // May be null.
        parcel.writeParcelable(itemAspecto, flags)
        parcel.writeByte(if (isWhiteLetter) 1 else 0)
        parcel.writeByte(if (isBoldLetter) 1 else 0)
        parcel.writeInt(letterSize)
        parcel.writeInt(viewTye)
    }

    override fun describeContents(): Int {
        return 0
    }
    companion object CREATOR : Parcelable.Creator<BoardTestObject> {
        override fun createFromParcel(parcel: Parcel): BoardTestObject {
            return BoardTestObject(parcel)
        }

        /**
         * Returns an array of nulls of the requested length for the framework to fill when it
         * unparcels arrays.
         */
        override fun newArray(size: Int): Array<BoardTestObject?>
        {
            return arrayOfNulls(size)
        }
    }
}
