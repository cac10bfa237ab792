/*
 * Turns TableView clicks into one openOrderFragment callback. A click on a body cell or on a row
 * header passes on the row index. Column header clicks and the three long-press handlers do
 * nothing.
 */
package com.mx.renmera.sierrapdv.ui.accounts.table

import androidx.recyclerview.widget.RecyclerView

import com.evrencoskun.tableview.listener.ITableViewListener

class TableListener(val tableListener: TableViewListener) : ITableViewListener{
    interface TableViewListener {
        fun openOrderFragment(
            position: Int
        )
    }
    /**
     * Only the row is passed on, so every cell of a row opens the same order and the column is
     * dropped.
     */
    override fun onCellClicked(cellView: RecyclerView.ViewHolder, column: Int, row: Int) {
        tableListener.openOrderFragment(row)
    }

    override fun onColumnHeaderClicked(columnHeaderView: RecyclerView.ViewHolder, column: Int) {}

    override fun onCellLongPressed(cellView: RecyclerView.ViewHolder, column: Int, row: Int) {}

    override fun onColumnHeaderLongPressed(columnHeaderView: RecyclerView.ViewHolder, column: Int) {}

    override fun onRowHeaderClicked(rowHeaderView: RecyclerView.ViewHolder, row: Int) {
        tableListener.openOrderFragment(row)
    }

    override fun onRowHeaderLongPressed(rowHeaderView: RecyclerView.ViewHolder, row: Int) {}


}
