/*
 * Holds ptr, pos, empleado and status in a Parcelable whose parcel code Parcelize generates.
 */
package com.mx.renmera.sierrapdv.data.model

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class Impresion(val ptr: Int,
                     val pos: String,
                     val empleado: String,
                     val status: String): Parcelable
