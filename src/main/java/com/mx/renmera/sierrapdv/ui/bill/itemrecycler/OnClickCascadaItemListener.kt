/*
 * Declares the callback that a cascade row invokes with its tapped PLUv2.
 */
package com.mx.renmera.sierrapdv.ui.bill.itemrecycler

import com.mx.renmera.sierrapdv.data.model.PLUv2

interface OnClickCascadaItemListener {
    fun onSelectPLU(plu: PLUv2)
}
