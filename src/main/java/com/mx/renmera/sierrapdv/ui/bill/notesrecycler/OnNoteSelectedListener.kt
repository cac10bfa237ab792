/*
 * Receives a tapped note number with either a PLUv2 or an id.
 */
package com.mx.renmera.sierrapdv.ui.bill.notesrecycler

import com.mx.renmera.sierrapdv.data.model.PLUv2

interface OnNoteSelectedListener {
    fun onClickNote(nota: Int, plu: PLUv2)
    fun onClickNote(nota: Int, id: String)
}
