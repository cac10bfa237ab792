/*
 * Groups one account's cancellations into a single Parcelable, writing the list as a count and
 * then each entry's fields inline.
 */
package com.mx.renmera.sierrapdv.data.model

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

data class CancelacionBody(val cuentaId: Int, var cancelaciones: ArrayList<Cancelacion>) : Parcelable
{

	constructor(parcel: Parcel) : this(
			parcel.readInt(),
			parcel.readInt()
					.let {
						ArrayList<Cancelacion>(it).apply {
							for (i in 0 until it) {
								add(Cancelacion.createFromParcel(parcel))
							}
						}
					}
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(cuentaId)
		// Entries carry no type tag, so reading calls Cancelacion.createFromParcel directly; two
		// entries give cuentaId, 2, then two five-field records, and an empty list reads back
		// empty.
		parcel.writeInt(cancelaciones.size)
		cancelaciones.forEach {
			it.writeToParcel(parcel, flags)
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<CancelacionBody> {
		override fun createFromParcel(parcel: Parcel): CancelacionBody {
			return CancelacionBody(parcel)
		}

		override fun newArray(size: Int): Array<CancelacionBody?> {
			return arrayOfNulls(size)
		}
	}

}
