package com.mx.renmera.sierrapdv.ui.bill

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.model.Bill
import com.mx.renmera.sierrapdv.data.model.Cancelacion
import com.mx.renmera.sierrapdv.data.model.Cardex
import com.mx.renmera.sierrapdv.data.model.MotivoCancelacion
import com.mx.renmera.sierrapdv.data.model.PLUv2
import com.mx.renmera.sierrapdv.ui.bill.itemrecycler.OnClickCascadaItemListener
import com.mx.renmera.sierrapdv.ui.bill.items.ItemsFragment
import com.mx.renmera.sierrapdv.ui.bill.notesrecycler.NotasAdapter
import com.mx.renmera.sierrapdv.ui.bill.notesrecycler.OnNoteSelectedListener
import com.mx.renmera.sierrapdv.ui.bill.recyclermotivos.MotivosAdapter
import com.mx.renmera.sierrapdv.ui.bill.recyclermotivos.OnClickMotivosItemListener
import com.mx.renmera.sierrapdv.util.ViewCommonFunctions

class OrderTabletFragment : Fragment(), OrderTabletContract.View, ItemsFragment.OnProductSetListener, View.OnClickListener, OrderAdapter.PluListener, OnClickCascadaItemListener, OnClickMotivosItemListener, OnNoteSelectedListener {

    private val cardexOrden = ArrayList<Cardex>()
    private val products = ArrayList<PLUv2>()
    private val newProducts = ArrayList<PLUv2>()
    private val showingProducts = ArrayList<PLUv2>()
    private var quantitiesArray = ArrayList<Double>()
    private var showingQuantitiesArray = ArrayList<Double>()
    private var pastQuantitiesArray = ArrayList<Double>()
    /**
     * The bill keeps these two lists, not copies of them, so they must be changed in place.
     * Reassigning either field would leave the bill showing the old contents.
     */
    private val bill = Bill(showingProducts, showingQuantitiesArray)

    private var accountId = -1
    private var accountIdString = ""
    private var accountType = -1
    private var accountPeople = -1
    private var accountNotes = -1
    private var accountName = ""

    private val cancelaciones = ArrayList<Cancelacion>()

    //region COMBOS/CUBETA
    private var comboCubetaCantidad = 1.0
    private var comboName = ""
    private var comboProcess = 0
    private var autoComboProcess = 0
    private var comboCubetaProcess = false
    private var comboPLUSelected = 0
    private var cambios = ArrayList<String>()
    private var promoSegundoPlatoProcess = false
    //endregion

    private lateinit var presenter: OrderTabletPresenter
    lateinit var adapter: BoardAdapter
    private lateinit var builderMotivoCan: AlertDialog
    private var listener: OnOrderSentListener? = null

    private fun showDialogNoteToPrint() {

        val builder = AlertDialog.Builder(context)
        val dialogLayout = layoutInflater.inflate(R.layout.nota_plu_dialog, null)
        builder.setView(dialogLayout)
        dialogLayout.findViewById<RecyclerView>(R.id.nota_plu_recycler).setHasFixedSize(true)
        dialogLayout.findViewById<RecyclerView>(R.id.nota_plu_recycler).layoutManager = GridLayoutManager(context!!, 3)
        val dialog = builder.create()

        val notas = ArrayList<Int>()
        // The note numbers run from 1 to accountNotes. With the default of -1 the range is empty
        // and no notes are offered.
        for (i in 1..accountNotes) {
            notas.add(i)
        }
        val nAdapter = NotasAdapter(notas, dialog, 1)
        nAdapter.setListener(this)
        nAdapter.setId(accountId.toString())

        dialogLayout.findViewById<RecyclerView>(R.id.nota_plu_recycler).adapter = nAdapter
        dialog.show()
    }

    private var printAfter = false
    private var alfanum = false

    private fun createAccount2Print() {
        // printAfter is set before the account is opened, so the print step runs only when there
        // are new items to send.
        if (newProducts.isNotEmpty()) {
            printAfter = true
            presenter.openAccount(
                accountIdString,
                accountName,
                accountType,
                alfanum,
                accountPeople,
                accountNotes
            )
        } else {
            ViewCommonFunctions.showSnackBar(requireView().findViewById<LinearLayoutCompat>(R.id.orderMainView), R.string.order_no_new_plus, Snackbar.LENGTH_SHORT)
        }
    }

    private var cantidad = 1.0

