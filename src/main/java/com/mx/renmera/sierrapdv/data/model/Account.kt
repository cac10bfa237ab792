package com.mx.renmera.sierrapdv.data.model

/**
 * An account (table or tab) as the server sends it. Gson fills it by property name.
 */
class Account {

    var id: Int = 0
    var accountNum: String = ""
    var accountName: String? = null
    var openerEmployeeNumber: String = ""
    var date: String = ""
    var hour: String = ""
    var personsNum: Int = 0
    val notesNum: Int? = null
    var pos: String? = null
    var location: Int? = null
    var estadoAbierto: Int? = null
    var estadoEnUso: Int? = null
    var estadoWeb: Int? = null
    var numImpresiones: Int = 0
}
