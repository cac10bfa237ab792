/*
 * Holds a sale type as an immutable value whose Parcel code the Parcelize plugin generates.
 */
package com.mx.renmera.sierrapdv.data.model

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class TipoVenta(

        val id: String,

        val descripcion: String?,

        val tab: Int,

        val img: String,

        val let: Int,

        val imp: String,

        val nva: String

): Parcelable
