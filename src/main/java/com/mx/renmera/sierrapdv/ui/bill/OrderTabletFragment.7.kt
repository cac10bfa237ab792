package com.mx.renmera.sierrapdv.ui.bill

import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.model.Bill
import com.mx.renmera.sierrapdv.data.model.PLUv2
import com.mx.renmera.sierrapdv.ui.bill.itemrecycler.OnClickCascadaItemListener
import com.mx.renmera.sierrapdv.ui.bill.items.ItemsFragment
import com.mx.renmera.sierrapdv.ui.bill.notesrecycler.OnNoteSelectedListener
import com.mx.renmera.sierrapdv.ui.bill.recyclermotivos.OnClickMotivosItemListener
import com.mx.renmera.sierrapdv.util.ViewCommonFunctions

class OrderTabletFragment : Fragment(), OrderTabletContract.View, ItemsFragment.OnProductSetListener,
        View.OnClickListener, OrderAdapter.PluListener, OnClickCascadaItemListener, OnClickMotivosItemListener,
        OnNoteSelectedListener {

    private lateinit var presenter: OrderTabletPresenter
    private val products: ArrayList<PLUv2> = ArrayList()
    private val newProducts: ArrayList<PLUv2> = ArrayList()
    private var quantitiesArray: ArrayList<Double> = ArrayList()
    private val bill = Bill(showingProducts, showingQuantitiesArray)

    private var cantidad: Double = 1.0

    private var preModificador: PLUv2? = null
    private var tablerosObligatorios: List<String>? = null

    //Producto Pesando
    private var itemQuantity = -1.0
    private var itemQuantityTxt = ""

    // Estados para el combo sencillo
    private var comboSencilloProcess = false
    private var comboSencilloContador = -1 //Helper para saber que tablero se esta visitando
    private var tablerosComboSencillo = ArrayList<String>() //Se guardan todos los tableros que se van a visitar

    // Estados para el combo macro oferta-auto combo
    private var comboProcess = 0
    private var autoComboProcess = 0
    private var comboPLUSelected = 0
    private var boardIndexIamIn = 0
    private var tableroARegresar = ""
    // Nombre del combo en curso
    private var comboName = ""

    private var actualBoard = ""

    private var notaActual = 1

    private fun justAPlu(plu: PLUv2, tablaSiguiente: String) {
        // A PLU sold by weight is not added here. It goes to the weight dialog, but the adapter
        // refresh and the move to the next board still run.
        if (presenter.isPLUporPeso(plu)) {
            presenter.filterPrices(plu)
            showPLUporPesoDialog(plu)
        } else {
            tableroARegresar = actualBoard

            presenter.filterPrices(plu)
            plu.nota = notaActual
            plu.quantity = cantidad
            plu.hora = getHour()
            // Every add to bill.products is paired with a quantitiesArray.add, which keeps both
            // lists the same length and index-aligned.
            bill.products.add(plu)
            newProducts.add(plu)
            quantitiesArray.add(cantidad)
        }
        val adapter = OrderAdapter(bill.products, false, comboName, this, requireContext())
        // swapAdapter is used when an adapter is already set, and a plain assignment on the first
        // PLU.
        if (view!!.findViewById<RecyclerView>(R.id.orderRecycler).adapter != null) {
            view!!.findViewById<RecyclerView>(R.id.orderRecycler).swapAdapter(adapter, true)
        } else {
            view!!.findViewById<RecyclerView>(R.id.orderRecycler).adapter = adapter
        }
        updateTotal()

        view!!.findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size - 1)
        actualBoard = tablaSiguiente
        presenter.getNextBoard(tablaSiguiente)
    }

    // Se encarga de manejar los eventos de seleccion de plu en el tablero
    private fun comboSencilloProcess(plu: PLUv2) {

        // The three-space prefix marks a combo sub-item in the order list, and the startsWith
        // check keeps a PLU picked again from getting a second prefix.
        if (!plu.longName!!.startsWith("   ")) {
            plu.longName = "   " + plu.longName
        }
        if (!plu.shortName!!.startsWith("   ")) {
            plu.shortName = "   " + plu.shortName
        }
        plu.nota = notaActual
        plu.quantity = cantidad
        plu.hora = getHour()
        bill.products.add(plu)
        newProducts.add(plu)
        quantitiesArray.add(cantidad)

        updateTotal()
        view!!.findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size - 1)

        // The counter starts at -1 and is raised before indexing, so the first saved board read is
        // index 0; once it reaches the list size, every saved board has had its PLU added.
        comboSencilloContador++
        if (comboSencilloContador < tablerosComboSencillo.size)
            presenter.getNextBoard(tablerosComboSencillo[comboSencilloContador]) //Se esta visitando todos los tableros guardados asi se agregan todos los plus seleccionados
        else {
            // Se termino de agregar todos los productos, reinicia los estados
            comboSencilloContador = -1
            tablerosComboSencillo.clear()
            comboSencilloProcess = false

            irTableroInicial()
        }
    }

    // Se encarga de manejar los eventos de seleccion de plu en el tablero - combo macro
    private fun comboMacroProcess(plu: PLUv2) {
        //Se selecciono boton 88995 dentro de combo
        if (plu.id == "88995") {
            // The 88995 button only moves on after one product has been chosen on the current
            // board, so each mandatory board adds exactly one product.
            if (comboPLUSelected == 1) { //Si se selecciono un producto, regresa a tablero de combo
                // boardIndexIamIn always points at the next board to request: it is raised right
                // after each request, so with 3 mandatory boards the combo ends on the fourth
                // 88995 press.
                if (boardIndexIamIn < tablerosObligatorios!!.size) {
                    comboPLUSelected = 0
                    presenter.getNextBoard(tablerosObligatorios!![boardIndexIamIn])
                    boardIndexIamIn++
                } else { //Se terminó de navegar por el combo
                    // All combo state goes back to its idle values before returning to the initial
                    // board, so the next PLU is not handled as part of this combo.
                    itemQuantity = -1.0
                    itemQuantityTxt = ""
                    comboProcess = 0
                    comboPLUSelected = 0
                    comboName = ""

                    boardIndexIamIn = 0

                    actualBoard = getConnector().readString(R.string.initial_board)!!
                    presenter.getNextBoard(getConnector().readString(R.string.initial_board)!!)
                }
            } else { //No se ha selccionado un producto dentro del combo
                ViewCommonFunctions.showSnackBar(view!!.findViewById<LinearLayoutCompat>(R.id.orderMainView), R.string.select_plu, -1)
            }
        } else { //Se selecciono un PLU
            //Salir de ItemsFragment para seleccionar plu obligado para combo
            if (plu.tablaSig != null) {
                // A PLU that leads to another board counts as this board's selection, so a second
                // one is refused until 88995 is pressed.
                if (comboPLUSelected == 0) {
                    //Seguir navegando fuera del combo
                    actualBoard = plu.tablaSig!!
                    // This PLU only leads to another board and is added at zero price, so the
                    // combo is not charged for it.
                    plu.todaysPrice = 0.0
                    plu.quantity = cantidad
                    plu.nota = notaActual
                    plu.hora = getHour()
                    newProducts.add(plu)
                    bill.products.add(plu)
                    quantitiesArray.add(cantidad)
                    preModificador = plu

                    comboPLUSelected = 1

                    presenter.getNextBoard(plu.tablaSig)
                } else { //Ya se selecciono un producto de combo
                    ViewCommonFunctions.showSnackBar(view!!.findViewById<LinearLayoutCompat>(R.id.orderMainView), R.string.plu_selected, -1)
                }
            } else { //Seleccion de un PLU mientras se navega por los tableros del combo

                // Modifiers only update preModificador and never set comboPLUSelected, so they do
                // not fill the board's product slot.
                if (presenter.isModificator(plu) || plu.mod == "1") { //Se seleccion boton CAT pero dentro de un combo
                    if (presenter.isModificator(plu))
                        preModificador = plu
                    else if (plu.mod == "1") isModificator(plu)
                } else { //Se selecciono un PLU
                    if (plu.tablaSig == null && !presenter.isModificator(plu) && plu.mod != "1") {
                        if (presenter.isOpenPLU(plu)) {
                            showOpenPLUDialog(plu)
                        } else if (presenter.isOpenModificador(plu)) {
                            showCreateCategoryDialog()
                        } else if (comboPLUSelected == 0) { //No se habia seleccionado un producto antes de un modificador
                            // The price comes from priceSevenOrPriceMacro instead of todaysPrice
                            // set elsewhere, so the item is priced inside the combo.
                            plu.todaysPrice = presenter.priceSevenOrPriceMacro(plu)
                            plu.quantity = cantidad
                            if (!plu.longName!!.startsWith("   ")) {
                                plu.longName = "   " + plu.longName
                            }
                            plu.nota = notaActual
                            plu.hora = getHour()
                            bill.products.add(plu)
                            newProducts.add(plu)
                            quantitiesArray.add(cantidad)
                            comboPLUSelected = 1
                            preModificador = plu
                        } else {
                            ViewCommonFunctions.showSnackBar(view!!.findViewById<LinearLayoutCompat>(R.id.orderMainView), R.string.plu_selected, -1)
                        }
                    }
                }

            }
        }
    }

    private fun autoComboMacroProcess(plu: PLUv2) {
        //Se selecciono un PLU
        //Salir de ItemsFragment para seleccionar plu obligado para combo
        if (!presenter.isModificator(plu) && plu.mod != "1") {
            //Seleccion de un PLU mientras se navega por los tableros del combo
            if (plu.tablaSig == null && !presenter.isModificator(plu) && plu.mod != "1") {
                if (presenter.isOpenPLU(plu)) {
                    showOpenPLUDialog(plu)
                } else if (presenter.isOpenModificador(plu)) {
                    showCreateCategoryDialog()
                } else {
                    plu.quantity = cantidad
                    val pluSiguiente = presenter.verifyMacroDif(plu)
                    if (!pluSiguiente.longName!!.startsWith("   ")) {
                        pluSiguiente.longName = "   " + pluSiguiente.longName
                    }
                    plu.nota = notaActual
                    plu.hora = getHour()
                    // The order gets the PLU returned by verifyMacroDif, not the tapped one, and
                    // it gets the sub-item prefix.
                    bill.products.add(pluSiguiente)
                    newProducts.add(pluSiguiente)
                    quantitiesArray.add(cantidad)
                    preModificador = plu
                }
            } else {
                plu.quantity = cantidad
                val pluSiguiente = presenter.verifyMacroDif(plu)
                if (!pluSiguiente.longName!!.startsWith("   ")) {
                    pluSiguiente.longName = "   " + pluSiguiente.longName
                }
                plu.nota = notaActual
                plu.hora = getHour()
                bill.products.add(pluSiguiente)
                newProducts.add(pluSiguiente)
                quantitiesArray.add(cantidad)
                updateTotal()
                view!!.findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size - 1)
            }
        } else {
            if (presenter.isModificator(plu))
                preModificador = plu
            else if (plu.mod == "1") isModificator(plu)
        }

        // Only a non-modifier selection moves the auto combo on to the next mandatory board. A
        // modifier reloads the current board instead.
        if (plu.mod != "1" && !presenter.isModificator(plu)) {
            if (boardIndexIamIn < tablerosObligatorios!!.size) {
                presenter.getNextBoard(tablerosObligatorios!![boardIndexIamIn])
                boardIndexIamIn++
            } else {
                itemQuantity = -1.0
                itemQuantityTxt = ""
                comboPLUSelected = 0
                comboName = ""
                boardIndexIamIn = 0
                autoComboProcess = 0

                actualBoard = getConnector().readString(R.string.initial_board)!!
                presenter.getNextBoard(getConnector().readString(R.string.initial_board)!!)
            }
        } else
            presenter.getNextBoard(tablerosObligatorios!![boardIndexIamIn - 1])
    }
}
