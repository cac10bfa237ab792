/*
 * Callback that receives the chosen sale type, account id, and people and note counts.
 */
package com.mx.renmera.sierrapdv.ui.accounts

interface OnAccountTypeSelectedListener {
    fun accountTypeSelected(type: Int, accountId: String, personas: Int, notas: Int)
}
