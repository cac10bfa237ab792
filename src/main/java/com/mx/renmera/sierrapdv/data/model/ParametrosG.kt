/*
 * Holds a vector string and a softversion string, stored in Realm under a string id and filled by
 * Gson from the keys vec_pdv and softversion. Android passes it between components as a
 * Parcelable, and its parcel read and write orders match.
 */
package com.mx.renmera.sierrapdv.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ParametrosG(): RealmObject(), Parcelable {
    @PrimaryKey
    var id: String = ""
    @SerializedName("vec_pdv")
    var vector: String? = ""
    @SerializedName("softversion")
    var softversion: String? = ""
    /**
     * Reads vector then softversion, matching writeToParcel, so a field added to one method must
     * go at the same position in the other.
     */
    constructor(parcel: Parcel) : this() {
        vector = parcel.readString()
        softversion = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(vector)
        parcel.writeString(softversion)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ParametrosG> {
        override fun createFromParcel(parcel: Parcel): ParametrosG {
            return ParametrosG(parcel)
        }

        override fun newArray(size: Int): Array<ParametrosG?> {
            return arrayOfNulls(size)
        }
    }
}
