package com.mx.renmera.sierrapdv.ui.bill

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.model.Bill
import com.mx.renmera.sierrapdv.data.model.Cancelacion
import com.mx.renmera.sierrapdv.data.model.CancelacionBody
import com.mx.renmera.sierrapdv.data.model.PLUv2
import com.mx.renmera.sierrapdv.ui.bill.itemrecycler.CascadaAdapter
import com.mx.renmera.sierrapdv.ui.bill.itemrecycler.OnClickCascadaItemListener
import com.mx.renmera.sierrapdv.ui.bill.items.ItemsFragment
import com.mx.renmera.sierrapdv.ui.bill.notesrecycler.OnNoteSelectedListener
import com.mx.renmera.sierrapdv.ui.bill.recyclermotivos.OnClickMotivosItemListener
import com.mx.renmera.sierrapdv.util.ViewCommonFunctions

class OrderTabletFragment : Fragment(), OrderTabletContract.View,
    ItemsFragment.OnProductSetListener, View.OnClickListener, OrderAdapter.PluListener,
    OnClickCascadaItemListener, OnClickMotivosItemListener, OnNoteSelectedListener {

    lateinit var adapter: BoardAdapter
    private var comboCubetaProcess = false
    private var cubetaInOrder = false
    private var listener: OnOrderSentListener? = null
    private var newAccountFlag = false
    private var preModificador: PLUv2? = null
    private lateinit var presenter: OrderTabletPresenter
    private var printAfter = false
    private var promoSPDescuento = 0.0
    private val products = ArrayList<PLUv2>()
    private val newProducts = ArrayList<PLUv2>()
    private var quantitiesArray = ArrayList<Double>()
    private val bill = Bill(showingProducts, showingQuantitiesArray)
    private var itemQuantity = -1.0
    private var itemQuantityTxt = ""
    private var cantidad = 1.0
    private var accountId = -1
    private var accountNotes = -1
    private var comboCubetaCantidad = 1.0
    private var tableroARegresar = ""
    private var arregloDescuento = ArrayList<PLUv2>()
    private var arregloDescuentoPosicion = ArrayList<Int>()
    private var comboName = ""
    private var activeButton = ""
    private var actualBoard = ""
    private val cancelaciones = ArrayList<Cancelacion>()
    private var notaActual = 1

    override fun sendOrder() {
        if (newProducts.isEmpty() && cancelaciones.isEmpty()) {
            ViewCommonFunctions.showSnackBar(
                requireView().findViewById<LinearLayoutCompat>(R.id.orderMainView),
                R.string.order_no_new_plus,
                Snackbar.LENGTH_SHORT
            )
            return
        }
        // Disabled before the requests go out so a second tap cannot send the same order twice.
        requireView().findViewById<MaterialButton>(R.id.orderAccept).isEnabled = false
        // New products and cancellations can both be sent in one call.
        if (newProducts.isNotEmpty()) {
            presenter.filterQuantitiesArray(quantitiesArray)
            presenter.filterPLUPrices(newProducts)
            presenter.setOrderInProcess(true)
            presenter.checkServer(accountId, newProducts)
        }
        if (cancelaciones.isNotEmpty()) {
            // The account id comes from the first entry, so the list is expected to hold a single
            // account's cancellations.
            val cancelacionBody = CancelacionBody(cancelaciones[0].cuentaId, cancelaciones)
            presenter.cancelPLUs(cancelaciones[0].cuentaId, cancelacionBody)
        }
    }

    override fun showChangeSuccess() {
        Toast.makeText(context!!, "El nombre fue asignado exitosamente.",Toast.LENGTH_SHORT).show()
    }

    override fun addOpenMod(plu: PLUv2, cambio: String) {
        plu.nota = notaActual
        plu.hora = getHour()
        bill.products.add(plu)
        newProducts.add(plu)
        quantitiesArray.add(plu.quantity)
        updateTotal()
        // -1.0 and an empty text reset the pending quantity after each add.
        itemQuantity = -1.0
        itemQuantityTxt = ""
        requireView().findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size - 1)
    }

    override fun addPLUPorPeso(plu: PLUv2) {
        plu.nota = notaActual
        plu.hora = getHour()
        bill.products.add(plu)
        newProducts.add(plu)
        quantitiesArray.add(plu.quantity)
        updateTotal()
        itemQuantity = -1.0
        itemQuantityTxt = ""
        requireView().findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size - 1)
    }

    override fun addOpenPLU(plu: PLUv2) {
        plu.nota = notaActual
        plu.hora = getHour()
        bill.products.add(plu)
        newProducts.add(plu)
        quantitiesArray.add(plu.quantity)
        updateTotal()
        itemQuantity = -1.0
        itemQuantityTxt = ""
        requireView().findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size - 1)
    }

    override fun openWaterfallMenu(plus: List<PLUv2>) {
        val builder = AlertDialog.Builder(getAppContext())
        builder.setTitle("Seleccione el PLU")

        val view = layoutInflater.inflate(R.layout.waterfall_menu, null)
        builder.setView(view)

        val waterfallRecycler = view.findViewById<View>(R.id.rv_waterfall_menu) as RecyclerView
        waterfallRecycler.layoutManager = LinearLayoutManager(context)
        waterfallRecycler.adapter = CascadaAdapter(plus, this, context!!)
        // Kept in builderCascadaMenu. This is the only place in this class that assigns that
        // lateinit field.
        builderCascadaMenu = builder.show()
    }


    private fun agregarPLU(plu: PLUv2) {

        preModificador = plu
        // Weighed PLUs are only priced here and shown in the weight dialog. This branch does not
        // add them to the bill.
        if (presenter.isPLUporPeso(plu)) {
            presenter.filterPrices(plu)
            showPLUporPesoDialog(plu)
        } else {
            // quantitiesArray gets an entry with every newProducts add, keeping the two lists
            // index-aligned for filterQuantitiesArray.
            plu.nota = notaActual
            plu.quantity = cantidad
            plu.hora = getHour()
            presenter.filterPrices(plu)
            bill.products.add(plu)
            newProducts.add(plu)
            quantitiesArray.add(cantidad)
        }

        // A fresh adapter is built on each add. swapAdapter with true clears and recycles the
        // views already shown.
        val adapter =
            OrderAdapter(
                bill.products,
                false,
                comboName,
                this,
                requireContext()
            )

        if (requireView().findViewById<RecyclerView>(R.id.orderRecycler).adapter != null)
            requireView().findViewById<RecyclerView>(R.id.orderRecycler).swapAdapter(
                adapter,
                true
            )
        else
            requireView().findViewById<RecyclerView>(R.id.orderRecycler).adapter = adapter

        updateTotal()
        requireView().findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size - 1)

        // A PLU with a following board opens that board next
        if (plu.tablaSig != null) {
            // The current board is saved before actualBoard changes, so the return target is the
            // board the PLU was picked from.
            tableroARegresar = actualBoard
            val tableroSig = plu.tablaSig!!
            actualBoard = tableroSig
            activeButton = plu.id!!
            presenter.getNextBoard(tableroSig)
        }
    }

    private fun agregarPLUCombocubeta(plu: PLUv2) {
        preModificador = plu

        presenter.filterPrices(plu)

        // When position 42 of vec is '1', the name gets the trimmed txt as a prefix, or "*C* "
        // when txt is null.
        if (plu.vec!![42] == '1') {

            if (plu.txt != null){
                plu.longName = plu.txt!!.trim() + " " + plu.longName
            }else{
                plu.longName = "*C* " + plu.longName
            }
        }

        // The check keeps a PLU that is added again from getting a second three-space indent.
        if (!plu.longName!!.startsWith("   ")) {
            plu.longName = "   " + plu.longName
        }
        plu.nota = notaActual
        plu.quantity = cantidad
        plu.hora = getHour()
        bill.products.add(plu)
        newProducts.add(plu)
        quantitiesArray.add(cantidad)

        // Counts down what the combo still allows. For example, 6.0 with cantidad 1.0 leaves 5.0.
        // Printing stays blocked while this is not 0.0 during a combo.
        comboCubetaCantidad -= cantidad
    }

    private lateinit var builderCascadaMenu: AlertDialog

    private fun irTableroInicial() {
        preModificador = null
        // Falls back to INITIAL_BOARD when no initial board is stored. This also ends any combo
        // process.
        val nextBoard = getConnector().readString(R.string.initial_board) ?: INITIAL_BOARD
        cubetaInOrder = true
        comboCubetaProcess = false
        updateTotal()
        presenter.getNextBoard(nextBoard)
    }

    /**
     * Of the queued dish PLUs, discounts the cheapest and goes back to the initial board. With
     * promoSPDescuento 20 and a cheapest price of 150, the price becomes 150 - 30 = 120 and "
     * -20.0%" is appended to the name.
     */
    private fun descontarPlatilloMasBarato() {

        if (!arregloDescuento.isEmpty()) {
            var descuentoObjeto = arregloDescuento[0]
            var posicionMenor = arregloDescuentoPosicion[0]
            // The strict less-than keeps the earliest entry when prices tie.
            // arregloDescuentoPosicion runs parallel to arregloDescuento and holds indexes into
            // newProducts.
            for(plu in 0 until arregloDescuento.size) {
                if(arregloDescuento[plu].todaysPrice < descuentoObjeto.todaysPrice) {
                    descuentoObjeto = arregloDescuento[plu]
                    posicionMenor = arregloDescuentoPosicion[plu]
                }
            }
            val precioOrigianl = newProducts[posicionMenor].todaysPrice
            newProducts[posicionMenor].todaysPrice -= (precioOrigianl * (promoSPDescuento/100))
            newProducts[posicionMenor].longName += " -${promoSPDescuento}%"

            val adapter =
                OrderAdapter(
                    bill.products,
                    false,
                    comboName,
                    this,
                    requireContext()
                )
            requireView().findViewById<RecyclerView>(R.id.orderRecycler).swapAdapter(
                adapter,
                true
            )
            updateTotal()
            requireView().findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size - 1)
            // Both parallel lists are cleared together so they stay the same length for the next
            // promotion.
            arregloDescuentoPosicion.clear()
            arregloDescuento.clear()
            irTableroInicial()
        } else
            ViewCommonFunctions.showAlertDialogInformative(context!!, "Aviso", "Sin plus")
    }


    /**
     * The description reaches the presenter through getOpenModificatorDescrip in the OK handler.
     * The returned string is read right after show().
     */
    override fun showCreateCategoryDialog(): String {
        val builder = AlertDialog.Builder(getAppContext())

        var descript: String = ""

        builder.setTitle("Modificador abierto")
        builder.setMessage("Ingrese descripción")

        val dialogView = layoutInflater.inflate(R.layout.open_modificator, null)
        val descriptor = dialogView.findViewById<View>(R.id.mod_descriptor) as EditText

        builder.setView(dialogView)

        builder.setPositiveButton(android.R.string.ok) { dialogInterface, i ->
            val descripTxt = descriptor.text

            var validDescrip = true
            // Text made only of whitespace is rejected the same way as empty text.
            if (descripTxt.isBlank()) {
                descriptor.error = getString(R.string.validation_empty)
                validDescrip = false
            }
            if (validDescrip) {
                descript = descripTxt.toString()
                presenter.getOpenModificatorDescrip(descript)
            }
            if(validDescrip){
                dialogInterface.dismiss()
            }
        }
        builder.setNegativeButton(android.R.string.cancel) { dialogInterface, _ ->
            dialogInterface.cancel()
        }

        builder.show()

        return descript
    }

    private fun showMoreOptionsDialog() {
        val builder = AlertDialog.Builder(getAppContext())
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.more_options_dialog, null)
        val changeName = dialogLayout.findViewById<View>(R.id.changeAccountName) as Button
        changeName.setOnClickListener(this)
        val printAccount = dialogLayout.findViewById<View>(R.id.printAccount) as Button
        printAccount.setOnClickListener(this)


        if(!presenter.checkForPrintAvailable())
            printAccount.visibility = View.GONE

        builder.setView(dialogLayout)
        val alertDialog = builder.create()
        alertDialog.show()

        changeName.setOnClickListener {
            alertDialog.dismiss()
            // Each option is gated by its own bit through isFunctionAvailable: 1 for renaming and
            // 2 for printing.
            if(presenter.isFunctionAvailable(CHANGE_NAME_AVAILABLE_BIT)){
                asignAccountName()
            } else ViewCommonFunctions.showAlertDialogInformative(context!!, "Aviso", "No disponible.")

        }
        printAccount.setOnClickListener {
            alertDialog.dismiss()
            if(presenter.isFunctionAvailable(PRINT_AVAILABLE_BIT)){
                // The print branches are checked in order. An unfinished combo blocks printing,
                // and a new account is created first. Unsent products are sent with printAfter
                // set. An account with several notes asks which note to print. Otherwise the whole
                // account is printed.
                if (comboCubetaProcess && comboCubetaCantidad != 0.0)
                    ViewCommonFunctions.showAlertDialogInformative(
                        getAppContext(),
                        "Aviso",
                        "Debe terminar el combo cubeta."
                    )
                else if (newAccountFlag) {
                    createAccount2Print()
                } else if (newProducts.isNotEmpty()) {
                    printAfter = true
                    sendOrder()
                } else if (accountNotes > 1)
                    showDialogNoteToPrint()
                else
                    printAccount(accountId.toString())
            } else ViewCommonFunctions.showAlertDialogInformative(context!!, "Aviso", "No disponible.")

        }
    }

    companion object {
        const val INITIAL_BOARD = "001"
        private const val CHANGE_NAME_AVAILABLE_BIT = 1
        private const val PRINT_AVAILABLE_BIT = 2
    }
}
