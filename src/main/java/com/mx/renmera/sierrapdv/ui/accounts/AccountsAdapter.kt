/*
 * Supplies the views for a TableView grid whose column headers, row headers and cells are
 * ColumnHeader, RowHeader and Cell models. The table library calls each onCreate...ViewHolder to
 * build a holder and the matching onBind... method to fill it. Each kind of view, including the
 * corner, inflates the same cell_layout, and binding writes the model's content as text into its
 * cell_data view. Each bind method casts the holder to the class its create method returned, so
 * those pairs must change together. Every view-type method returns 0, so each area of the table
 * uses a single holder type.
 */
package com.mx.renmera.sierrapdv.ui.accounts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.evrencoskun.tableview.adapter.AbstractTableAdapter
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder
import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.ui.accounts.table.model.Cell
import com.mx.renmera.sierrapdv.ui.accounts.table.model.ColumnHeader
import com.mx.renmera.sierrapdv.ui.accounts.table.model.RowHeader

class AccountsAdapter(context:Context) : AbstractTableAdapter<ColumnHeader, RowHeader, Cell>(context) {

    override fun onCreateCellViewHolder(parent: ViewGroup?, viewType: Int): AbstractViewHolder {
        val view = LayoutInflater.from(parent?.context)
            .inflate(R.layout.cell_layout, parent, false)

        // Create a Cell ViewHolder
        return MyCellViewHolder(view)
    }

    override fun onBindCellViewHolder(
        holder: AbstractViewHolder?,
        cellItemModel: Any?,
        columnPosition: Int,
        rowPosition: Int
    ) {
        // Unchecked cast: a null or non-Cell model throws here instead of being skipped.
        val cell = cellItemModel as Cell

        // The library passes back the holder built by onCreateCellViewHolder, so this cast holds
        // as long as that method returns MyCellViewHolder.
        val viewHolder = holder as MyCellViewHolder

        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.cell_data).text =
            cell.content.toString()


        // Setting WRAP_CONTENT on a recycled holder makes the cell's width follow the new text
        // rather than keep the width measured for earlier content.
        viewHolder.itemView.layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
        // Requests a new measure so the width change and the new text are applied together.
        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.cell_data).requestLayout()
    }

    override fun onCreateColumnHeaderViewHolder(
        parent: ViewGroup?,
        viewType: Int
    ): AbstractViewHolder {

        val view = LayoutInflater.from(parent?.context)
            .inflate(R.layout.cell_layout, parent, false)

        // Create a ColumnHeader ViewHolder
        return MyColumnHeaderViewHolder(view)

    }

    override fun onBindColumnHeaderViewHolder(
        holder: AbstractViewHolder?,
        columnHeaderItemModel: Any?,
        columnPosition: Int
    ) {
        val columnHeader = columnHeaderItemModel as ColumnHeader

        val viewHolder = holder as MyColumnHeaderViewHolder


        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.cell_data).text =
            columnHeader.content.toString()


        // Same width reset as for cells, so each header's width follows its own text.
        viewHolder.itemView.layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT

        viewHolder.itemView.requestLayout()

    }

    override fun onCreateRowHeaderViewHolder(
        parent: ViewGroup?,
        viewType: Int
    ): AbstractViewHolder {

        val view = LayoutInflater.from(parent?.context)
            .inflate(R.layout.cell_layout, parent, false)

        // Create a Row Header ViewHolder
        return MyRowHeaderViewHolder(view)

    }

    override fun onBindRowHeaderViewHolder(
        holder: AbstractViewHolder?,
        rowHeaderItemModel: Any?,
        rowPosition: Int
    ) {
        val rowHeader = rowHeaderItemModel as RowHeader

        val viewHolder = holder as MyRowHeaderViewHolder


        // Unlike the cell and column-header binds, this leaves the layout params as inflated from
        // cell_layout.
        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.cell_data).text =
            rowHeader.content.toString()
    }

    override fun onCreateCornerView(): View {
        // With a null parent, LayoutInflater creates no layout params from the XML root, so the
        // corner view's size comes from the table.
        return LayoutInflater.from(mContext).inflate(R.layout.cell_layout, null)
    }

    /**
     * A single type 0 lets any cell holder be recycled for any position.
     */
    override fun getCellItemViewType(position: Int): Int {
        return 0
    }

    override fun getColumnHeaderItemViewType(position: Int): Int {
        return 0
    }

    override fun getRowHeaderItemViewType(position: Int): Int {
        return 0
    }

    /**
     * These holder classes add nothing to AbstractViewHolder; their distinct types are what the
     * bind methods' casts check.
     */
    class MyCellViewHolder(itemView: View) : AbstractViewHolder(itemView)
    class MyColumnHeaderViewHolder(itemView: View) : AbstractViewHolder(itemView)
    class MyRowHeaderViewHolder(itemView: View) : AbstractViewHolder(itemView)
}
