/*
 * Stores one cell of a board grid as a Realm object keyed by id, with Gson names mapping the JSON
 * fields onto its span, position, weight, item and lettering properties. The same object also
 * passes between Android components as a Parcelable: writeToParcel flattens the fields into a
 * fixed sequence, and the Parcel constructor, reached through CREATOR, rebuilds them from that
 * sequence. Both methods share one field order, which differs from declaration order, so any field
 * added or moved must change in both together.
 */
package com.mx.renmera.sierrapdv.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * The no-argument constructor is needed by Realm, and the Parcel constructor also delegates to it
 * before overwriting each field.
 */
open class BoardTestObjectv2() : RealmObject(), Parcelable {
	@PrimaryKey
	var id: Int = 0
	@SerializedName("row_span")
	var rowSpan: Int = 0
	@SerializedName("column_span")
	var columnSpan: Int = 0

	var row: Int = 0
	var column: Int = 0

	@SerializedName("has_item")
	var hasItem: Boolean = false
	@SerializedName("item_aspecto")
	var itemAspecto: BoardItemv2? = null
	@SerializedName("view_type")
	var viewTye: Int = 6
	@SerializedName("column_weight")
	var columnWeight: Float = 0f
	@SerializedName("row_weight")
	var rowWeight: Float = 0f

	@SerializedName("color_image")
	var colorImage: String? = ""
	@SerializedName("letra_negrita")
	var isBoldLetter: Boolean = false
	@SerializedName("letra_blanca")
	var isWhiteLetter: Boolean = true
	@SerializedName("tamanio_letra")
	var letterSize: Int = 14

	// Reads the fields in the same order writeToParcel writes them
	constructor(parcel: Parcel) : this() {
		id = parcel.readInt()
		rowSpan = parcel.readInt()
		columnSpan = parcel.readInt()
		row = parcel.readInt()
		column = parcel.readInt()
		colorImage = parcel.readString()
		// Booleans travel as one byte, 1 for true and 0 for false, so any non-zero byte reads back
		// as true.
		hasItem = parcel.readByte() != 0.toByte()
		columnWeight = parcel.readFloat()
		rowWeight = parcel.readFloat()
		itemAspecto = parcel.readParcelable(BoardItem::class.java.classLoader)
		isWhiteLetter = parcel.readByte() != 0.toByte()
		isBoldLetter = parcel.readByte() != 0.toByte()
		letterSize = parcel.readInt()
		viewTye = parcel.readInt()
	}

	companion object CREATOR : Parcelable.Creator<BoardTestObjectv2> {
		override fun createFromParcel(parcel: Parcel): BoardTestObjectv2 {
			return BoardTestObjectv2(parcel)
		}

		override fun newArray(size: Int): Array<BoardTestObjectv2?> {
			return arrayOfNulls(size)
		}
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(id)
		parcel.writeInt(rowSpan)
		parcel.writeInt(columnSpan)
		parcel.writeInt(row)
		parcel.writeInt(column)
		parcel.writeString(colorImage)
		parcel.writeByte(if (hasItem) 1 else 0)
		parcel.writeFloat(columnWeight)
		parcel.writeFloat(rowWeight)
		parcel.writeParcelable(itemAspecto, flags)
		parcel.writeByte(if (isWhiteLetter) 1 else 0)
		parcel.writeByte(if (isBoldLetter) 1 else 0)
		parcel.writeInt(letterSize)
		parcel.writeInt(viewTye)
	}

	override fun describeContents(): Int {
		return 0
	}

}
