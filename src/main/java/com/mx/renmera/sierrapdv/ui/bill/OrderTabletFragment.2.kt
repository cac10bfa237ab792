package com.mx.renmera.sierrapdv.ui.bill

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.model.Bill
import com.mx.renmera.sierrapdv.data.model.BoardTestObjectv2
import com.mx.renmera.sierrapdv.data.model.Cancelacion
import com.mx.renmera.sierrapdv.data.model.PLUv2
import com.mx.renmera.sierrapdv.ui.bill.itemrecycler.OnClickCascadaItemListener
import com.mx.renmera.sierrapdv.ui.bill.items.ItemsFragment
import com.mx.renmera.sierrapdv.ui.bill.notesrecycler.OnNoteSelectedListener
import com.mx.renmera.sierrapdv.ui.bill.recyclermotivos.OnClickMotivosItemListener
import com.mx.renmera.sierrapdv.util.ViewCommonFunctions
import java.math.BigDecimal
import java.math.RoundingMode

class OrderTabletFragment : Fragment(), OrderTabletContract.View, ItemsFragment.OnProductSetListener,
    View.OnClickListener, OrderAdapter.PluListener,
    OnClickCascadaItemListener, OnClickMotivosItemListener, OnNoteSelectedListener {

    private lateinit var presenter : OrderTabletPresenter
    private val products: ArrayList<PLUv2> = ArrayList()
    private val newProducts: ArrayList<PLUv2> = ArrayList()
    private val showingProducts: ArrayList<PLUv2> = ArrayList()
    private var quantitiesArray: ArrayList<Double> = ArrayList()
    private val bill = Bill(showingProducts, showingQuantitiesArray)

    private var printAfter : Boolean = false
    private var newAccountFlag: Boolean = false

    /**
     * -1.0 is the "nothing typed" value checked in onProductSet.
     */
    private var itemQuantity : Double = -1.0
    private var itemQuantityTxt = ""
    private var cantidad : Double = 1.0
    private var accountId: Int = -1
    private var accountIdString = ""
    private var accountType : Int = -1
    private var accountPeople : Int = -1
    private var accountNotes : Int = -1

    private var cubetaInOrder : Boolean = false
    private var promocionListener: Boolean = false

    private var cambios = ArrayList<String>()

    private var comboCubetaCantidad = 1.0
    private var comboCubetaProcess : Boolean = false
    private var comboSencilloProcess: Boolean = false
    private var promoSegundoPlatoProcess: Boolean = false

    private var promocionImporte: Double = 1.0
    private var pluAdded: Boolean = false

    private var comboProcess : Int = 0
    lateinit var adapter: BoardAdapter
    private var boardIndexIamIn : Int = 0

    private var comboName = ""
    private var actualBoard = ""
    private var alfanum = false

    private var listener: OnOrderSentListener? = null
    private var accountName: String = ""

    private var staWeb: Int = 0
    private var autoComboProcess: Int = 0
    private val cancelaciones: ArrayList<Cancelacion> = ArrayList()
    private var notaActual: Int = 1

    override fun addComboProducts(products: ArrayList<PLUv2>) {
        products.indices.forEach {
            presenter.filterPrices(products[it])

            products[it].quantity = cantidad

            // Three leading spaces mark a combo component under its parent line; the check keeps a
            // re-added item from being indented twice, e.g. "Refresco" becomes "   Refresco" once.
            if (!products[it].longName!!.startsWith("   ")) {
                products[it].longName = "   "+products[it].longName
            }

            products[it].hora = getHour()
            products[it].nota=notaActual

            bill.products.add(products[it])
            newProducts.add(products[it])
            // One quantity per product added here, in the same order as newProducts, so the two
            // lists line up when the order is sent.
            quantitiesArray.add(cantidad)
        }
        updateTotal()
        itemQuantity = -1.0
        itemQuantityTxt = ""
        // Scrolls to the last line so the newly added items are visible.
        view!!.findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size - 1)
    }

    override fun addMacroPaqueteProducts(products: ArrayList<PLUv2>, cantidades: Double) {
        // All or nothing: if any component fails the daily restriction, no component is added and
        // a snackbar is shown instead.
        var pluFlag = true
        products.indices.forEach{
            products[it].quantity = cantidades
            if (!presenter.filterDailyRestrictionPLU(products[it])) {
                pluFlag = false
            }
        }
        if (pluFlag) {
            // Calcular precio solamente al primer plu del macro paquete
            presenter.filterPrices(products[0])
            products.indices.forEach {
                if (it != 0) {
                    if (!products[it].longName!!.startsWith("   ")) {
                        products[it].longName = "   " + products[it].longName
                    }
                    // The short name gets its own "_   " marker, separate from the long-name
                    // indent.
                    if (!products[it].shortName!!.startsWith("_   ")) {
                        products[it].shortName = "_   " + products[it].shortName
                    }
                }
                products[it].hora = getHour()
                products[it].nota = notaActual
                bill.products.add(products[it])
                newProducts.add(products[it])
                quantitiesArray.add(products[it].quantity)
            }
        } else {
            ViewCommonFunctions.showSnackBar(view!!.findViewById<LinearLayoutCompat>(R.id.orderMainView), R.string.not_today_plu, Snackbar.LENGTH_SHORT)
        }
        updateTotal()
        view!!.findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size - 1)

    }

    override fun showNextBoardforMacroCombo(boards: List<String>) {
        // Each call moves one board further through the list; actualBoard is read later by
        // showBoardTest to load the second grid.
        presenter.getNextBoard(boards[boardIndexIamIn])
        actualBoard = boards[boardIndexIamIn]
        boardIndexIamIn += 1
    }

    override fun showBoardTest(board: List<BoardTestObjectv2>) {
        getFirstGridDone(board)
        // Loads the second grid for the board chosen in showNextBoardforMacroCombo.
        presenter.getSecondBoard(actualBoard)
        view!!.findViewById<ViewPager>(R.id.itemsViewPager).setCurrentItem(0, true)
    }

    override fun showSecondBoardTest(board: List<BoardTestObjectv2>) {
        getSecondGridDone(board)
        view!!.findViewById<ViewPager>(R.id.itemsViewPager).setCurrentItem(0, true)
    }

    private fun setAdapter() {
        adapter = BoardAdapter()
        view!!.findViewById<ViewPager>(R.id.itemsViewPager).adapter = adapter
    }

    override fun showProgress() {
        // Accept stays unclickable while a request runs, so the order cannot be sent twice.
        view!!.findViewById<MaterialButton>(R.id.orderAccept).isClickable = false
        view!!.findViewById<ContentLoadingProgressBar>(R.id.accountCardexesProgress).show()
    }

    override fun hideProgress() {
        // view!! throws a NullPointerException when the view is already gone by the time the
        // response arrives; this guard catches it.
        try {
            view!!.findViewById<MaterialButton>(R.id.orderAccept).isClickable = true
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        view!!.findViewById<ContentLoadingProgressBar>(R.id.accountCardexesProgress).hide()
    }

    /**
     * Per-order state is reset before printing or notifying the listener; with printAfter set, the
     * listener is not called here.
     */
    override fun onOrderSuccess(id: String) {
        cambios.clear()
        quantitiesArray.clear()
        cancelaciones.clear()
        comboCubetaCantidad = 1.1
        cubetaInOrder = false
        promocionListener = false
        promocionImporte = 1.1
        pluAdded = false
        if (printAfter) {
            printAccount(id)
        } else {
            listener!!.onOrderSent(bill)
        }
    }

    override fun onCancelSuccess() {
        cancelaciones.clear()
        listener!!.onOrderSent(bill)
    }

    override fun getAppContext(): Context {
        return context!!
    }

    override fun onProductSet(product: PLUv2) {
        // -1.0 means no digits were typed, so the product defaults to one unit.
        if (itemQuantity == -1.0) {
            product.quantity = 1.0
        } else {
            product.quantity = itemQuantity
        }
        product.hora = getHour()
        bill.products.add(product)
        newProducts.add(product)
        // The first add installs an adapter; later adds swap in a new one over the whole bill,
        // recycling the old views.
        val adapter2 = OrderAdapter(bill.products, false, comboName, this, requireContext())
        if (view!!.findViewById<RecyclerView>(R.id.orderRecycler).adapter != null) {
            view!!.findViewById<RecyclerView>(R.id.orderRecycler).swapAdapter(adapter2, true)
        } else {
            view!!.findViewById<RecyclerView>(R.id.orderRecycler).adapter = adapter2
        }
        updateTotal()
        itemQuantity = -1.0
        itemQuantityTxt = ""
        view!!.findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size - 1)
    }

    private fun updateTotal() {
        // BigDecimal(double) keeps the exact binary value before rounding to cents with banker's
        // rounding, e.g. 10.125 shows as 10.12 and 10.375 as 10.38.
        val totalAux = BigDecimal(bill.totalAux).setScale(2, RoundingMode.HALF_EVEN)
        view!!.findViewById<AppCompatTextView>(R.id.totalText).text = getString(R.string.total_string, totalAux.toString() )
        // While any combo or promo flow is still running, the typed quantity is kept so every
        // component gets the same cantidad; it resets only once all flows are idle.
        if (!comboCubetaProcess && !comboSencilloProcess && comboProcess == 0 && autoComboProcess == 0 && !promoSegundoPlatoProcess) {
            limpiarCantidades()
        }
    }

    private fun limpiarCantidades() {
        cantidad = 1.0
        itemQuantity = -1.0
        itemQuantityTxt = ""
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.orderAccept -> {
                // A nonzero staWeb means the account is being charged, so no more products can be
                // sent.
                if (staWeb != 0) {
                    ViewCommonFunctions.showAlertDialogInformative(context!!, "Aviso", "La cuenta esta en proceso de cobro, no se pueden agregar mas productos a la nota")
                } else {
                    // Sending is blocked until every combo or promo flow has finished.
                    if (comboProcess == 1 || autoComboProcess == 1 || comboCubetaProcess || comboSencilloProcess || promoSegundoPlatoProcess) {
                        ViewCommonFunctions.showAlertDialogInformative(getAppContext(), "Aviso", "Debe terminar el combo.")
                    } else {
                        // A new account is opened first; its products are then sent in
                        // sendOrder4NewAccount with the new id.
                        if (newAccountFlag) createAccount() else sendOrder()
                    }
                }
            }
            R.id.clearOrder -> {
                if (comboProcess == 1 || autoComboProcess == 1 || comboCubetaProcess || comboSencilloProcess || promoSegundoPlatoProcess) {
                    ViewCommonFunctions.showAlertDialogInformative(getAppContext(), "Aviso", "Debe terminar el combo.")
                } else {
                    if (comboProcess != 1) {
                        clearOrder()
                    }
                }
            }

            R.id.keyPadMore ->{
                showMoreOptionsDialog()
            }

            // Keypad digits build up the quantity for the next product
            R.id.keyPadZero -> {
                // Digits are ignored while comboProcess is 1.
                if (comboProcess != 1){
                    addToItemQuantity("0")
                }
            }
            R.id.keyPadOne -> {
                if (comboProcess != 1){
                    addToItemQuantity("1")
                }
            }
            R.id.keyPadTwo -> {
                if (comboProcess != 1){
                    addToItemQuantity("2")
                }
            }
            R.id.keyPadThree -> {
                if (comboProcess != 1){
                    addToItemQuantity("3")
                }
            }
            R.id.keyPadFour -> {
                if (comboProcess != 1){
                    addToItemQuantity("4")
                }
            }
            R.id.keyPadFive -> {
                if (comboProcess != 1){
                    addToItemQuantity("5")
                }
            }
            R.id.keyPadSix -> {
                if (comboProcess != 1){
                    addToItemQuantity("6")
                }
            }
            R.id.keyPadSeven -> {
                if (comboProcess != 1){
                    addToItemQuantity("7")
                }

            }
            R.id.keyPadEight -> {
                if (comboProcess != 1){
                    addToItemQuantity("8")
                }

            }
            R.id.keyPadNine -> {
                if (comboProcess != 1){
                    addToItemQuantity("9")
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()
        hideKeyboard()
    }

    private fun addToItemQuantity(number: String) {
        // Digits are appended as text and parsed again on each press: "1" then "2" gives 12.0; a
        // leading "0" then "5" gives 5.0.
        itemQuantityTxt += number
        itemQuantity = itemQuantityTxt.toDouble()
    }

    private fun clearOrder() {
        // Only unsent products are discarded; the displayed list goes back to the products already
        // on the account.
        if (!newProducts.isEmpty()) {
            cambios.clear()
        quantitiesArray.clear()
        newProducts.clear()
            showingProducts.clear()
            showingProducts.addAll(products)
            comboCubetaCantidad = 1.1
            comboCubetaProcess = false
            cubetaInOrder = false
            promocionListener = false
            promocionImporte = 1.1
            pluAdded = false
            cantidad = 0.0
            itemQuantityTxt = ""
            itemQuantity = -1.0
        val adapter2 = OrderAdapter(bill.products, false, comboName, this, requireContext())
        view!!.findViewById<RecyclerView>(R.id.orderRecycler).swapAdapter(adapter2, true)
            updateTotal()
        } else {
            ViewCommonFunctions.showSnackBar(view!!.findViewById<LinearLayoutCompat>(R.id.orderMainView), R.string.order_no_new_plus, Snackbar.LENGTH_SHORT)
        }
    }

    private fun createAccount() {
        if (!newProducts.isEmpty()) {
            // Disabled so the account cannot be opened twice while the request runs.
            view!!.findViewById<MaterialButton>(R.id.orderAccept).isEnabled = false
        presenter.openAccount(accountIdString, accountName, accountType, alfanum, accountPeople, accountNotes)
        } else {
            ViewCommonFunctions.showSnackBar(view!!.findViewById<LinearLayoutCompat>(R.id.orderMainView), R.string.order_no_new_plus, Snackbar.LENGTH_SHORT)
        }
    }

    private fun printAccount(s: String) {
        // Cleared so the next order does not print unless asked again.
        printAfter = false
        // New accounts always print; existing ones print directly only when function 11 is
        // available, otherwise the print count is checked first.
        if (newAccountFlag) {
            presenter.printAccount(s, "1")
        } else {
            if (presenter.isFunctionAvailable(11)) {
                presenter.printAccount(s, "1")
            } else {
                // s must be numeric; toInt throws NumberFormatException otherwise.
                presenter.checkForPrintTimes(s.toInt())
            }
        }

    }

    private fun asignAccountName() {
        val builder = AlertDialog.Builder(getAppContext())
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.dialog_account_name, null)
        val accountName = dialogLayout.findViewById<View>(R.id.account_name) as EditText

        with(builder) {
            setView(dialogLayout)

            setPositiveButton(android.R.string.ok) { _, _ ->
                if (newAccountFlag) {
                    this@OrderTabletFragment.accountName = accountName.text.toString()
                    getConnector().writeString(R.string.account_name_tobe, accountName.text.toString())
                } else {
                    presenter.asignNameToAccount(accountId, accountName.text.toString())
                }
            }
            setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.cancel()
            }
            show()
        }
    }

    override fun sendOrder4NewAccount(accountID: String) {
        if (!newProducts.isEmpty()) {
        // Quantities and prices are filtered before the server check; the local lists are cleared
        // only after the presenter calls that receive them.
        presenter.filterQuantitiesArray(quantitiesArray)
            presenter.filterPLUPrices(newProducts)
            // accountID must parse as an Int.
            presenter.checkServer(accountID.toInt(), newProducts)
            cambios.clear()
            quantitiesArray.clear()
        } else {
            ViewCommonFunctions.showSnackBar(view!!.findViewById<LinearLayoutCompat>(R.id.orderMainView), R.string.order_no_new_plus, Snackbar.LENGTH_SHORT)
        }
    }

    /**
     * Called once an order or cancellation has gone through, with the current bill.
     */
    interface OnOrderSentListener {
        fun onOrderSent(bill: Bill)
        fun enabledLogOutBtn()
    }

}