    override fun showPLUporPesoDialog(plu: PLUv2): String {
        val alertDialog = AlertDialog.Builder(getAppContext())
        alertDialog.setTitle("PLU por peso")
        var descriptor = ""
        alertDialog.setMessage("Ingrese el peso")
        val parent =
            layoutInflater.inflate(R.layout.dialog_plu_peso, null)
        val etMod = parent.findViewById<View>(R.id.et_peso) as EditText
        alertDialog.setView(parent)
        alertDialog.setPositiveButton(android.R.string.ok) { dialog, _ ->
            var isValid = true
            val desc = etMod.text
            if (desc.isBlank()) {
                etMod.error = getString(R.string.validation_empty)
                isValid = false
            }
            if (isValid) {
                val copPLU = copiarPlu(plu)
                descriptor = desc.toString()
                presenter.getPesoPLUporPeso(descriptor, copPLU)
            }

            if (isValid) {
                dialog.dismiss()
            }
        }
        alertDialog.setNegativeButton(android.R.string.cancel) { dialogInterface, _ ->
            dialogInterface.cancel()
        }
        alertDialog.show()
        return descriptor
    }

    private fun showOpenPLUDialog(plu: PLUv2): String {
        val alertDialog = AlertDialog.Builder(getAppContext())
        alertDialog.setTitle("PLU Abierto")
        var descriptor = ""
        alertDialog.setMessage("Ingrese cantidad, importe y descripción")
        val parent =
            layoutInflater.inflate(R.layout.dialog_open_plu, null)
        val etMod = parent.findViewById<View>(R.id.mod_descriptor) as EditText

        alertDialog.setView(parent)
        val importe = parent.findViewById<View>(R.id.importe) as EditText
        val cantidad = parent.findViewById<View>(R.id.cantidad) as EditText
        alertDialog.setPositiveButton(android.R.string.ok) { dialog, _ ->
            var isValid = true
            val desc = etMod.text
            val imp = importe.text
            val cant = cantidad.text
            if (desc.isBlank()) {
                etMod.error = getString(R.string.validation_empty)
                isValid = false
            }
            if (isValid) {
                descriptor = desc.toString()
                presenter.getOpenPLUInfo(descriptor, imp.toString(), cant.toString(), plu)
            }

            if (isValid) {
                dialog.dismiss()
            }
        }
        alertDialog.setNegativeButton(android.R.string.cancel) { dialogInterface, _ ->
            dialogInterface.cancel()
        }
        alertDialog.show()
        return descriptor
    }
    /**
     * Returns true when this row's cardex id has a cancellation recorded in cancelaciones.
     */
    private fun cancelacionNueva(position :Int) :Boolean {

        var cancelada = false
        cancelaciones.forEach {
            if (it.cardexId == cardexOrden[position].id) {
                cancelada = true
            }
        }
        return cancelada
    }

    private fun corregirCancelacion(position :Int) {
        val okListener = DialogInterface.OnClickListener { _, _ ->
            habilitarPLUCancelado(position)
        }
        ViewCommonFunctions.showAlertDialogDecision(
            getAppContext(),
            "PLU cancelado",
            "¿Desea habilitar el plu?",
            "Habilitar PLU",
            "Salir",
            okListener,
            ViewCommonFunctions.commonCancelDialogListener
        )
    }

