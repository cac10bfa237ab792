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
     * In this TableView listener the third argument is the row, so clicking any cell opens the
     * same order as clicking that row's header.
     */
    override fun onCellClicked(p0: RecyclerView.ViewHolder, p1: Int, p2: Int) {
        tableListener.openOrderFragment(p2)
    }

    /**
     * Column header clicks and all long presses are ignored.
     */
    override fun onColumnHeaderClicked(p0: RecyclerView.ViewHolder, p1: Int) {}

    override fun onCellLongPressed(p0: RecyclerView.ViewHolder, p1: Int, p2: Int) {}

    override fun onColumnHeaderLongPressed(p0: RecyclerView.ViewHolder, p1: Int) {}

    override fun onRowHeaderClicked(p0: RecyclerView.ViewHolder, p1: Int) {
        tableListener.openOrderFragment(p1)
    }

    override fun onRowHeaderLongPressed(p0: RecyclerView.ViewHolder, p1: Int) {}


}
