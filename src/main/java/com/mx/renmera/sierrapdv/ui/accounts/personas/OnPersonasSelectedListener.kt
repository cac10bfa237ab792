/*
 * Callback that receives the chosen people count, notes count, account and mode.
 */
package com.mx.renmera.sierrapdv.ui.accounts.personas

interface OnPersonasSelectedListener {
    fun onPeopleSelected(quantityPeople: Int, quantityNotes: Int, accountId: String, isAutomatic: Boolean)
}
