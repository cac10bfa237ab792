/*
 * Shows a list of note numbers as tappable cards inside an AlertDialog it does not create. A tap
 * closes that dialog and passes the chosen number to listener. The number goes with plu when tipo
 * is 0, or with id when tipo is 1. The caller should set listener, and plu or id to match tipo,
 * before the user can tap.
 */
package com.mx.renmera.sierrapdv.ui.bill.notesrecycler

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.model.PLUv2

class NotasAdapter(
    private val notas: List<Int>, private val dialog: AlertDialog, private val tipo: Int)
    : RecyclerView.Adapter<NotasAdapter.NotasviewHolder>() {

    var listener: OnNoteSelectedListener? = null
    /**
     * Read only when tipo is 0; it must be non-null by then or the tap throws.
     */
    var plu: PLUv2? = null
    /**
     * Sent with the note number when tipo is 1.
     */
    var id: String = ""

    class NotasviewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun assignateData(nota: Int) {
            val numeroNota: TextView = itemView.findViewById(R.id.tv_numero_nota)
            numeroNota.text = nota.toString()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotasviewHolder {
        val inf = LayoutInflater.from(parent.context)
        val view = inf.inflate(R.layout.item_numero_nota, parent, false)
        return NotasviewHolder(view)
    }

    override fun onBindViewHolder(holder: NotasviewHolder, position: Int) {
        holder.assignateData(notas[position])
        val card = holder.itemView.findViewById<MaterialCardView>(R.id.cardView_notas)
        card.setOnClickListener {
            dialog.dismiss()
            // When tipo is any value other than 0 or 1, a tap only dismisses the dialog.
            if(tipo == 0){
                listener?.onClickNote(notas[position], plu!!)
            } else if (tipo == 1) {
                listener?.onClickNote(notas[position], id)
            }
        }
    }

    override fun getItemCount(): Int {
        return notas.size
    }
}
