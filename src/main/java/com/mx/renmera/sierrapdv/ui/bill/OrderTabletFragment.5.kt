package com.mx.renmera.sierrapdv.ui.bill

import android.app.AlertDialog
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.model.Bill
import com.mx.renmera.sierrapdv.data.model.Cancelacion
import com.mx.renmera.sierrapdv.data.model.Cardex
import com.mx.renmera.sierrapdv.data.model.MotivoCancelacion
import com.mx.renmera.sierrapdv.data.model.PLUv2
import com.mx.renmera.sierrapdv.ui.bill.itemrecycler.OnClickCascadaItemListener
import com.mx.renmera.sierrapdv.ui.bill.items.ItemsFragment
import com.mx.renmera.sierrapdv.ui.bill.notesrecycler.OnNoteSelectedListener
import com.mx.renmera.sierrapdv.ui.bill.recyclermotivos.OnClickMotivosItemListener

class OrderTabletFragment : Fragment(), OrderTabletContract.View, ItemsFragment.OnProductSetListener,
    View.OnClickListener, OrderAdapter.PluListener, OnClickCascadaItemListener,
    OnClickMotivosItemListener,
    OnNoteSelectedListener {

    private lateinit var builderCascadaMenu: AlertDialog
    private var comboCubetaProcess = false
    private var promocionListener = false
    private val cardexOrden = arrayListOf<Cardex>()
    private val products = arrayListOf<PLUv2>()
    private val bill = Bill(showingProducts, showingQuantitiesArray)
    private var pluToGiveAway = ""
    private var plusToGiveAway = arrayListOf<String>()
    private var comboName = ""
    private val cancelaciones = arrayListOf<Cancelacion>()



    /*
     * Recibir el producto seleccionado desde el dialog de productos
     */
    override fun onSelectPLU(plu: PLUv2) {
        // builderCascadaMenu must have been assigned by now, or the lateinit access throws.
        builderCascadaMenu.dismiss()
        if(comboCubetaProcess){
            agregarPLUCombocubeta(plu)
        }
        else{
            agregarPLU(plu)
        }
        updateTotal()
        val adapter = OrderAdapter(bill.products, false, comboName, this, requireContext())
        // Throws if the fragment's view is already gone.
        val orderRecycler = view!!.findViewById<RecyclerView>(R.id.orderRecycler)

        if (orderRecycler.adapter != null) {
            // Passing true also removes and recycles the views already shown.
            orderRecycler.swapAdapter(adapter, true)
        } else {
            orderRecycler.adapter = adapter
        }
    }

    override fun limpiarPlusRegalados() {
        // Clears all giveaway state before returning to the initial board.
        comboCubetaProcess = false
        promocionListener = false
        plusToGiveAway.clear()
        pluToGiveAway = ""
        irTableroInicial()
    }

    override fun onSelectMotivo(motivo: MotivoCancelacion, position: Int) {
        // Falls back to "----" when no employee number is stored.
        val employeNum = if (connector.readString(R.string.employee_num) != null) connector.readString(R.string.employee_num) else "----"
        // Pads ids 0 to 9 to two digits, so id 5 becomes "05" and id 12 stays "12"; negative ids
        // are not padded.
        val motivoId = if (motivo.id in 0..9) "0${motivo.id}" else "${motivo.id}"
        // The cardex entry at this position is read before onCancelPLU(position) runs, so position
        // must index cardexOrden.
        cancelaciones.add(Cancelacion(cardexOrden[position].ownedAccount.toInt(), cardexOrden[position].id, employeNum!!, motivoId, position))
        onCancelPLU(position)
    }

}
