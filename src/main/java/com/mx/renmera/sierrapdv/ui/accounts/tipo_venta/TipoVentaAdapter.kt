/*
 * Binds each TipoVenta to a card that shows its trimmed description. Tapping a card dismisses the
 * given dialog and reports four values to the listener: the type id parsed as an Int, the account
 * id, and the current personas and notas. When no listener is set, a tap only dismisses the
 * dialog.
 */
package com.mx.renmera.sierrapdv.ui.accounts.tipo_venta

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.model.TipoVenta
import com.mx.renmera.sierrapdv.ui.accounts.OnAccountTypeSelectedListener

class TipoVentaAdapter (private val tipos:List<TipoVenta>, private val accountId:String, private val dialog:AlertDialog) : RecyclerView.Adapter<TipoVentaAdapter.TiposViewHolder>() {
    var listener: OnAccountTypeSelectedListener? = null

    /**
     * personas and notas both start at 1. They are read when the card is tapped, not when it is
     * bound, so later changes still count.
     */
    var personas = 1
    var notas = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TiposViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_tipo_venta, parent, false)
        return TiposViewHolder(
            v
        )
    }

    override fun getItemCount(): Int {
        return tipos.size
    }

    override fun onBindViewHolder(holder: TiposViewHolder, position: Int) {
        holder.assignateData(tipos[position])
        holder.itemView.findViewById<MaterialCardView>(R.id.cardView).setOnClickListener {
            dialog.dismiss()
            listener?.accountTypeSelected(
                tipos[position].id!!.toInt(),
                accountId,
                personas,
                notas
            )
        }
    }

    class TiposViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun assignateData(tipo: TipoVenta){
            // With a null descripcion the text is left unchanged, so a recycled holder keeps the
            // previous item's name.
            tipo.descripcion?.let {
                itemView.findViewById<AppCompatTextView>(R.id.tipo_venta_name).text = it.trim()
            }
        }
    }
}
