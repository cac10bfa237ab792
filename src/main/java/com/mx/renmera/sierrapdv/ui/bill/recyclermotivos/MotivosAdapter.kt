/*
 * Lists MotivoCancelacion items by their description in rows that can be tapped. A tap passes the
 * item to the listener together with the position given to the adapter's constructor. That
 * position is the same for every row and is not the row index, so the listener can tell which
 * outside item the chosen reason belongs to. Each holder keeps the listener and the position from
 * creation.
 */
package com.mx.renmera.sierrapdv.ui.bill.recyclermotivos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.model.MotivoCancelacion

class MotivosAdapter(
    private val motivosLista: List<MotivoCancelacion>,
    private val onClickListener: OnClickMotivosItemListener,
    val context: Context,
    private val position: Int
) : RecyclerView.Adapter<MotivosAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_cascada_menu, parent, false)
        // Passes the constructor's position, not a row index, to each holder.
        return ViewHolder(view, onClickListener, context, position)
    }

    /**
     * This position parameter hides the constructor field; here it indexes motivosLista.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        holder.render(motivosLista[position])

    override fun getItemCount(): Int = motivosLista.size

    class ViewHolder(
        val view: View,
        private val mainView: OnClickMotivosItemListener,
        val context: Context,
        private val posicion: Int
    ) : RecyclerView.ViewHolder(view) {

        private val nombreTv: TextView = view.findViewById(R.id.tv_nombre_plu)


        fun render(item: MotivoCancelacion) {
            nombreTv.text = item.description

            // The handler is set again on every bind, so a recycled row reports its current item.
            view.setOnClickListener {
                mainView.onSelectMotivo(item, posicion)
            }
        }
    }
}
