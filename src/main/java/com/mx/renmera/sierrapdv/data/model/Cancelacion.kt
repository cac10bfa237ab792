/*
 * Holds one cancellation entry, with its account, record, employee, reason and position, and
 * parcels those five values in declaration order so the Parcel constructor can read them back by
 * position.
 */
package com.mx.renmera.sierrapdv.data.model

import android.os.Parcel
import android.os.Parcelable

data class Cancelacion(var cuentaId: Int,
					   var cardexId: Int,
					   var employee: String,
					   var motivoCan: String,
					   var position: Int) : Parcelable
{
	// Strings are read with non-null assertions, so a null string in the parcel throws instead of
	// building an entry.
	constructor(parcel: Parcel) : this(
			parcel.readInt(),
			parcel.readInt(),
			parcel.readString()!!,
			parcel.readString()!!,
			parcel.readInt()) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(cuentaId)
		parcel.writeInt(cardexId)
		parcel.writeString(employee)
		parcel.writeString(motivoCan)
		parcel.writeInt(position)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<Cancelacion> {
		override fun createFromParcel(parcel: Parcel): Cancelacion {
			return Cancelacion(parcel)
		}

		override fun newArray(size: Int): Array<Cancelacion?> {
			return arrayOfNulls(size)
		}
	}
}
