/*
 * Models an employee record that Realm stores under the id primary key, that Gson fills from JSON
 * through the serialized names, and that Android passes between components as a Parcelable. The
 * parcel constructor and writeToParcel must keep the same field order.
 */
package com.mx.renmera.sierrapdv.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Employee(): RealmObject() , Parcelable {

    @SerializedName("autorizacion")
    var authorization: String? = null

    @SerializedName("correo")
    var email: String? = null

    @SerializedName("vec_emp_pos")
    var employeePosVec: String? = null

    @SerializedName("vec")
    var employeeVec: String? = null

    @PrimaryKey
    var id: String? = null

    @SerializedName("nombre_largo")
    var longName: String? = null

    @SerializedName("max_ctas")
    var maxAccs: Int? = null

    @SerializedName("contrasena")
    var pin: String? = null

    @SerializedName("nombre_corto")
    var shortName: String? = null

    /**
     * Sets every string field except email to an empty string, while email and maxAccs stay null.
     */
    init {
        id = ""
        longName = ""
        shortName = ""
        authorization = ""
        pin = ""
        employeeVec = ""
        employeePosVec = ""
    }

    /**
     * Calls the no-arg constructor first, so init runs, and then replaces each field with the
     * parcel's value, which may be null.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        longName = parcel.readString()
        shortName = parcel.readString()
        authorization = parcel.readString()
        pin = parcel.readString()
        email = parcel.readString()
        employeeVec = parcel.readString()
        employeePosVec = parcel.readString()
        // readValue pairs with writeValue, so a null maxAccs comes back as null rather than 0.
        maxAccs = parcel.readValue(Int::class.java.classLoader) as Int?
    }

    /**
     * Writes in the order the parcel constructor reads: id, longName, shortName, authorization,
     * pin, email, employeeVec, employeePosVec, maxAccs.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(longName)
        parcel.writeString(shortName)
        parcel.writeString(authorization)
        parcel.writeString(pin)
        parcel.writeString(email)
        parcel.writeString(employeeVec)
        parcel.writeString(employeePosVec)
        parcel.writeValue(maxAccs)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Employee> {
        override fun createFromParcel(parcel: Parcel): Employee {
            return Employee(parcel)
        }

        override fun newArray(size: Int): Array<Employee?> {
            return arrayOfNulls(size)
        }
    }
}
