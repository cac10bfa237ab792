package com.mx.renmera.sierrapdv.ui.bill.recyclermotivos

import com.mx.renmera.sierrapdv.data.model.MotivoCancelacion

/**
 * Receives the chosen reason and the position the adapter was built with.
 */
interface OnClickMotivosItemListener {

    fun onSelectMotivo(motivo: MotivoCancelacion, position: Int)
}
