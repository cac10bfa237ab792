// Stand-in for evrencoskun's TableView library (0.8.x, on the old support library and not served):
// only the adapter members that the unused accounts grid (AccountsAdapter) overrides and reads.
package com.evrencoskun.tableview.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder

abstract class AbstractTableAdapter<CH, RH, C>(protected val mContext: Context) {
    abstract fun onCreateCellViewHolder(parent: ViewGroup?, viewType: Int): AbstractViewHolder
    abstract fun onBindCellViewHolder(holder: AbstractViewHolder?, cellItemModel: Any?, columnPosition: Int, rowPosition: Int)
    abstract fun onCreateColumnHeaderViewHolder(parent: ViewGroup?, viewType: Int): AbstractViewHolder
    abstract fun onBindColumnHeaderViewHolder(holder: AbstractViewHolder?, columnHeaderItemModel: Any?, columnPosition: Int)
    abstract fun onCreateRowHeaderViewHolder(parent: ViewGroup?, viewType: Int): AbstractViewHolder
    abstract fun onBindRowHeaderViewHolder(holder: AbstractViewHolder?, rowHeaderItemModel: Any?, rowPosition: Int)
    abstract fun onCreateCornerView(): View
    abstract fun getCellItemViewType(position: Int): Int
    abstract fun getColumnHeaderItemViewType(position: Int): Int
    abstract fun getRowHeaderItemViewType(position: Int): Int
}