    private fun habilitarPLUCancelado(position :Int) {
        // This is reached only after cancelacionNueva found a match, so idx is set before
        // removeAt. If there are several matches, the last one is removed.
        var idx = -1
        cancelaciones.forEachIndexed { indx, col ->
            if (cancelaciones[indx].cardexId == cardexOrden[position].id) {
                idx = indx
            }
        }
        cancelaciones.removeAt(idx)
        // "." and "" put the row back to its not-cancelled state in both the cardex and the bill
        // line.
        cardexOrden[position].vod = "."
        bill.products[position].canceled = ""

        requireView().findViewById<RecyclerView>(R.id.orderRecycler).swapAdapter(OrderAdapter(bill.products, false, comboName, this@OrderTabletFragment, requireContext()), true)
        updateTotal()
        requireView().findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size-1)
    }

    override fun removeNewPlu(position: Int) {
        // Row positions cover the already-ordered products first and then newProducts. For
        // example, with 3 ordered products, row 5 maps to newProducts[2]. A negative pos means the
        // row was already ordered.
        val pos = position - products.size
        if (pos < 0) {
            // si el PLU ya fue ordenado
            if (presenter.isCancelPLUAvailable()) {
                if (presenter.hasPin()) {
                    // Only rows that are not yet voided ("V") can be cancelled. A voided row goes
                    // on to the re-enable check below.
                    if (cardexOrden[position].vod != "V") {
                        // deseas cancelar un plu ya ordenado?
                        val okListener = DialogInterface.OnClickListener { _, _ ->
                            presenter.getMotivosDeCancelacion(position)
                        }
                        ViewCommonFunctions.showAlertDialogDecision(
                            getAppContext(),
                            "PLU ordenado",
                            "¿Desea cancelar un plu ya ordenado?",
                            "Cancelar PLU",
                            "Salir",
                            okListener,
                            ViewCommonFunctions.commonCancelDialogListener
                        )
                        return
                    } else {
                        // Only a void recorded in cancelaciones can be undone. A row that was
                        // already "V" without such a record can only show the informative dialog.
                        if (cancelacionNueva(position)) {
                            corregirCancelacion(position)
                        } else {
                            ViewCommonFunctions.showAlertDialogInformative(
                                getAppContext(),
                                "PLU Cancelado",
                                "Este PLU ya esta cancelado"
                            )
                            return
                        }
                    }
                    // Every authorized path returns here, so the "not authorized" message below
                    // appears only when cancelling is unavailable or there is no PIN.
                    return
                }
            }
            // opcion no autorizada
            ViewCommonFunctions.showAlertDialogInformative(
                getAppContext(),
                "PLU ORDENADO",
                "Opción No Autorizada"
            )

        } else {
            val vecId = newProducts[pos].vec
            // a combo still being assembled cannot be removed
            if ( vecId!!.isNotEmpty() &&
                (presenter.isMacroCombo(newProducts[pos]) && comboProcess == 1 ||
                    autoComboProcess == 1 && presenter.isMacroComboAutomatico(newProducts[pos]) ||
                    (presenter.isComboCubeta(newProducts[pos]) || presenter.isComboCubetaPromo(newProducts[pos])) && comboCubetaProcess ||
                    presenter.isComboSegundoPlatillo(newProducts[pos]) && promoSegundoPlatoProcess)) {
                ViewCommonFunctions.showSnackBar(requireView().findViewById<LinearLayoutCompat>(R.id.orderMainView), R.string.incomplete_combo, Snackbar.LENGTH_SHORT)
                return
            }

            // combo cubeta
            if (newProducts[pos].mod == "1" || newProducts[pos].id == "88990") {
                // ArrayList.remove drops only the first entry with this longName, so one removed
                // line takes away one recorded change.
                cambios.remove(newProducts[pos].longName)
            }
            if (comboCubetaProcess && newProducts[pos].mod != "1") {
                // Removing a base item gives its quantity back to the remaining count of the
                // bucket combo.
                comboCubetaCantidad += newProducts[pos].quantity
            }

            // segundo plato
            if (promoSegundoPlatoProcess && newProducts[pos].mod != "1") {
                // The second-dish promo uses the same counter as the bucket combo.
                comboCubetaCantidad += newProducts[pos].quantity
            }

            if (comboProcess == 1 && newProducts[pos].mod != "1") {
                comboPLUSelected = 0
            }

            // Remove from both lists at the same index so each product keeps its matching
            // quantity.
            newProducts.removeAt(pos)
            quantitiesArray.removeAt(pos)
            // Rebuild the shown lists as ordered items followed by new items. This is the same
            // order the position mapping above relies on.
            showingProducts.clear()
            showingQuantitiesArray.clear()
            showingQuantitiesArray.addAll(pastQuantitiesArray)
            showingQuantitiesArray.addAll(quantitiesArray)
            showingProducts.addAll(products)
            showingProducts.addAll(newProducts)

            // A new adapter is built over the rebuilt list, and the old row views are recycled.
            requireView().findViewById<RecyclerView>(R.id.orderRecycler).swapAdapter(OrderAdapter(bill.products, false, comboName, this@OrderTabletFragment, requireContext()), true)
            updateTotal()
            requireView().findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size-1)
        }
    }

    override fun selecccionarMotivoDeCancelacion(motivos: List<MotivoCancelacion>, position: Int) {
        val alertDialog = AlertDialog.Builder(getAppContext())
        alertDialog.setTitle("Seleccionar motivo de cancelación")
        val parent2 =
            layoutInflater.inflate(R.layout.waterfall_menu, null)
        alertDialog.setView(parent2)
        val rvMenuOptions = parent2.findViewById<View>(R.id.rv_waterfall_menu) as RecyclerView
        rvMenuOptions.layoutManager = LinearLayoutManager(context)
        val freesaleAdapter = MotivosAdapter(motivos, this@OrderTabletFragment, context!!, position)
        rvMenuOptions.adapter = freesaleAdapter
        // The dialog is kept so that onCancelPLU can close it after a reason is picked.
        builderMotivoCan = alertDialog.show()
    }
    override fun onCancelPLU(position: Int) {
        // Marks the line as voided in both the cardex and the bill line so the total leaves it
        // out. builderMotivoCan must already have been set by the reason dialog.
        cardexOrden[position].vod = "V"
        bill.products[position].canceled = "V"
        requireView().findViewById<RecyclerView>(R.id.orderRecycler).swapAdapter(OrderAdapter(bill.products, false, comboName, this@OrderTabletFragment, requireContext()), true)
        updateTotal()
        requireView().findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size-1)
        builderMotivoCan.dismiss()
    }
}
