package com.mx.renmera.sierrapdv.ui.accounts.table.model

/**
 * One value of the accounts grid; content is what the cell shows.
 */
open class Cell {
    val id: String
    var content: Any? = null

    constructor(id: String) {
        this.id = id
    }

    constructor(id: String, data: Any) {
        this.id = id
        this.content = data
    }
}
