/*
 * Shows a list of PLUv2 entries as rows of long names and reports a tapped row to an
 * OnClickCascadaItemListener. The adapter inflates one item_cascada_menu row per holder and binds
 * each row by position into plusLista. Each holder keeps the listener it was created with. render
 * attaches a fresh click handler on every bind.
 */
package com.mx.renmera.sierrapdv.ui.bill.itemrecycler

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.model.PLUv2

class CascadaAdapter(private val plusLista: List<PLUv2>,
                     private val onClickListener: OnClickCascadaItemListener,
                     val context: Context) :
    RecyclerView.Adapter<CascadaAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return ViewHolder(layoutInflater.inflate(R.layout.item_cascada_menu, parent, false), onClickListener, context)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.render(plusLista[position])
    }

    override fun getItemCount(): Int = plusLista.size

    class ViewHolder(val view: View, private val mainView: OnClickCascadaItemListener, val context: Context): RecyclerView.ViewHolder(view){
        private val nombreTv: TextView = view.findViewById(R.id.tv_nombre_plu)

        fun render(item: PLUv2){
            nombreTv.text = item.longName

            // Setting the handler here rather than in the constructor replaces the previous one
            // when the holder is reused, so a recycled row always reports the item it now shows.
            view.setOnClickListener {
                mainView.onSelectPLU(item)
            }
        }
    }
}
