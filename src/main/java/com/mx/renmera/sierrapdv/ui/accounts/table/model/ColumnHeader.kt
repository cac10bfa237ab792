/*
 * A cell type for column headers; both constructors pass their arguments straight to Cell.
 */
package com.mx.renmera.sierrapdv.ui.accounts.table.model

class ColumnHeader : Cell {
    constructor(id: String) : super(id)
    constructor(id: String, data: Any) : super(id, data)
}
