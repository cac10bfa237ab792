package com.mx.renmera.sierrapdv.data.model

/**
 * Reply to cuenta/cuentaAutomatica: when status is true, folio is the next account number.
 */
class AutomaticAccountResponse {

    var status: Boolean = false
    var folio: String = ""
}
