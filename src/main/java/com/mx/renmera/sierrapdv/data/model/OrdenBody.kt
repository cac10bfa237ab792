/*
 * Bundles cuentaId, pos, empOrd and a PluBody list into a Parcelable whose parcel code Parcelize
 * generates.
 */
package com.mx.renmera.sierrapdv.data.model

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class OrdenBody(
    var cuentaId: Int,
    var pos: String,
    var empOrd: String,
    var PLUs: ArrayList<PluBody>): Parcelable
