/*
 * A cell type for row headers; both constructors pass their arguments unchanged to Cell.
 */
package com.mx.renmera.sierrapdv.ui.accounts.table.model

class RowHeader : Cell {
    constructor(id: String) : super(id)
    constructor(id: String, data: Any) : super(id, data)
}
