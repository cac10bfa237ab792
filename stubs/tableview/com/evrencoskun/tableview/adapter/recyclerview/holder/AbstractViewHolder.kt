// Stand-in for evrencoskun's TableView library (see AbstractTableAdapter.kt): the holder base class.
package com.evrencoskun.tableview.adapter.recyclerview.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class AbstractViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
