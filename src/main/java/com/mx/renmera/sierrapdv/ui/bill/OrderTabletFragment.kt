package com.mx.renmera.sierrapdv.ui.bill

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.model.Account
import com.mx.renmera.sierrapdv.data.model.Bill
import com.mx.renmera.sierrapdv.data.model.BoardTestObjectv2
import com.mx.renmera.sierrapdv.data.model.Cancelacion
import com.mx.renmera.sierrapdv.data.model.Cardex
import com.mx.renmera.sierrapdv.data.model.PLUv2
import com.mx.renmera.sierrapdv.ui.bill.itemrecycler.OnClickCascadaItemListener
import com.mx.renmera.sierrapdv.ui.bill.items.ItemsFragment
import com.mx.renmera.sierrapdv.ui.bill.notesrecycler.OnNoteSelectedListener
import com.mx.renmera.sierrapdv.ui.bill.recyclermotivos.OnClickMotivosItemListener
import com.mx.renmera.sierrapdv.ui.main.MainActivity
import com.mx.renmera.sierrapdv.util.SharedPreferencesConnector
import com.mx.renmera.sierrapdv.util.ViewCommonFunctions
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class OrderTabletFragment : Fragment(), OrderTabletContract.View,
    ItemsFragment.OnProductSetListener, View.OnClickListener,
    OrderAdapter.PluListener, OnClickCascadaItemListener,
    OnClickMotivosItemListener, OnNoteSelectedListener


    {

    private lateinit var presenter: OrderTabletPresenter
    // These lists are index-aligned. products, cardexOrden, pastQuantitiesArray, showingProducts
    // and showingQuantitiesArray grow together in showCardexes, and newProducts grows together
    // with quantitiesArray when items are added here.
    private val cardexOrden = ArrayList<Cardex>()
    private val products = ArrayList<PLUv2>()
    private val newProducts = ArrayList<PLUv2>()
    private val showingProducts = ArrayList<PLUv2>()
    private var quantitiesArray = ArrayList<Double>()
    private var showingQuantitiesArray = ArrayList<Double>()
    private var pastQuantitiesArray = ArrayList<Double>()
    // Built once from showingProducts and showingQuantitiesArray as they are at construction.
    // Reassigning those vars later does not change what bill was given.
    private val bill = Bill(showingProducts, showingQuantitiesArray)
    private var newAccountFlag = false
    // -1 means no numeric id, which is the case for a new account.
    private var accountId = -1
    private var accountIdString = ""
    lateinit var adapter: BoardAdapter
    private var alfanum = false
    private var accountType = -1
    private var accountPeople = -1
    private var accountNotes = -1
    private var comboName: String = ""
    private var staWeb: Int = 0

    private var activeButton: String = ""

    private var actualBoard = ""

    private var accountName = ""

    private var autoComboProcess = 0
    private var boardIndexIamIn = 0
    private var builderCascadaMenu: AlertDialog? = null
    private var builderMotivoCan: AlertDialog? = null
    private var comboCubetaProcess = false
    private var comboPLUSelected = 0
    private var comboProcess = 0
    private var comboSencilloProcess = false
    private var cubetaInOrder = false
    private var isCombo = false
    private var pluAdded = false
    private var preModificador: PLUv2? = null
    private var printAfter = false
    private var promoSPDescuento = 0.0
    private var promoSegundoPlatoProcess = false
    private var promocionListener = false
    private var tablerosObligatorios: List<String>? = null
    private var itemQuantity = -1.0
    private var itemQuantityTxt = ""
    private var cantidad = 1.0
    private var cambios = ArrayList<String>()
    private var comboSencilloContador = -1
    private var tablerosComboSencillo = ArrayList<String>()
    private var promoName = ""
    private var pluToGiveAway = ""
    private var plusToGiveAway = ArrayList<String>()
    private var comboCubetaCantidad = 1.0
    private var tableroARegresar = ""
    private var arregloDescuento = ArrayList<PLUv2>()
    private var arregloDescuentoPosicion = ArrayList<Int>()
    private var promocionImporte = 1.0
    private val cancelaciones = ArrayList<Cancelacion>()
    private var notaActual = 1
    private var tableroSiguiente = "001"

    lateinit var connector: SharedPreferencesConnector

    // Implemented by the host. onOrderSent receives the printed bill, and enabledLogOutBtn is
    // called once account info or cardexes have been shown.
    interface OnOrderSentListener {

        fun onOrderSent(bill: Bill)

        fun enabledLogOutBtn()

    }

    var listener: OnOrderSentListener? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        presenter = OrderTabletPresenter(this)
        val accId = requireArguments().getString(ACCOUNT_ID, "-1")

        newAccountFlag = requireArguments().getBoolean(NEW_ACCOUNT, false)
        accountType = requireArguments().getInt(ACCOUNT_TYPE, -1)
        accountPeople = requireArguments().getInt(ACCOUNT_PEOPLE, 1)
        accountNotes = requireArguments().getInt(ACCOUNT_NOTES, 1)

        // For an existing account the id must parse as an Int, or toInt throws
        // NumberFormatException. A new account keeps the raw string only for display, and
        // accountId stays -1.
        if (!newAccountFlag) {
            accountId = accId.toInt()
        }
        else {
            accountIdString = accId
        }

        connector = SharedPreferencesConnector.getInstances(requireContext())
        alfanum = connector.readBoolean(R.string.alphanum)



        // Arguments are emptied after being read, so if the view is created again the defaults
        // apply. ACCOUNT_ID then falls back to "-1" and NEW_ACCOUNT to false, which leaves
        // accountId at -1 and takes the new-account branch in onViewCreated.
        requireArguments().clear()
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_order_tablet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val recycler = view.findViewById<RecyclerView>(R.id.orderRecycler)
        recycler.setHasFixedSize(true)
        recycler.layoutManager = LinearLayoutManager(context)

        view.findViewById<MaterialButton>(R.id.orderClear).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.orderAccept).setOnClickListener(this)
        view.findViewById<ImageButton>(R.id.moreOptions).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.horizontalNumber1).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.horizontalNumber2).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.horizontalNumber3).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.horizontalNumber4).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.horizontalNumber5).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.horizontalNumber6).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.horizontalNumber7).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.horizontalNumber8).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.horizontalNumber9).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.horizontalNumber0).setOnClickListener(this)

        // Cardexes and account info are only fetched for an existing numeric account.
        if(accountId != -1 && !newAccountFlag) {
            presenter.getCardexes(accountId)
            presenter.getAccInfo(accountId)


        }
        else {
            showAccInfoInNewAccount()


        }
        // Throws if no initial board is stored in preferences.
        actualBoard = connector.readString(R.string.initial_board)!!
        presenter.getBoardTest(connector.readString(R.string.initial_board).toString())

        setAdapter()

        presenter.getPriceByEstrategy()
        super.onViewCreated(view, savedInstanceState)
    }

    // Cardexes with a null plu are skipped entirely. A null quantity throws at the !! below.
    override fun showCardexes(cardexes: List<Cardex>) {
        cardexes.forEach {
            val plu = it.plu
            if(plu != null) {
                plu.todaysPrice = it.uni
                plu.longName = it.nombre_largo
                plu.shortName = it.nombre_corto
                plu.quantity = it.quantity!!
                plu.hora = it.hour
                // A null note leaves plu.nota untouched. A note that is not numeric falls back to
                // note 1.
                if(it.note != null) {
                    try {
                        plu.nota = it.note.toInt()
                    }
                    catch(e: Exception) {
                        plu.nota = 1
                    }
                }

                products.add(plu)
                cardexOrden.add(it)
                pastQuantitiesArray.add(plu.quantity)
                showingQuantitiesArray.add(plu.quantity)
                showingProducts.add(plu)
                if(it.vod == "V")
                    plu.canceled = "V"

                // The adapter is rebuilt and the total recomputed once per cardex, not once per
                // batch. swapAdapter with true recycles the existing views.
                val recycler = requireView().findViewById<RecyclerView>(R.id.orderRecycler)
                val adapter = OrderAdapter(bill.products, false, comboName, this, requireContext())
                if(recycler.adapter != null)
                    recycler.swapAdapter(adapter, true)
                else {

                    recycler.adapter = adapter
                }

                updateTotal()
                itemQuantity = -1.0
                itemQuantityTxt = ""

                recycler.scrollToPosition(bill.products.size - 1)
            }
        }
        // Runs even for an empty list. It throws if no listener has been set.
        listener!!.enabledLogOutBtn()
    }

    private fun hideKeyboard(){
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        var view = requireView()
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun showAccInfo(acc: Account) {
        // Throws if estadoWeb is null. Any non-zero value means the account is being charged, so
        // only a warning is shown.
        staWeb = acc.estadoWeb!!
        (getAppContext() as MainActivity).setAccountInfo(acc.accountNum.toString(),
            connector.readString(R.string.employee_num) + " " + connector.readString(R.string.employee_name), acc.pos.toString(),
               acc.location.toString(), acc.date.toString(),
                acc.hour.toString(), acc.personsNum.toString(), acc.notesNum.toString())

        // A null notesNum keeps the count taken from the arguments.
        if(acc.notesNum != null)
            accountNotes = acc.notesNum
        (getAppContext() as MainActivity).findViewById<Toolbar>(R.id.toolbar).findViewById<View>(R.id.includeAccInfo).visibility = View.VISIBLE



        if(staWeb != 0) {
           ViewCommonFunctions.showAlertDialogInformative(requireContext(),"Aviso", "La cuenta esta en proceso de cobro, no se pueden agregar mas productos a la nota")
        }

    }

    override fun showAccInfoInNewAccount() {
        val df = SimpleDateFormat("dd-M-yyyy", Locale.US)
        // Uses a 12-hour clock without AM/PM, so 15:30 shows as "03:30" here, while getHour stamps
        // items as "15:30".
        val tF = SimpleDateFormat("hh:mm", Locale.US)
        val df1 = df.format(Date())
        val hour = tF.format(Date())
        // "----" and "--" stand in when the employee or POS number preferences are missing. The
        // location is always shown as "1" for a new account.
        val emp = if(connector.readString(R.string.employee_num) != null)
            connector.readString(R.string.employee_num)
        else {
            "----"
        }
        val pos = if(connector.readString(R.string.pos_number) != null)
            connector.readString(R.string.pos_number)
        else {
            "--"
        }

        (getAppContext() as MainActivity).setAccountInfo(accountIdString,
            "$emp $accountName", pos.toString(),
            "1", df1, hour, accountPeople.toString(), accountNotes.toString())
        (getAppContext() as MainActivity).findViewById<Toolbar>(R.id.toolbar).findViewById<View>(R.id.includeAccInfo).visibility = View.VISIBLE
        listener!!.enabledLogOutBtn()
    }





    override fun getFirstGridDone(board: List<BoardTestObjectv2>) {
        val gridLayout = requireView().findViewById<GridLayout>(R.id.boardGrid)
        agregarTablero(board, gridLayout)

    }


    override fun getSecondGridDone(board: List<BoardTestObjectv2>) {
        val gridLayout = requireView().findViewById<GridLayout>(R.id.boardGrid2)
        agregarTablero(board, gridLayout)

    }



    // Hands the whole bill to the listener once printing succeeds. It throws if no listener has
    // been set.
    override fun onPrintSuccess() {
        listener!!.onOrderSent(bill)
    }


    // 24-hour clock, e.g. "15:30", used as the time stamp on newly added items.
    private fun getHour() : String {
        val hourDateFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)
        return hourDateFormat.format(Date())
    }

    // Each item is indented with three spaces unless it already starts with them, and the promo
    // name is appended. It takes the current note and quantity. The list is not redrawn here; only
    // pluAdded is set.
    override fun addGivedAwayPlu(plus: List<PLUv2>) {

        plus.forEach {

            if(!it.longName!!.startsWith("   "))
                it.longName = "   ${it.longName} ${promoName}"
            else
                it.longName = "${it.longName} $promoName"
            it.nota = notaActual
            it.quantity = cantidad
            it.hora = getHour()
            bill.products.add(it)
            newProducts.add(it)
            quantitiesArray.add(cantidad)

        }
        pluAdded = true





    }

    override fun showPriceIsZero() {
        val orderMainView = requireView().findViewById<LinearLayoutCompat>(R.id.orderMainView)
        ViewCommonFunctions.showSnackBar(orderMainView, R.string.priceIsZero, Snackbar.LENGTH_SHORT)
    }

    // Without a pending preModificador the item is not added and only a snackbar is shown. The
    // list refresh and filterPrices below still run in both cases.
    private fun isModificator(plu: PLUv2) {

        if(preModificador == null)  {
            val orderMainView = requireView().findViewById<LinearLayoutCompat>(R.id.orderMainView)
            ViewCommonFunctions.showSnackBar(orderMainView, R.string.modificator_missing, Snackbar.LENGTH_SHORT)
        }
        else{
            // When preModificador is a modifier its long name is put before the item's, e.g. "
            // <modifier> <item>". Otherwise the item is only indented.
            if (presenter.isModificator(preModificador)) {
                if(!plu.longName!!.startsWith("   "))
                    plu.longName = "   ${preModificador?.longName} ${plu.longName}"
                else {
                    plu.longName = "${preModificador?.longName} ${plu.longName}"
                }
            }
            else
                if(!plu.longName!!.startsWith("   "))
                    plu.longName = "   ${plu.longName}"

            plu.nota = notaActual
            plu.quantity = cantidad
            plu.hora = getHour()
            bill.products.add(plu)
            newProducts.add(plu)
            quantitiesArray.add(cantidad)
            // A modifier applies to one item only.
            preModificador = null
        }


        val recycler = requireView().findViewById<RecyclerView>(R.id.orderRecycler)
        val adapter = OrderAdapter(bill.products, false, comboName, this, requireContext())
        if(recycler.adapter != null)
            recycler.swapAdapter(adapter, true)
        else {

            recycler.adapter = adapter
        }

        presenter.filterPrices(plu)

        updateTotal()
        recycler.scrollToPosition(bill.products.size - 1)
    }

    // Argument keys read once in onCreateView.
    companion object {
        const val ACCOUNT_ID = "ACCOUNT_ID"
        const val ACCOUNT_TYPE = "ACCOUNT_TYPE"
        const val ACCOUNT_PEOPLE = "ACCOUNT_PEOPLE"
        const val ACCOUNT_NOTES = "ACCOUNT_NOTES"
        const val NEW_ACCOUNT = "NEW_ACCOUNT"


    }


}
