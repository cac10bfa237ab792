/*
 * Wraps a list of PLU identifiers as a Parcelable, written as one string list and rebuilt as an
 * ArrayList by its Creator.
 */
package com.mx.renmera.sierrapdv.data.model

import android.os.Parcel
import android.os.Parcelable

data class PluSearchBody(var PLUs: List<String>) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeStringList(PLUs)
    }

    class Creator : Parcelable.Creator<PluSearchBody> {
        /**
         * The !! makes a null list in the parcel throw rather than leave PLUs null.
         */
        override fun createFromParcel(source: Parcel): PluSearchBody = PluSearchBody(
            source.createStringArrayList()!!
        )

        override fun newArray(size: Int): Array<PluSearchBody?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PluSearchBody> = Creator()
    }
}
