package com.mx.renmera.sierrapdv.ui.bill

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.snackbar.Snackbar
import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.model.Account
import com.mx.renmera.sierrapdv.data.model.Bill
import com.mx.renmera.sierrapdv.data.model.BoardTestObjectv2
import com.mx.renmera.sierrapdv.data.model.Cancelacion
import com.mx.renmera.sierrapdv.data.model.CancelacionBody
import com.mx.renmera.sierrapdv.data.model.Cardex
import com.mx.renmera.sierrapdv.data.model.MotivoCancelacion
import com.mx.renmera.sierrapdv.data.model.PLUv2
import com.mx.renmera.sierrapdv.ui.bill.itemrecycler.CascadaAdapter
import com.mx.renmera.sierrapdv.ui.bill.itemrecycler.OnClickCascadaItemListener
import com.mx.renmera.sierrapdv.ui.bill.items.ItemsFragment
import com.mx.renmera.sierrapdv.ui.bill.notesrecycler.NotasAdapter
import com.mx.renmera.sierrapdv.ui.bill.notesrecycler.OnNoteSelectedListener
import com.mx.renmera.sierrapdv.ui.bill.recyclermotivos.MotivosAdapter
import com.mx.renmera.sierrapdv.ui.bill.recyclermotivos.OnClickMotivosItemListener
import com.mx.renmera.sierrapdv.ui.main.MainActivity
import com.mx.renmera.sierrapdv.util.Constants
import com.mx.renmera.sierrapdv.util.FileUtils
import com.mx.renmera.sierrapdv.util.SharedPreferencesConnector
import com.mx.renmera.sierrapdv.util.ViewCommonFunctions
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class OrderTabletFragment : Fragment(), OrderTabletContract.View,
    ItemsFragment.OnProductSetListener, View.OnClickListener,
    OrderAdapter.PluListener, OnClickCascadaItemListener,
    OnClickMotivosItemListener, OnNoteSelectedListener


    {

    // Created in onCreateView with this fragment as its view. Because it is lateinit, touching it
    // before onCreateView throws UninitializedPropertyAccessException.
    private lateinit var presenter: OrderTabletPresenter
    // One Cardex per already ordered line, filled only by showCardexes in the same order as
    // products. Cancellation code indexes it with the list position of an ordered line, reads its
    // id to match queued cancellations and writes vod ("V" for cancelled, "." when re-enabled).
    private val cardexOrden = ArrayList<Cardex>()
    // Lines that were already on the account when it was loaded, filled only by showCardexes. Its
    // size is the boundary removeNewPlu uses: positions below it are ordered lines, positions from
    // it onward index newProducts.
    private val products = ArrayList<PLUv2>()
    // Lines added in this session and not yet sent. sendOrder, createAccount and clearOrder check
    // it for emptiness, sendOrder passes it to the presenter, and the second-dish promotion stores
    // indexes into it so it can later discount one of them.
    private val newProducts = ArrayList<PLUv2>()
    // Ordered lines followed by new lines; removeNewPlu and clearOrder clear it and refill it from
    // products and newProducts, and showCardexes appends to it. The bill is built from this list
    // object.
    private val showingProducts = ArrayList<PLUv2>()
    // Quantity of each new line, appended next to its newProducts entry by the add paths and
    // removed at the same index in removeNewPlu, so the two lists are expected to line up index by
    // index. It goes to filterQuantitiesArray before sending and is cleared after sending.
    private var quantitiesArray = ArrayList<Double>()
    // Quantities matching showingProducts: removeNewPlu rebuilds it as pastQuantitiesArray
    // followed by quantitiesArray, and showCardexes appends each ordered quantity.
    private var showingQuantitiesArray = ArrayList<Double>()
    // Quantities of the ordered lines as loaded by showCardexes; removeNewPlu copies them back in
    // front of the new quantities when it rebuilds showingQuantitiesArray.
    private var pastQuantitiesArray = ArrayList<Double>()
    /**
     * The bill keeps these two lists, not copies of them, so they must be changed in place.
     * Reassigning either field would leave the bill showing the old contents.
     */
    // Built once from showingProducts and showingQuantitiesArray as they are at construction.
    // Reassigning those vars later does not change what bill was given.
    private val bill = Bill(showingProducts, showingQuantitiesArray)
    // True when the arguments describe an account that does not exist yet. Then the id stays in
    // accountIdString, accountId keeps -1, Accept goes to createAccount instead of sendOrder, and
    // printing opens the account first.
    private var newAccountFlag = false
    // -1 means no existing account; it is parsed from the ACCOUNT_ID argument only when
    // newAccountFlag is false, and onViewCreated loads cardexes and account info only when it
    // differs from -1.
    private var accountId = -1
    // Account id for a new account, kept as text because it is not parsed; it is passed to
    // openAccount and shown in the toolbar header.
    private var accountIdString = ""
    // Pager adapter for itemsViewPager, created in setAdapter during onViewCreated.
    lateinit var adapter: BoardAdapter
    // Read from preferences in onCreateView and only passed on to presenter.openAccount.
    private var alfanum = false
    // Type, people and notes of the account from the arguments; people and notes default to 1.
    // accountNotes is replaced by the server's notesNum in showAccInfo, and a value above 1 makes
    // board taps and printing ask for a note number first.
    private var accountType = -1
    private var accountPeople = -1
    private var accountNotes = -1
    // Nombre del combo en curso
    private var comboName: String = ""
    // Web state of the loaded account. Any value other than 0 blocks Accept and every board tap
    // with the "account is being charged" message; it stays 0 for new accounts.
    private var staWeb: Int = 0

    private var activeButton: String = ""

    // Board currently on screen. Before moving to another board, several paths copy it into
    // tableroARegresar so a later 88991 tap can come back; showBoardTest also passes it to
    // getSecondBoard, so it must be set before the board request.
    private var actualBoard = ""

    // Name typed in the rename dialog for a new account; sent with openAccount and shown next to
    // the employee number in the header.
    private var accountName = ""

    // 1 while an automatic macro combo walks its boards; then taps go to autoComboMacroProcess,
    // Accept and Clear are refused, and updateTotal keeps cantidad. Reset to 0 when the last board
    // is done.
    private var autoComboProcess = 0
    // Index of the next board in tablerosObligatorios. showNextBoardforMacroCombo and the combo
    // handlers request that board and then add 1; when it reaches the list size the combo ends and
    // it goes back to 0.
    private var boardIndexIamIn = 0
    // Waterfall and cancel-reason dialogs are kept so onSelectPLU and onCancelPLU can dismiss
    // them; those callbacks assume the matching dialog was shown first, since reading an unset
    // lateinit throws.
    private lateinit var builderCascadaMenu: AlertDialog
    private lateinit var builderMotivoCan: AlertDialog
    // True while a bucket combo is open: taps go to comboCubetaProcess, comboCubetaCantidad counts
    // the pieces left, and Accept, Clear and printing are refused until it is finished.
    private var comboCubetaProcess = false
    // 0 or 1 inside a manual macro combo: one product may be chosen per board, and 88995 only
    // moves on once it is 1.
    private var comboPLUSelected = 0
    // 1 while a manual macro combo walks its boards. Besides routing taps to comboMacroProcess, it
    // makes the keypad ignore digits and blocks Accept and Clear.
    private var comboProcess = 0
    // True while a simple combo visits the boards in tablerosComboSencillo; cleared by
    // comboSencilloProcess after the last board.
    private var comboSencilloProcess = false
    // Set by irTableroInicial and cleared after a successful send or a clear.
    private var cubetaInOrder = false
    // Tells onClickNote what to do with the PLU once a note is chosen: true sends it to
    // procesarPLU, false to justAPlu with tableroSiguiente.
    private var isCombo = false
    // Set by addGivedAwayPlu once the promotion's free PLUs are on the order, so a second 88998
    // tap does not request them again; cleared on clear, send and at the start of a bucket
    // promotion.
    private var pluAdded = false
    // Last product or modifier picked. agregarModificador and the mod "1" path of procesarPLU put
    // its long name in front of the modifier when the presenter says it is a modifier, then set it
    // back to null, so each modifier uses it once.
    private var preModificador: PLUv2? = null
    // Makes onOrderSuccess print the account instead of telling the listener; printAccount sets it
    // back to false before printing.
    private var printAfter = false
    // Discount percent from the third token of a second-dish promotion; 50 turns a 90.0 dish into
    // 45.0 in descontarPlatilloMasBarato.
    private var promoSPDescuento = 0.0
    // True while a second-dish promotion collects its dishes; taps go to
    // comboSegundoPlatilloProcess until 88998 ends it.
    private var promoSegundoPlatoProcess = false
    // True while a bucket promotion with free PLUs is open: chosen items have their price
    // filtered, and 88998 requests the free PLUs instead of going straight back to the initial
    // board.
    private var promocionListener = false
    // Board names from a macro combo's long name split on spaces and semicolons; "010 011;012"
    // gives three boards visited in that order. The combo handlers read it with !!, so it must be
    // set before they run.
    private var tablerosObligatorios: List<String>? = null
    // Keypad buffer: itemQuantityTxt collects the digits and itemQuantity holds their value, with
    // -1.0 meaning nothing typed. Digits "1" then "2" give "12" and 12.0; most add paths reset
    // both after use.
    private var itemQuantity = -1.0
    private var itemQuantityTxt = ""
    // Quantity given to the next lines. seleccionarItemTablero sets it from the keypad, and
    // limpiarCantidades puts it back to 1.0 only when no combo or promotion is open, so inside a
    // combo the same quantity carries over from board to board.
    private var cantidad = 1.0
    private var cambios = ArrayList<String>()
    // Starts at -1 so the increment in procesarPLU makes the first board index 0; set back to -1
    // when the last board has been visited.
    private var comboSencilloContador = -1 //Helper para saber que tablero se esta visitando
    private var tablerosComboSencillo = ArrayList<String>() //Se guardan todos los tableros que se van a visitar
    // Appended to the long name of each free PLU; taken from the fifth token of a bucket promotion
    // and cleared when there are four or three tokens.
    private var promoName = ""
    // First free PLU and the list of all free PLUs of a bucket promotion, handed to
    // presenter.triggerAddGiveAwayPlu when 88998 closes the promotion; cleared by
    // limpiarPlusRegalados.
    private var pluToGiveAway = ""
    private var plusToGiveAway = ArrayList<String>()
    // Pieces still allowed in a bucket combo, from the second token of its long name, and also the
    // dishes still allowed in a second-dish promotion. Each chosen item subtracts from it;
    // removing a new line adds its quantity back.
    private var comboCubetaCantidad = 1.0
    // Board that an 88991 tap returns to. Set from actualBoard before moving to another board, and
    // by a second-dish promotion to the board it collects dishes from.
    private var tableroARegresar = ""
    // Dishes of a second-dish promotion and, at the same indexes, their positions in newProducts
    // at the moment they were added; both lists are cleared once the cheapest one is discounted.
    private var arregloDescuento = ArrayList<PLUv2>()
    private var arregloDescuentoPosicion = ArrayList<Int>()
    // Amount from the fourth token of a bucket promotion, set to 0.0 when there are only three;
    // passed as text to getPlusCategoria when a category is opened inside the bucket.
    private var promocionImporte = 1.0
    // Cancellations of ordered lines waiting to be sent. onSelectMotivo adds them,
    // habilitarPLUCancelado removes one, sendOrder sends them all in one body, and onCancelSuccess
    // or onOrderSuccess empties the list.
    private val cancelaciones = ArrayList<Cancelacion>()
    // Note number put on new lines. It starts at 1 and onClickNote changes it, so later lines keep
    // the last chosen note until another is picked.
    private var notaActual = 1
    // Board that justAPlu moves to after a note is chosen; stored by seleccionarItemTablero before
    // the note dialog opens.
    private var tableroSiguiente = INITIAL_BOARD

    // Set in onCreateView before anything reads preferences; getConnector returns it for the
    // dialog and board code.
    private lateinit var connector: SharedPreferencesConnector

    private fun getConnector() = connector

    // Host side of the screen: onOrderSent gets the bill when an order, cancellation, print or
    // connection error ends the flow, and enabledLogOutBtn is called once the header or cardexes
    // have been shown.
    interface OnOrderSentListener {

        fun onOrderSent(bill: Bill)

        fun enabledLogOutBtn()

    }

    // Set through setListener. Many callbacks call it with !!, so it has to be set before the
    // presenter answers or a new-account header is shown.
    private var listener: OnOrderSentListener? = null

    fun setListener(l: OnOrderSentListener) { listener = l }



    // Reads every account argument, then clears the arguments bundle; the presenter is created
    // first so onViewCreated can use it. Because the bundle is emptied, reading it again (for
    // example when the view is created again) gets only the defaults.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        presenter = OrderTabletPresenter(this)
        // Kept as text because a new account may use a non-numeric id; it is parsed only for
        // existing accounts, where text that is not a number throws NumberFormatException.
        val accId = requireArguments().getString(ACCOUNT_ID, "-1")

        newAccountFlag = requireArguments().getBoolean(NEW_ACCOUNT, false)
        accountType = requireArguments().getInt(ACCOUNT_TYPE, -1)
        accountPeople = requireArguments().getInt(ACCOUNT_PEOPLE, 1)
        accountNotes = requireArguments().getInt(ACCOUNT_NOTES, 1)

        if (!newAccountFlag) {
            accountId = accId.toInt()
        }
        else {
            accountIdString = accId
        }

        // The connector must be ready before onViewCreated, which reads the initial board and
        // employee data from it.
        connector = SharedPreferencesConnector.getInstances(requireContext())
        alfanum = connector.readBoolean(R.string.alphanum)



        // Clearing after all reads matters: any getInt or getString called afterwards falls back
        // to its default value.
        requireArguments().clear()
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_order_tablet, container, false)
    }

    // Wires the keypad and order buttons to onClick, then either loads an existing account's
    // cardexes and header or shows the new-account header, and requests the initial board.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val recycler = view.findViewById<RecyclerView>(R.id.orderRecycler)
        recycler.setHasFixedSize(true)
        recycler.layoutManager = LinearLayoutManager(context)

        view.findViewById<MaterialButton>(R.id.clearOrder).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.orderAccept).setOnClickListener(this)
        view.findViewById<ImageButton>(R.id.keyPadMore).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.keyPadOne).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.keyPadTwo).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.keyPadThree).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.keyPadFour).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.keyPadFive).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.keyPadSix).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.keyPadSeven).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.keyPadEight).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.keyPadNine).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.keyPadZero).setOnClickListener(this)

        // Only a parsed existing account is loaded from the server; a new account, or an id of -1,
        // shows the locally built header instead.
        if(accountId != -1 && !newAccountFlag) {
            presenter.getCardexes(accountId)
            presenter.getAccInfo(accountId)


        }
        else {
            showAccInfoInNewAccount()


        }
        // actualBoard must hold the initial board before the board answer arrives, because
        // showBoardTest uses it to ask for the second grid. The !! makes a missing preference
        // throw here.
        actualBoard = connector.readString(R.string.initial_board)!!
        presenter.getBoardTest(connector.readString(R.string.initial_board).toString())

        // The pager adapter is set after the view exists, since setAdapter looks up itemsViewPager
        // through view!!.
        setAdapter()

        presenter.getPriceByEstrategy()
        super.onViewCreated(view, savedInstanceState)
    }

    // For each cardex that has a PLU, copies the server's price, names, quantity, time and note
    // onto that PLU and appends it to the ordered and showing lists together, so cardexOrden,
    // products and the leading order positions stay aligned. Cardexes without a PLU are skipped
    // entirely. The order list is rebuilt and scrolled after every item.
    override fun showCardexes(cardexes: List<Cardex>) {
        cardexes.forEach {
            val plu = it.plu
            if(plu != null) {
                plu.todaysPrice = it.uni
                plu.longName = it.nombre_largo
                plu.shortName = it.nombre_corto
                // quantity is read with !!, so a cardex with a PLU but no quantity throws here.
                plu.quantity = it.quantity!!
                plu.hora = it.hour
                // A note that does not parse as an Int becomes note 1; a null note leaves the
                // PLU's own nota as it was.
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
                // "V" marks a line already cancelled on the server; removeNewPlu checks it through
                // cardexOrden before offering a cancel.
                if(it.vod == "V")
                    plu.canceled = "V"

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
        // Runs once after the loop, also for an empty list, so the host's logout button comes back
        // even with no ordered lines.
        listener!!.enabledLogOutBtn()
    }

    // The activity is looked up with a safe call and cast, so a detached fragment would fail in
    // the cast; it is called from onResume, when the activity is attached.
    private fun hideKeyboard(){
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(requireView().windowToken, 0)
    }

    // Fills the host header with account data; the host has to be MainActivity or the cast throws,
    // and estadoWeb is read with !!. A null notesNum keeps the note count from the arguments.
    override fun showAccInfo(acc: Account) {
        staWeb = acc.estadoWeb!!
        (getAppContext() as MainActivity).setAccountInfo(acc.accountNum.toString(),
            connector.readString(R.string.employee_num) + " " + connector.readString(R.string.employee_name), acc.pos.toString(),
               acc.location.toString(), acc.date.toString(),
                acc.hour.toString(), acc.personsNum.toString(), acc.notesNum.toString())

        if(acc.notesNum != null)
            accountNotes = acc.notesNum
        (getAppContext() as MainActivity).findViewById<Toolbar>(R.id.toolbar).findViewById<View>(R.id.includeAccInfo).visibility = View.VISIBLE



        // A non-zero web state only warns here; the same check in onClick and
        // seleccionarItemTablero is what stops new lines.
        if(staWeb != 0) {
           ViewCommonFunctions.showAlertDialogInformative(requireContext(),"Aviso", "La cuenta esta en proceso de cobro, no se pueden agregar mas productos a la nota")
        }

    }

    // Builds the header for an account not yet on the server from the current date and time, the
    // employee and POS numbers in preferences ("----" and "--" when missing), a location of "1",
    // and the people and note counts from the arguments.
    override fun showAccInfoInNewAccount() {
        val df = SimpleDateFormat("dd-M-yyyy", Locale.US)
        // "hh" is the 12-hour clock without an am/pm marker, so 14:30 shows as 02:30 here, while
        // getHour gives 14:30 for the lines.
        val tF = SimpleDateFormat("hh:mm", Locale.US)
        val fecha = df.format(Date())
        val hour = tF.format(Date())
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
            "1", fecha, hour, accountPeople.toString(), accountNotes.toString())
        (getAppContext() as MainActivity).findViewById<Toolbar>(R.id.toolbar).findViewById<View>(R.id.includeAccInfo).visibility = View.VISIBLE
        listener!!.enabledLogOutBtn()
    }





    // Both grid callbacks only pick the target GridLayout and leave the drawing to agregarTablero;
    // getFirstGridDone fills boardGrid and getSecondGridDone fills boardGrid2.
    override fun getFirstGridDone(board: List<BoardTestObjectv2>) {
        val gridLayout = requireView().findViewById<GridLayout>(R.id.boardGrid)
        agregarTablero(board, gridLayout)

    }


    override fun getSecondGridDone(board: List<BoardTestObjectv2>) {
        val gridLayout = requireView().findViewById<GridLayout>(R.id.boardGrid2)
        agregarTablero(board, gridLayout)

    }



    // After printing, the bill goes to the host the same way as after a send without printing.
    override fun onPrintSuccess() {
        listener!!.onOrderSent(bill)
    }


    // Time stamp put on every new line as 24-hour hours and minutes, e.g. 14:30.
    private fun getHour() : String {
        val hourDateFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)
        return hourDateFormat.format(Date())
    }

    // Each item is indented with three spaces unless it already starts with them, and the promo
    // name is appended. It takes the current note and quantity. Scrolling to the last line lays the
    // new lines out, and pluAdded is set.
    override fun addGivedAwayPlu(plus: List<PLUv2>) {

        // The objects in the list are changed and added as they are, without copiarPlu.
        // updateTotal is not called here, so the total text picks up these lines the next time
        // updateTotal runs.
        plus.forEach {

            // For example "Refresco" with promoName "2x1" becomes "   Refresco 2x1", and a name
            // that already starts with three spaces only gets " 2x1" added.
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
        requireView().findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size - 1)
        pluAdded = true





    }

    // Shown by the presenter when a PLU's price comes out as zero.
    override fun showPriceIsZero() {
        val orderMainView = requireView().findViewById<LinearLayoutCompat>(R.id.orderMainView)
        ViewCommonFunctions.showSnackBar(orderMainView, R.string.priceIsZero, Snackbar.LENGTH_SHORT)
    }

    // Adds a mod "1" PLU under the product or modifier saved in preModificador. With
    // preModificador "Extra" (a presenter modifier) and plu "Queso", the line becomes "   Extra
    // Queso"; with a plain product saved, the name is only indented. The line takes the current
    // note, quantity and time, and preModificador is cleared. With nothing saved only a snackbar
    // is shown. Either way the list is redrawn, filterPrices runs on plu and the total is updated.
    private fun agregarModificador(plu: PLUv2) {

        if(preModificador == null)  {
            val orderMainView = requireView().findViewById<LinearLayoutCompat>(R.id.orderMainView)
            ViewCommonFunctions.showSnackBar(orderMainView, R.string.modificator_missing, Snackbar.LENGTH_SHORT)
        }
        else{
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
            preModificador = null
        }


        // The new OrderAdapter is swapped in instead of notifying the old one; swapAdapter needs
        // an adapter already present, otherwise it is simply set.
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

    // Adds combo PLUs returned by the presenter: each is priced, given the current quantity, note
    // and time, and indented with three spaces unless it already is. The keypad buffer is cleared
    // afterwards.
    override fun addComboProducts(products: ArrayList<PLUv2>) {
        products.indices.forEach {
            presenter.filterPrices(products[it])

            products[it].quantity = cantidad

            if (!products[it].longName!!.startsWith("   ")) {
                products[it].longName = "   "+products[it].longName
            }

            products[it].hora = getHour()
            products[it].nota=notaActual

            bill.products.add(products[it])
            newProducts.add(products[it])
            quantitiesArray.add(cantidad)
        }
        updateTotal()
        itemQuantity = -1.0
        itemQuantityTxt = ""
        view!!.findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size - 1)
    }

    // Adds a macro package: every PLU gets the given quantity and is checked against the daily
    // restriction first, and one failure rejects the whole package with a snackbar. Only the first
    // PLU is priced and keeps its names; the others are indented and their short name gets "_   "
    // in front. The list must not be empty when every check passes, since products[0] is read.
    override fun addMacroPaqueteProducts(products: ArrayList<PLUv2>, cantidades: Double) {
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
                    if (!products[it].shortName!!.startsWith("_   ")) {
                        products[it].shortName = "_   " + products[it].shortName
                    }
                }
                products[it].hora = getHour()
                products[it].nota = notaActual
                bill.products.add(products[it])
                newProducts.add(products[it])
                // Here the quantity comes from the package's own value, not from cantidad.
                quantitiesArray.add(products[it].quantity)
            }
        } else {
            ViewCommonFunctions.showSnackBar(view!!.findViewById<LinearLayoutCompat>(R.id.orderMainView), R.string.not_today_plu, Snackbar.LENGTH_SHORT)
        }
        // updateTotal and the scroll run whether or not the package was accepted.
        updateTotal()
        view!!.findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size - 1)

    }

    // Requests the board at boardIndexIamIn, makes it the current board and moves the index on.
    // With ["010","011"] and index 0 it asks for "010" and leaves the index at 1; an index past
    // the end throws.
    override fun showNextBoardforMacroCombo(boards: List<String>) {
        presenter.getNextBoard(boards[boardIndexIamIn])
        actualBoard = boards[boardIndexIamIn]
        boardIndexIamIn += 1
    }

    // The first grid is drawn from the answer, then the second grid for actualBoard is requested
    // and the pager goes back to its first page.
    override fun showBoardTest(board: List<BoardTestObjectv2>) {
        getFirstGridDone(board)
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

    // While loading, Accept cannot be clicked; hideProgress makes it clickable again.
    override fun showProgress() {
        view!!.findViewById<MaterialButton>(R.id.orderAccept).isClickable = false
        view!!.findViewById<ContentLoadingProgressBar>(R.id.accountCardexesProgress).show()
    }

    override fun hideProgress() {
        // A missing view while re-enabling Accept is caught and only logged; the progress bar
        // lookup after it still uses view!!.
        try {
            view!!.findViewById<MaterialButton>(R.id.orderAccept).isClickable = true
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        view!!.findViewById<ContentLoadingProgressBar>(R.id.accountCardexesProgress).hide()
    }

    // After a successful send, clears the sent quantities, queued cancellations and bucket and
    // promotion state, then either prints the account with the returned id (when printAfter was
    // set by a print request) or hands the bill to the host.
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

    // Cancellations were accepted, so the queue is emptied before the bill goes to the host.
    override fun onCancelSuccess() {
        cancelaciones.clear()
        listener!!.onOrderSent(bill)
    }

    // Uses context!!, so calling it after the fragment is detached throws.
    override fun getAppContext(): Context {
        return context!!
    }

    // Receives a product chosen in ItemsFragment; its quantity is the typed keypad value, or 1.0
    // when nothing was typed, and the keypad buffer is cleared after adding.
    override fun onProductSet(product: PLUv2) {
        if (itemQuantity == -1.0) {
            product.quantity = 1.0
        } else {
            product.quantity = itemQuantity
        }
        product.hora = getHour()
        bill.products.add(product)
        newProducts.add(product)
        val orderAdapter = OrderAdapter(bill.products, false, comboName, this, requireContext())
        if (view!!.findViewById<RecyclerView>(R.id.orderRecycler).adapter != null) {
            view!!.findViewById<RecyclerView>(R.id.orderRecycler).swapAdapter(orderAdapter, true)
        } else {
            view!!.findViewById<RecyclerView>(R.id.orderRecycler).adapter = orderAdapter
        }
        updateTotal()
        itemQuantity = -1.0
        itemQuantityTxt = ""
        view!!.findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size - 1)
    }

    // Shows the bill's total rounded to two decimals with HALF_EVEN, so an exact 10.125 shows as
    // 10.12 and 10.135 as 10.14. The quantity and keypad are reset only when no combo or promotion
    // is open, which is what lets one quantity carry across a combo's boards.
    private fun updateTotal() {
        val totalAux = BigDecimal(bill.totalAux).setScale(2, RoundingMode.HALF_EVEN)
        view!!.findViewById<AppCompatTextView>(R.id.totalText).text = getString(R.string.total_string, totalAux.toString() )
        if (!comboCubetaProcess && !comboSencilloProcess && comboProcess == 0 && autoComboProcess == 0 && !promoSegundoPlatoProcess) {
            limpiarCantidades()
        }
    }

    // Back to the defaults: quantity 1.0, and the keypad buffer empty with -1.0 for "nothing
    // typed".
    private fun limpiarCantidades() {
        cantidad = 1.0
        itemQuantity = -1.0
        itemQuantityTxt = ""
    }

    // Dispatches the order screen's buttons. Accept is checked in this order: web state, then any
    // open combo, then create or send. Clear is refused while a combo is open, and keypad digits
    // are ignored while a manual macro combo runs.
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.orderAccept -> {
                if (staWeb != 0) {
                    ViewCommonFunctions.showAlertDialogInformative(context!!, "Aviso", "La cuenta esta en proceso de cobro, no se pueden agregar mas productos a la nota")
                } else {
                    if (comboProcess == 1 || autoComboProcess == 1 || comboCubetaProcess || comboSencilloProcess || promoSegundoPlatoProcess) {
                        ViewCommonFunctions.showAlertDialogInformative(getAppContext(), "Aviso", "Debe terminar el combo.")
                    } else {
                        // A new account must be opened first; the presenter is then expected to
                        // send the lines for it.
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
                // Only comboProcess blocks digits; during other combos typed digits still build up
                // itemQuantity, though seleccionarItemTablero ignores them while a macro combo
                // runs.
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

    // Hides the soft keyboard whenever the screen comes back, since the keypad is on screen.
    override fun onResume() {
        super.onResume()
        hideKeyboard()
    }

    private fun addToItemQuantity(number: String) {
        itemQuantityTxt += number
        itemQuantity = itemQuantityTxt.toDouble()
    }

    // Drops every unsent line and the bucket and promotion state, and keeps the ordered lines by
    // refilling showingProducts from products. It sets cantidad to 0.0, but onClick only reaches
    // this method with no combo open and comboCubetaProcess is cleared here, so updateTotal calls
    // limpiarCantidades and cantidad ends at 1.0.
    private fun clearOrder() {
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
        val orderAdapter = OrderAdapter(bill.products, false, comboName, this, requireContext())
        view!!.findViewById<RecyclerView>(R.id.orderRecycler).swapAdapter(orderAdapter, true)
            updateTotal()
        } else {
            // With no new lines there is nothing to clear, so only a snackbar is shown.
            ViewCommonFunctions.showSnackBar(view!!.findViewById<LinearLayoutCompat>(R.id.orderMainView), R.string.order_no_new_plus, Snackbar.LENGTH_SHORT)
        }
    }

    // Opens the new account on the server with the header data; Accept is disabled first so the
    // account cannot be opened twice by repeated taps.
    private fun createAccount() {
        if (!newProducts.isEmpty()) {
            view!!.findViewById<MaterialButton>(R.id.orderAccept).isEnabled = false
        presenter.openAccount(accountIdString, accountName, accountType, alfanum, accountPeople, accountNotes)
        } else {
            ViewCommonFunctions.showSnackBar(view!!.findViewById<LinearLayoutCompat>(R.id.orderMainView), R.string.order_no_new_plus, Snackbar.LENGTH_SHORT)
        }
    }

    // printAfter is cleared first so a later send goes back to telling the host. New accounts
    // print note "1" directly; an existing account prints directly only when printing more than
    // once is allowed, otherwise the presenter checks how many times it was printed.
    private fun printAccount(cuentaId: String) {
        printAfter = false
        if (newAccountFlag) {
            presenter.printAccount(cuentaId, "1")
        } else {
            if (presenter.isFunctionAvailable(Constants.Functions.PRINT_MORE_THAN_ONCE)) {
                presenter.printAccount(cuentaId, "1")
            } else {
                // cuentaId must be numeric; toInt throws NumberFormatException otherwise.
                presenter.checkForPrintTimes(cuentaId.toInt())
            }
        }

    }

    // Asks for an account name. For a new account the name is kept locally and in preferences
    // until openAccount uses it; for an existing account the presenter renames it on the server
    // and showChangeSuccess confirms.
    private fun asignAccountName() {
        val builder = AlertDialog.Builder(getAppContext())
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.dialog_account_name, null)
        val etAccountName = dialogLayout.findViewById<View>(R.id.account_name) as EditText

        with(builder) {
            setView(dialogLayout)

            setPositiveButton(android.R.string.ok) { _, _ ->
                if (newAccountFlag) {
                    accountName = etAccountName.text.toString()
                    getConnector().writeString(R.string.account_name_tobe, etAccountName.text.toString())
                } else {
                    presenter.asignNameToAccount(accountId, etAccountName.text.toString())
                }
            }
            setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.cancel()
            }
            show()
        }
    }

    // Sends the new lines once the new account exists: quantities and prices are filtered before
    // checkServer, then the local quantity list is cleared. The id must be numeric, since toInt
    // throws otherwise.
    override fun sendOrder4NewAccount(accountID: String) {
        if (!newProducts.isEmpty()) {
        presenter.filterQuantitiesArray(quantitiesArray)
            presenter.filterPLUPrices(newProducts)
            presenter.checkServer(accountID.toInt(), newProducts)
            cambios.clear()
            quantitiesArray.clear()
        } else {
            ViewCommonFunctions.showSnackBar(view!!.findViewById<LinearLayoutCompat>(R.id.orderMainView), R.string.order_no_new_plus, Snackbar.LENGTH_SHORT)
        }
    }

    // Sends new lines and queued cancellations; both can go in the same tap, and nothing is sent
    // when both are empty. Accept is disabled before the requests start.
    override fun sendOrder() {
        if (newProducts.isEmpty() && cancelaciones.isEmpty()) {
            ViewCommonFunctions.showSnackBar(
                requireView().findViewById<LinearLayoutCompat>(R.id.orderMainView),
                R.string.order_no_new_plus,
                Snackbar.LENGTH_SHORT
            )
            return
        }
        requireView().findViewById<MaterialButton>(R.id.orderAccept).isEnabled = false
        if (newProducts.isNotEmpty()) {
            // Quantities and prices are filtered before the order is marked in process and the
            // lines are sent.
            presenter.filterQuantitiesArray(quantitiesArray)
            presenter.filterPLUPrices(newProducts)
            presenter.setOrderInProcess(true)
            presenter.checkServer(accountId, newProducts)
        }
        if (cancelaciones.isNotEmpty()) {
            // All queued cancellations go in one body under the account id of the first entry.
            val cancelacionBody = CancelacionBody(cancelaciones[0].cuentaId, cancelaciones)
            presenter.cancelPLUs(cancelaciones[0].cuentaId, cancelacionBody)
        }
    }

    // Confirms a rename of an existing account done through asignAccountName.
    override fun showChangeSuccess() {
        Toast.makeText(context!!, "El nombre fue asignado exitosamente.",Toast.LENGTH_SHORT).show()
    }

    // The open-modifier, weight and open PLU callbacks add the line with the quantity already on
    // the PLU rather than cantidad, stamp the note and time, and clear the keypad buffer.
    override fun addOpenMod(plu: PLUv2, cambio: String) {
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

    // Shows the PLUs of a category as a list; CascadaAdapter calls onSelectPLU, which closes the
    // dialog kept in builderCascadaMenu.
    override fun openWaterfallMenu(plus: List<PLUv2>) {
        val builder = AlertDialog.Builder(getAppContext())
        builder.setTitle("Seleccione el PLU")

        val view = layoutInflater.inflate(R.layout.waterfall_menu, null)
        builder.setView(view)

        val waterfallRecycler = view.findViewById<View>(R.id.rv_waterfall_menu) as RecyclerView
        waterfallRecycler.layoutManager = LinearLayoutManager(context)
        waterfallRecycler.adapter = CascadaAdapter(plus, this, context!!)
        builderCascadaMenu = builder.show()
    }


    // Adds a PLU picked from the waterfall list. It becomes preModificador first so a following
    // modifier attaches to it. A weight PLU only opens the weight dialog, and the weighed copy is
    // added later by addPLUporPeso. If the PLU has a next board, the current one is saved as the
    // return target and the next one is requested.
    private fun agregarPLU(plu: PLUv2) {

        preModificador = plu
        if (presenter.isPLUporPeso(plu)) {
            presenter.filterPrices(plu)
            showPLUporPesoDialog(plu)
        } else {
            plu.nota = notaActual
            plu.quantity = cantidad
            plu.hora = getHour()
            presenter.filterPrices(plu)
            bill.products.add(plu)
            newProducts.add(plu)
            quantitiesArray.add(cantidad)
        }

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
            tableroARegresar = actualBoard
            val tableroSig = plu.tablaSig!!
            actualBoard = tableroSig
            activeButton = plu.id!!
            presenter.getNextBoard(tableroSig)
        }
    }

    // Adds a PLU picked from a category list inside a bucket combo. When character 42 of vec is
    // '1', the trimmed txt, or "*C*" when there is none, goes before the long name. The line uses
    // the current quantity, which is subtracted from the pieces left: 6 left and a quantity of 2
    // leave 4. No limit is checked here.
    private fun agregarPLUCombocubeta(plu: PLUv2) {
        preModificador = plu

        presenter.filterPrices(plu)

        if (plu.vec!![42] == '1') {

            if (plu.txt != null){
                plu.longName = plu.txt!!.trim() + " " + plu.longName
            }else{
                plu.longName = "*C* " + plu.longName
            }
        }

        if (!plu.longName!!.startsWith("   ")) {
            plu.longName = "   " + plu.longName
        }
        plu.nota = notaActual
        plu.quantity = cantidad
        plu.hora = getHour()
        bill.products.add(plu)
        newProducts.add(plu)
        quantitiesArray.add(cantidad)

        comboCubetaCantidad -= cantidad
    }

    // Ends a combo state and goes back to the first board, "001" when the preference is missing.
    // The bucket flag is cleared before updateTotal, so the quantity reset can happen once no
    // other combo flag is set.
    private fun irTableroInicial() {
        preModificador = null
        val nextBoard = getConnector().readString(R.string.initial_board) ?: INITIAL_BOARD
        cubetaInOrder = true
        comboCubetaProcess = false
        updateTotal()
        presenter.getNextBoard(nextBoard)
    }

    // Ends a second-dish promotion by discounting the cheapest collected dish. The loop keeps the
    // first of equal prices: dishes at 120.0, 90.0 and 90.0 pick the first 90.0. With
    // promoSPDescuento 50.0 that dish becomes 45.0 and its name gets " -50.0%". The stored
    // position indexes newProducts. Both lists are then cleared and the initial board is
    // requested.
    private fun descontarPlatilloMasBarato() {

        if (!arregloDescuento.isEmpty()) {
            var descuentoObjeto = arregloDescuento[0]
            var posicionMenor = arregloDescuentoPosicion[0]
            for(i in 0 until arregloDescuento.size) {
                if(arregloDescuento[i].todaysPrice < descuentoObjeto.todaysPrice) {
                    descuentoObjeto = arregloDescuento[i]
                    posicionMenor = arregloDescuentoPosicion[i]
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
            arregloDescuentoPosicion.clear()
            arregloDescuento.clear()
            irTableroInicial()
        } else
            ViewCommonFunctions.showAlertDialogInformative(context!!, "Aviso", "Sin plus")
    }


    // Asks for the text of an open modifier; a blank entry sets an error on the field, and a valid
    // one goes to presenter.getOpenModificatorDescrip, which handles the rest. The dialog does not
    // block, so the returned value is whatever descript holds when show() returns, not the text
    // typed later.
    override fun showCreateCategoryDialog(): String {
        val builder = AlertDialog.Builder(getAppContext())

        var descript: String = ""

        builder.setTitle("Modificador abierto")
        builder.setMessage("Ingrese descripción")

        val dialogView = layoutInflater.inflate(R.layout.open_modificator, null)
        val descriptor = dialogView.findViewById<View>(R.id.mod_descriptor) as EditText

        builder.setView(dialogView)

        builder.setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
            val descripTxt = descriptor.text

            var validDescrip = true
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

    // Shows the extra options dialog. Print is hidden when the presenter reports printing as
    // unavailable. The listeners set with this are replaced by the two lambdas below, which close
    // the dialog and check the function permission before acting.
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
            // Each option is gated by its own function code through isFunctionAvailable: 1 for renaming and
            // 2 for printing.
            if(presenter.isFunctionAvailable(Constants.Functions.ASING_ACCOUNT_NAME)){
                asignAccountName()
            } else ViewCommonFunctions.showAlertDialogInformative(context!!, "Aviso", "No disponible.")

        }
        printAccount.setOnClickListener {
            alertDialog.dismiss()
            if(presenter.isFunctionAvailable(Constants.Functions.PRINT_ACCOUNT)){
                // Print order: an unfinished bucket is refused; a new account is opened and
                // printed; unsent lines are sent first with printAfter set; several notes ask
                // which note; otherwise the account is printed directly.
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

    // Offers one button per note, from 1 to accountNotes, in three columns; the adapter in mode 1
    // with the account id calls onClickNote(nota, id), which prints that note.
    private fun showDialogNoteToPrint() {

        val builder = AlertDialog.Builder(context)
        val dialogLayout = layoutInflater.inflate(R.layout.nota_plu_dialog, null)
        builder.setView(dialogLayout)
        dialogLayout.findViewById<RecyclerView>(R.id.nota_plu_recycler).setHasFixedSize(true)
        dialogLayout.findViewById<RecyclerView>(R.id.nota_plu_recycler).layoutManager = GridLayoutManager(context!!, 3)
        val dialog = builder.create()

        val notas = ArrayList<Int>()
        for (i in 1..accountNotes) {
            notas.add(i)
        }
        val nAdapter = NotasAdapter(notas, dialog, 1)
        nAdapter.listener = this
        nAdapter.id = accountId.toString()

        dialogLayout.findViewById<RecyclerView>(R.id.nota_plu_recycler).adapter = nAdapter
        dialog.show()
    }

    // Like createAccount but sets printAfter, so once the account is opened and the order succeeds
    // the new account is printed.
    private fun createAccount2Print() {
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

    // Asks for a weight; a blank entry sets an error, and a valid one sends a copy of the PLU with
    // the text to presenter.getPesoPLUporPeso. The dialog does not block, so the returned value is
    // the one held when show() returns.
    override fun showPLUporPesoDialog(plu: PLUv2): String {
        val alertDialog = AlertDialog.Builder(getAppContext())
        alertDialog.setTitle("PLU por peso")
        var descriptor = ""
        alertDialog.setMessage("Ingrese el peso")
        val parent =
            layoutInflater.inflate(R.layout.dialog_plu_peso, null)
        val etPeso = parent.findViewById<View>(R.id.et_peso) as EditText
        alertDialog.setView(parent)
        alertDialog.setPositiveButton(android.R.string.ok) { dialog, _ ->
            var isValid = true
            val desc = etPeso.text
            if (desc.isBlank()) {
                etPeso.error = getString(R.string.validation_empty)
                isValid = false
            }
            if (isValid) {
                // A copy is sent so the board's PLU object is not changed by the weighed line.
                val pluCopia = copiarPlu(plu)
                descriptor = desc.toString()
                presenter.getPesoPLUporPeso(descriptor, pluCopia)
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

    // Asks for the quantity, amount and description of an open PLU. Only the description is
    // checked for blank here; amount and quantity go to presenter.getOpenPLUInfo as typed, as
    // text.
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
        val etCantidad = parent.findViewById<View>(R.id.cantidad) as EditText
        alertDialog.setPositiveButton(android.R.string.ok) { dialog, _ ->
            var isValid = true
            val desc = etMod.text
            val imp = importe.text
            val cant = etCantidad.text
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
    // True when a cancellation for the cardex at this position is still waiting to be sent,
    // meaning it was cancelled in this session and can be undone; a line cancelled on the server
    // gives false.
    private fun cancelacionNueva(position :Int) :Boolean {

        var cancelada = false
        cancelaciones.forEach {
            if (it.cardexId == cardexOrden[position].id) {
                cancelada = true
            }
        }
        return cancelada
    }

    // Asks whether to undo a cancellation made in this session; confirming calls
    // habilitarPLUCancelado.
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
            ViewCommonFunctions.getCommonCancelDialogListener()
        )
    }

    // Undoes an unsent cancellation: removes the matching queued entry, sets the cardex vod back
    // to "." and the line's canceled to "", then redraws. It relies on cancelacionNueva having
    // found an entry, since removeAt(-1) would throw.
    private fun habilitarPLUCancelado(position :Int) {
        var idx = -1
        cancelaciones.forEachIndexed { indx, _ ->
            if (cancelaciones[indx].cardexId == cardexOrden[position].id) {
                idx = indx
            }
        }
        cancelaciones.removeAt(idx)
        cardexOrden[position].vod = "."
        bill.products[position].canceled = ""

        requireView().findViewById<RecyclerView>(R.id.orderRecycler).swapAdapter(OrderAdapter(bill.products, false, comboName, this@OrderTabletFragment, requireContext()), true)
        updateTotal()
        requireView().findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size-1)
    }

    // Handles a request to remove the line at this list position. With 4 ordered lines, position 5
    // gives pos 1 and removes newProducts[1], while position 2 gives -2 and is treated as an
    // ordered line. Ordered lines can only be cancelled, and only when the cancel function and a
    // PIN are available.
    override fun removeNewPlu(position: Int) {
        val pos = position - products.size
        if (pos < 0) {
            // si el PLU ya fue ordenado
            if (presenter.isCancelPLUAvailable()) {
                // An ordered line not yet cancelled asks to confirm and then fetches reasons; one
                // cancelled in this session offers to undo it; one cancelled on the server is only
                // reported. Any failed permission check falls through to "not authorized".
                if (presenter.hasPin()) {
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
                            ViewCommonFunctions.getCommonCancelDialogListener()
                        )
                        return
                    } else {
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
            // vec is read with !!, so a new line without vec throws here.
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
                // mod "1" or id 88990 lines also have their long name removed from cambios.
                cambios.remove(newProducts[pos].longName)
            }
            // Removing an item of an open bucket or second-dish promotion gives its quantity back
            // to the pieces left; removing a product during a manual macro combo lets another
            // product be chosen on that board.
            if (comboCubetaProcess && newProducts[pos].mod != "1") {
                comboCubetaCantidad += newProducts[pos].quantity
            }

            // segundo plato
            if (promoSegundoPlatoProcess && newProducts[pos].mod != "1") {
                comboCubetaCantidad += newProducts[pos].quantity
            }

            if (comboProcess == 1 && newProducts[pos].mod != "1") {
                comboPLUSelected = 0
            }

            // The new line and its quantity leave at the same index, then both showing lists are
            // rebuilt as ordered entries followed by the remaining new entries.
            newProducts.removeAt(pos)
            quantitiesArray.removeAt(pos)
            showingProducts.clear()
            showingQuantitiesArray.clear()
            showingQuantitiesArray.addAll(pastQuantitiesArray)
            showingQuantitiesArray.addAll(quantitiesArray)
            showingProducts.addAll(products)
            showingProducts.addAll(newProducts)

            requireView().findViewById<RecyclerView>(R.id.orderRecycler).swapAdapter(OrderAdapter(bill.products, false, comboName, this@OrderTabletFragment, requireContext()), true)
            updateTotal()
            requireView().findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size-1)
        }
    }

    // Lists the cancellation reasons for the line at this position; MotivosAdapter calls
    // onSelectMotivo with the reason and the same position.
    override fun selecccionarMotivoDeCancelacion(motivos: List<MotivoCancelacion>, position: Int) {
        val alertDialog = AlertDialog.Builder(getAppContext())
        alertDialog.setTitle("Seleccionar motivo de cancelación")
        val dialogLayout =
            layoutInflater.inflate(R.layout.waterfall_menu, null)
        alertDialog.setView(dialogLayout)
        val rvMenuOptions = dialogLayout.findViewById<View>(R.id.rv_waterfall_menu) as RecyclerView
        rvMenuOptions.layoutManager = LinearLayoutManager(context)
        val motivosAdapter = MotivosAdapter(motivos, this@OrderTabletFragment, context!!, position)
        rvMenuOptions.adapter = motivosAdapter
        builderMotivoCan = alertDialog.show()
    }
    // Marks the ordered line as cancelled in both the cardex and the shown line, redraws, and
    // closes the reason dialog, which must have been shown by selecccionarMotivoDeCancelacion.
    override fun onCancelPLU(position: Int) {
        cardexOrden[position].vod = "V"
        bill.products[position].canceled = "V"
        requireView().findViewById<RecyclerView>(R.id.orderRecycler).swapAdapter(OrderAdapter(bill.products, false, comboName, this@OrderTabletFragment, requireContext()), true)
        updateTotal()
        requireView().findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size-1)
        builderMotivoCan.dismiss()
    }

    /*
     * Recibir el producto seleccionado desde el dialog de productos
     */
    override fun onSelectPLU(plu: PLUv2) {
        // The list dialog is closed first; inside an open bucket the PLU counts against the pieces
        // left, otherwise it is added as a plain line.
        builderCascadaMenu.dismiss()
        if(comboCubetaProcess){
            agregarPLUCombocubeta(plu)
        }
        else{
            agregarPLU(plu)
        }
        updateTotal()
        val adapter = OrderAdapter(bill.products, false, comboName, this, requireContext())
        val orderRecycler = view!!.findViewById<RecyclerView>(R.id.orderRecycler)

        if (orderRecycler.adapter != null) {
            orderRecycler.swapAdapter(adapter, true)
        } else {
            orderRecycler.adapter = adapter
        }
    }

    // Ends a bucket promotion after its free PLUs were handled and goes back to the initial board.
    override fun limpiarPlusRegalados() {
        comboCubetaProcess = false
        promocionListener = false
        plusToGiveAway.clear()
        pluToGiveAway = ""
        irTableroInicial()
    }

    // Queues a cancellation for the ordered line with the employee number ("----" when missing)
    // and a two-digit reason, then marks the line cancelled on screen. Nothing is sent until the
    // next Accept.
    override fun onSelectMotivo(motivo: MotivoCancelacion, position: Int) {
        val employeNum = if (connector.readString(R.string.employee_num) != null) connector.readString(R.string.employee_num) else "----"
        // Ids 0 to 9 get a leading zero: 7 becomes "07", while 12 stays "12".
        val motivoId = if (motivo.id in 0..9) "0${motivo.id}" else "${motivo.id}"
        // ownedAccount is parsed with toInt, so it has to be numeric text.
        cancelaciones.add(Cancelacion(cardexOrden[position].ownedAccount.toInt(), cardexOrden[position].id, employeNum!!, motivoId, position))
        onCancelPLU(position)
    }

    //Orden de las promociones
    private fun procesarPLU(plu: PLUv2){
        // A simple combo adds its own line, then visits each board returned by getTablerosCombo;
        // the counter goes from -1 to 0 so the first board requested is index 0. With no boards
        // nothing is added and no redraw happens.
        if(presenter.isCombo(plu)){
            //Combo sencillo
            tablerosComboSencillo.addAll(presenter.getTablerosCombo(plu))
            if(!tablerosComboSencillo.isNullOrEmpty()) {
                presenter.filterPrices(plu)
                plu.quantity = cantidad
                plu.hora = getHour()
                newProducts.add(plu)
                bill.products.add(plu)
                quantitiesArray.add(cantidad)
                comboName = plu.longName!!
                comboSencilloProcess = true
                comboSencilloContador++
                updateTotal()
                view!!.findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size -1)
                presenter.getNextBoard(tablerosComboSencillo[comboSencilloContador])
            }
        }
        else{
            if(presenter.isMacroAndLongNameContainsBoard(plu)){
                // Both macro kinds add the head line with its short name and read the boards from
                // the long name first; the automatic kind also saves it in preModificador and sets
                // autoComboProcess, while the manual kind sets comboProcess. Doubled separators
                // would give an empty board name, since split keeps empty tokens.
                if(presenter.isMacroComboAutomatico(plu)) {
                    preModificador = plu
                    presenter.filterPrices(plu)
                    comboName = plu.shortName!!
                    tablerosObligatorios = plu.longName?.split(' ', ';')
                    plu.quantity = cantidad
                    plu.longName = plu.shortName!!
                    plu.hora = getHour()
                    newProducts.add(plu)
                    bill.products.add(plu)
                    quantitiesArray.add(cantidad)
                    autoComboProcess = 1
                    tablerosObligatorios?.let { list ->
                        if (!list.isNullOrEmpty()) {
                            showNextBoardforMacroCombo(list)
                        }
                    }
                    updateTotal()
                    view!!.findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size -1)
                }
                else{
                    //Caso normal
                    presenter.filterPrices(plu)
                    comboName = plu.shortName!!
                    tablerosObligatorios = plu.longName?.split(' ', ';')
                    plu.quantity = cantidad
                    plu.longName = plu.shortName!!
                    plu.hora = getHour()
                    newProducts.add(plu)
                    bill.products.add(plu)
                    quantitiesArray.add(cantidad)
                    comboProcess = 1
                    updateTotal()
                    tablerosObligatorios?.let { list ->
                        if(!list.isNullOrEmpty()) {
                            showNextBoardforMacroCombo(list)
                        }
                    }
                    view!!.findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size -1)
                }
            }
            else{
                // A second-dish promotion must pass all four presenter checks. Its long name is
                // read as board, dish count and discount percent: "020 2 50" collects 2 dishes
                // from board 020 and takes 50% off the cheapest. The method returns here, skipping
                // the redraw at the end.
                if(presenter.isComboSegundoPlatillo(plu)){
                    if(presenter.isComboCubeta(plu)){
                        if(presenter.isComboCubetaPromo(plu)){
                            if(presenter.isPluZeroAllowed(plu)){
                                val arreglo = plu.longName!!.split(' ', ';')
                                presenter.filterPrices(plu)
                                comboName = plu.shortName!!
                                plu.longName = plu.shortName!!
                                plu.quantity = cantidad
                                plu.hora = getHour()
                                newProducts.add(plu)
                                bill.products.add(plu)
                                quantitiesArray.add(cantidad)
                                promoSegundoPlatoProcess = true
                                tableroARegresar = arreglo[0]
                                comboCubetaCantidad = arreglo[1].toDouble()
                                promoSPDescuento = arreglo[2].toDouble()
                                updateTotal()
                                view!!.findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size -1)
                                presenter.getNextBoard(tableroARegresar)
                                return
                            }
                        }
                    }
                }
                // A plain PLU with an id of at most three characters opens the list of that
                // category's products instead of being added; it also returns before the redraw.
                if(!plu.id.isNullOrEmpty() && plu.id!!.length <= 3 && plu.mod == "0"){
                    presenter.getPlusCategoria(plu.id!!, "0")
                    return
                }
                else{
                    // A modifier with no product saved is added alone, indented, with 0.0 in
                    // quantitiesArray; with a product or modifier saved, a copy is added with the
                    // current quantity and, for a presenter modifier, that name in front, and
                    // preModificador is cleared. 88990 opens the open-modifier dialog instead.
                    if(plu.mod == "1" && !plu.longName!!.contains(';')){
                        //Agregar 3 espacios antes del modificador si no tiene 3 espacios antes agregarlos
                        if(preModificador == null && plu.id != "88990") {
                            if (!plu.longName!!.startsWith("   ")) {
                                plu.longName = "   ${plu.longName}"
                            }
                            plu.hora = getHour()
                            bill.products.add(plu)
                            newProducts.add(plu)
                            quantitiesArray.add(0.0)
                        } else {
                            if(plu.id=="88990"){
                                showCreateCategoryDialog()
                            }
                            else {
                                val pluCopia = copiarPlu(plu)
                                if (presenter.isModificator(preModificador)) {
                                    if (plu.longName!!.startsWith("   ")) {
                                        pluCopia.longName =
                                            "${preModificador?.longName} ${plu.longName}"
                                    } else {
                                        pluCopia.longName =
                                            "   ${preModificador?.longName} ${plu.longName}"
                                    }
                                } else {
                                    //Auto combo
                                    if (!plu.longName!!.startsWith("   ")) {
                                        pluCopia.longName = "   ${plu.longName}"
                                    } else {
                                        pluCopia.longName = plu.longName
                                    }
                                }
                                pluCopia.hora = getHour()
                                bill.products.add(pluCopia)
                                newProducts.add(pluCopia)
                                quantitiesArray.add(cantidad)
                                preModificador = null
                            }
                        }
                    }
                    else{
                        if(presenter.isMacroPaquete(plu)){
                            // itemQuantity goes as it is, so -1.0 is passed when nothing was
                            // typed.
                            presenter.getPLUSforMacroPaquete(plu, itemQuantity)
                        }
                        else {
                            if (presenter.isMacroAndLongNameContainsPLUS(plu)) {
                                //Obtener PLUs
                                presenter.getPLUSforMacro(plu, itemQuantity)
                            } else {
                                if (presenter.isOpenPLU(plu)) {
                                    showOpenPLUDialog(plu)
                                } else {
                                    if(presenter.isOpenModificador(plu)){
                                        showCreateCategoryDialog()
                                    }
                                    else {
                                        if (presenter.isComboCubeta(plu)) {
                                            // The quantity is reset first, so the bucket's own
                                            // line always has quantity 1.0.
                                            limpiarCantidades()
                                            if (presenter.isComboCubetaPromo(plu)) {
                                                //Promo de cubeta <tabButton> <MaxQty> <PLUGratis> <Pago> <NombrePromo> <PLUExtra1> <PLUExtra2>
                                                val arreglo = plu.longName!!.split(' ', ';')
                                                preModificador = plu
                                                presenter.filterPrices(plu)
                                                pluAdded = false
                                                plu.quantity = cantidad
                                                plu.longName = plu.shortName!!
                                                plu.hora = getHour()
                                                newProducts.add(plu)
                                                bill.products.add(plu)
                                                quantitiesArray.add(cantidad)
                                                promocionListener = true
                                                comboCubetaProcess = true
                                                val tableroDestino = arreglo[0]
                                                comboCubetaCantidad = arreglo[1].toDouble()
                                                pluToGiveAway = arreglo[2]
                                                plusToGiveAway.add(arreglo[2])
                                                // Seven tokens add two extra free PLUs, six add one,
                                                // five and four set the amount and name, and three
                                                // set the amount to 0.0. Any other count leaves the
                                                // amount and name from before, and fewer than three
                                                // tokens throw at arreglo[2].
                                                when (arreglo.size) {
                                                    7 -> {
                                                        promocionImporte = arreglo[3].toDouble()
                                                        promoName = arreglo[4]
                                                        plusToGiveAway.add(arreglo[5])
                                                        plusToGiveAway.add(arreglo[6])
                                                    }
                                                    6 -> {
                                                        promocionImporte = arreglo[3].toDouble()
                                                        promoName = arreglo[4]
                                                        plusToGiveAway.add(arreglo[5])
                                                    }
                                                    5 -> {
                                                        promocionImporte = arreglo[3].toDouble()
                                                        promoName = arreglo[4]
                                                    }
                                                    4 -> {
                                                        promocionImporte = arreglo[3].toDouble()
                                                        promoName = ""
                                                    }
                                                    3 -> {
                                                        promocionImporte = 0.0
                                                        promoName = ""
                                                    }
                                                }
                                                presenter.getNextBoard(tableroDestino)
                                            } else {
                                                preModificador = plu
                                                presenter.filterPrices(plu)
                                                // A bucket without promotion uses two tokens, board
                                                // and pieces: "030 6" opens board 030 and allows 6
                                                // pieces.
                                                val tableroDestino = plu.longName!!.split(' ', ';')[0]
                                                comboCubetaCantidad =
                                                    plu.longName!!.split(' ', ';')[1].toDouble()
                                                plu.longName = plu.shortName!!
                                                plu.quantity = cantidad
                                                plu.hora = getHour()
                                                newProducts.add(plu)
                                                bill.products.add(plu)
                                                quantitiesArray.add(cantidad)
                                                comboCubetaProcess = true
                                                presenter.getNextBoard(tableroDestino)
                                            }
                                        } else {
                                            if (presenter.isPLUporPeso(plu)) {
                                                presenter.filterPrices(plu)
                                                showPLUporPesoDialog(plu)
                                            } else {
                                                if(plu.id == "88991"){
                                                    if(tableroARegresar.isNotEmpty()) {
                                                        actualBoard = tableroARegresar
                                                        presenter.getNextBoard(tableroARegresar)
                                                    }
                                                }
                                                else {
                                                    // These four id prefixes only show the "not
                                                    // available on tablets" message.
                                                    if(plu.id!!.startsWith("8893") || plu.id!!.startsWith("8894") || plu.id!!.startsWith("8897") || plu.id!!.startsWith("8898")){
                                                        ViewCommonFunctions.showAlertDialogInformative(getAppContext(), "Aviso", "Función no disponible en tabletas")
                                                    }
                                                    else {
                                                        presenter.filterPrices(plu)
                                                        // A zero price needs presenter.validatePrice before
                                                        // the line is added; without it nothing is added.
                                                        if (plu.todaysPrice == 0.0) {
                                                            if (presenter.validatePrice(plu)) {
                                                                plu.quantity = cantidad
                                                                plu.hora = getHour()
                                                                bill.products.add(plu)
                                                                newProducts.add(plu)
                                                                quantitiesArray.add(cantidad)
                                                                preModificador = null
                                                            }
                                                        } else {
                                                            plu.quantity = cantidad
                                                            plu.hora = getHour()
                                                            bill.products.add(plu)
                                                            newProducts.add(plu)
                                                            quantitiesArray.add(cantidad)
                                                            preModificador = null
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Every branch that did not return ends with a redraw, the total and a scroll to
                // the last line.
                val adapter = OrderAdapter(bill.products, false, comboName, this , requireContext())
                if(view!!.findViewById<RecyclerView>(R.id.orderRecycler).adapter != null){
                    view!!.findViewById<RecyclerView>(R.id.orderRecycler).swapAdapter(adapter, true)
                }
                else{
                    view!!.findViewById<RecyclerView>(R.id.orderRecycler).setAdapter(adapter)
                }
                updateTotal()
                view!!.findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size -1)
            }
        }
    }

    // Adds a PLU that has a next board and moves to that board. The current board is saved as the
    // return target first, then the line is added with the current note and quantity and the next
    // board is requested. A weight PLU only opens its dialog, but the board still changes.
    private fun justAPlu(plu: PLUv2, tablaSiguiente: String) {
        if (presenter.isPLUporPeso(plu)) {
            presenter.filterPrices(plu)
            showPLUporPesoDialog(plu)
        } else {
            tableroARegresar = actualBoard

            presenter.filterPrices(plu)
            plu.nota = notaActual
            plu.quantity = cantidad
            plu.hora = getHour()
            bill.products.add(plu)
            newProducts.add(plu)
            quantitiesArray.add(cantidad)
        }
        val adapter = OrderAdapter(bill.products, false, comboName, this, requireContext())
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

        // Both names are indented so the combo's items show under the combo line.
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

        // One product per board: with 3 boards, procesarPLU shows index 0, taps then show 1 and 2,
        // and the third tap reaches 3, resets the combo and goes back to the initial board.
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
            if (comboPLUSelected == 1) { //Si se selecciono un producto, regresa a tablero de combo
                if (boardIndexIamIn < tablerosObligatorios!!.size) {
                    comboPLUSelected = 0
                    presenter.getNextBoard(tablerosObligatorios!![boardIndexIamIn])
                    boardIndexIamIn++
                } else { //Se terminó de navegar por el combo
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
                ViewCommonFunctions.showSnackBar(view!!.findViewById<LinearLayoutCompat>(R.id.orderMainView), R.string.select_plu, Snackbar.LENGTH_SHORT)
            }
        } else { //Se selecciono un PLU
            //Salir de ItemsFragment para seleccionar plu obligado para combo
            if (plu.tablaSig != null) {
                if (comboPLUSelected == 0) {
                    //Seguir navegando fuera del combo
                    actualBoard = plu.tablaSig!!
                    // A product that leads to another board is added at price 0.0 and opens that
                    // board; it counts as this board's choice.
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
                    ViewCommonFunctions.showSnackBar(view!!.findViewById<LinearLayoutCompat>(R.id.orderMainView), R.string.plu_selected, Snackbar.LENGTH_SHORT)
                }
            } else { //Seleccion de un PLU mientras se navega por los tableros del combo

                // Modifiers do not count as the board's product: a presenter modifier is only
                // saved, and a mod "1" one is added under the saved PLU.
                if (presenter.isModificator(plu) || plu.mod == "1") { //Se seleccion boton CAT pero dentro de un combo
                    if (presenter.isModificator(plu))
                        preModificador = plu
                    else if (plu.mod == "1") agregarModificador(plu)
                } else { //Se selecciono un PLU
                    if (plu.tablaSig == null && !presenter.isModificator(plu) && plu.mod != "1") {
                        if (presenter.isOpenPLU(plu)) {
                            showOpenPLUDialog(plu)
                        } else if (presenter.isOpenModificador(plu)) {
                            showCreateCategoryDialog()
                        } else if (comboPLUSelected == 0) { //No se habia seleccionado un producto antes de un modificador
                            // The price comes from presenter.priceSevenOrPriceMacro, not
                            // filterPrices.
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
                            ViewCommonFunctions.showSnackBar(view!!.findViewById<LinearLayoutCompat>(R.id.orderMainView), R.string.plu_selected, Snackbar.LENGTH_SHORT)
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
                    // The line actually added is the PLU returned by verifyMacroDif, and a PLU
                    // with a next board skips the open-PLU checks.
                    val pluSiguiente = presenter.verifyMacroDif(plu)
                    if (!pluSiguiente.longName!!.startsWith("   ")) {
                        pluSiguiente.longName = "   " + pluSiguiente.longName
                    }
                    plu.nota = notaActual
                    plu.hora = getHour()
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
            // Modifiers are saved or added like in the other combo handlers, without moving to
            // another board.
            if (presenter.isModificator(plu))
                preModificador = plu
            else if (plu.mod == "1") agregarModificador(plu)
        }

        // A product moves on to the next board, or ends the combo after the last one. A modifier
        // reloads the current board, index minus one, so several modifiers can be added there.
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

    /**
     * Handles a tap while a bucket combo is open. comboCubetaCantidad is the number of pieces
     * still allowed, and each product uses part of it. Modifiers never use it: 88990 opens the
     * category dialog, a presenter modifier becomes preModificador, and mod "1" goes to
     * agregarModificador.
     */
    private fun comboCubetaProcess(plu: PLUv2) {
        // Only the outer check matters here; the inner one is the same condition.
        if (!presenter.isModificator(plu) && plu.mod != "1") {
            if (!presenter.isModificator(plu) && plu.mod != "1") {
                if (presenter.isOpenPLU(plu)) {
                    showOpenPLUDialog(plu)
                } else if (presenter.isOpenModificador(plu)) {
                    plu.nota = notaActual
                    showCreateCategoryDialog()
                } else if (plu.cantidadCubeta != null && plu.cantidadCubeta != "0") {
                    // Each unit of this product counts as several pieces of the bucket
                    val descuento = cantidad * plu.cantidadCubeta!!.toDouble()
                    // With cantidadCubeta "3" and quantity 2, one tap uses 6 pieces: 6 left
                    // becomes 0, which goes back to the initial board unless a promotion waits for
                    // 88998, while 4 left refuses the tap.
                    if (plu.id == "88998") {
                        // 88998 closes the combo
                        if (comboCubetaCantidad <= 0.0) {
                            // With 0 or fewer pieces left, a promotion requests its free PLUs
                            // once, guarded by pluAdded; a plain bucket goes back to the initial
                            // board.
                            if (promocionListener) {
                                if (!pluAdded) {
                                    presenter.triggerAddGiveAwayPlu(pluToGiveAway, plusToGiveAway)
                                }
                            } else {
                                irTableroInicial()
                            }
                        } else {
                            Toast.makeText(getAppContext(), "Debe acabar el combo", Toast.LENGTH_LONG).show()
                        }
                    } else if (comboCubetaCantidad - descuento >= 0.0) {
                        // Short ids of plain products are categories: load their products instead
                        if (!plu.id.isNullOrEmpty() && plu.id!!.length <= 3 && plu.mod == "0") {
                            // Categories inside the bucket pass the promotion amount on to the
                            // category list.
                            presenter.getPlusCategoria(plu.id!!, promocionImporte.toString())
                        } else {
                            preModificador = plu
                            if (promocionListener) {
                                presenter.filterPrices(plu)
                            }
                            // When character 42 of vec is '1', the trimmed txt or "*C*" is put in
                            // front of the long name.
                            if (plu.vec!![42] == '1') {
                                if (plu.txt != null) {
                                    plu.longName = plu.txt!!.trim() + " " + plu.longName
                                } else {
                                    plu.longName = "*C* " + plu.longName
                                }
                            }
                            if (!plu.longName!!.startsWith("   ")) {
                                plu.longName = "   " + plu.longName
                            }
                            // Bucket items get six spaces before the short name, more than the
                            // three used elsewhere.
                            if (!plu.shortName!!.startsWith("      ")) {
                                plu.shortName = "      " + plu.shortName
                            }
                            plu.nota = notaActual
                            plu.quantity = cantidad
                            plu.hora = getHour()
                            bill.products.add(plu)
                            newProducts.add(plu)
                            quantitiesArray.add(cantidad)
                            comboCubetaCantidad -= descuento
                            updateTotal()
                            if (comboCubetaCantidad == 0.0 && !promocionListener) {
                                irTableroInicial()
                            }
                        }
                    } else {
                        Toast.makeText(getAppContext(), "Excedes los plus autorizados", Toast.LENGTH_LONG).show()
                    }
                } else if (plu.id == "88998") {
                    // 88998 closes the combo
                    if (comboCubetaCantidad <= 0.0) {
                        if (promocionListener) {
                            if (!pluAdded) {
                                presenter.triggerAddGiveAwayPlu(pluToGiveAway, plusToGiveAway)
                            }
                        } else {
                            irTableroInicial()
                        }
                    } else {
                        Toast.makeText(getAppContext(), "Debe acabar el combo", Toast.LENGTH_LONG).show()
                    }
                } else if (comboCubetaCantidad - cantidad >= 0.0) {
                    // Short ids of plain products are categories: load their products instead
                    if (!plu.id.isNullOrEmpty() && plu.id!!.length <= 3 && plu.mod == "0") {
                        // Without cantidadCubeta each unit counts as one piece, so a quantity of 2
                        // uses 2 of the pieces left.
                        presenter.getPlusCategoria(plu.id!!, promocionImporte.toString())
                    } else {
                        preModificador = plu
                        if (promocionListener) {
                            presenter.filterPrices(plu)
                        }
                        if (plu.vec!![42] == '1') {
                            if (plu.txt != null) {
                                plu.longName = plu.txt!!.trim() + " " + plu.longName
                            } else {
                                plu.longName = "*C* " + plu.longName
                            }
                        }
                        if (!plu.longName!!.startsWith("   ")) {
                            plu.longName = "   " + plu.longName
                        }
                        if (!plu.shortName!!.startsWith("      ")) {
                            plu.shortName = "      " + plu.shortName
                        }
                        plu.nota = notaActual
                        plu.quantity = cantidad
                        plu.hora = getHour()
                        bill.products.add(plu)
                        newProducts.add(plu)
                        quantitiesArray.add(cantidad)
                        comboCubetaCantidad -= cantidad
                        if (comboCubetaCantidad == 0.0 && !promocionListener) {
                            irTableroInicial()
                        }
                        updateTotal()
                    }
                } else {
                    Toast.makeText(getAppContext(), "Excedes los plus autorizados", Toast.LENGTH_LONG).show()
                }
                // The keypad buffer is cleared after any tap that reached this branch; cantidad
                // itself stays, because updateTotal skips the reset while the bucket is open.
                itemQuantity = -1.0
                itemQuantityTxt = ""
            }
        } else if (plu.id == "88990") {
            showCreateCategoryDialog()
        } else if (presenter.isModificator(plu)) {
            preModificador = plu
        } else if (plu.mod == "1") {
            agregarModificador(plu)
        }
    }

    // Handles a tap during a second-dish promotion. Each dish counts as one, whatever was typed,
    // and its position in newProducts is stored before it is added, so it names its own index.
    // 88998 needs the count used up before it discounts, and modifiers follow the same rules as in
    // the bucket combo.
    private fun comboSegundoPlatilloProcess(plu: PLUv2) {
        if (!presenter.isModificator(plu) && plu.mod != "1") {
            if (plu.id == "88998") {
                // 88998 closes the combo and discounts the cheapest dish
                if (comboCubetaCantidad <= 0.0) {
                    promoSegundoPlatoProcess = false
                    descontarPlatilloMasBarato()
                    irTableroInicial()
                } else {
                    Toast.makeText(getAppContext(), "Debe acabar el combo", Toast.LENGTH_LONG).show()
                }
            } else if (plu.id == "88991") {
                // 88991 goes back to the previous board
                if (tableroARegresar.isNotEmpty()) {
                    presenter.getNextBoard(tableroARegresar)
                }
            } else if (comboCubetaCantidad - 1 >= 0.0) {
                presenter.filterPrices(plu)
                plu.quantity = 1.0
                arregloDescuentoPosicion.add(newProducts.size)
                if (!plu.longName!!.startsWith("   ")) {
                    plu.longName = "   " + plu.longName
                }
                plu.nota = notaActual
                plu.hora = getHour()
                arregloDescuento.add(plu)
                newProducts.add(plu)
                bill.products.add(plu)
                quantitiesArray.add(1.0)
                preModificador = plu
                comboCubetaCantidad -= 1
                updateTotal()
                if (plu.tablaSig != null) {
                    actualBoard = plu.tablaSig!!
                    presenter.getNextBoard(plu.tablaSig)
                }
            } else {
                Toast.makeText(getAppContext(), "Excedes los plus autorizados", Toast.LENGTH_LONG).show()
            }
        } else if (plu.id == "88990") {
            plu.nota = notaActual
            showCreateCategoryDialog()
        } else if (presenter.isModificator(plu)) {
            preModificador = plu
        } else if (plu.mod == "1") {
            agregarModificador(plu)
        }
    }

    private fun agregarTablero(board: List<BoardTestObjectv2>, gridLayout: GridLayout) {
        // Clears the grid and sets a fixed 10 by 10 layout; each item then takes its cell from its
        // row, column, span and weight.
        gridLayout.removeAllViews()
        gridLayout.columnCount = 10
        gridLayout.rowCount = 10

        for (boardTestItem in board) {
            val view: View =
                when (boardTestItem.viewTye) {
                    // Type 1: image from colorImage plus a name, white or black and bold or normal
                    // as flagged, auto-sized from 10 to 15 dp in steps of 1.
                    1 -> {
                        View.inflate(context, R.layout.item_layout_type1, null).apply {
                            if (boardTestItem.colorImage != null) {
                                findViewById<SimpleDraweeView>(R.id.itemImage).run {
                                    setImageURI(FileUtils.getImageUrl(boardTestItem.colorImage!!), null)
                                }
                            }

                            if (boardTestItem.itemAspecto?.name != null) {
                                findViewById<AppCompatTextView>(R.id.itemName2).run {
                                    text = boardTestItem.itemAspecto!!.name
                                }
                            } else {
                                findViewById<AppCompatTextView>(R.id.itemName2).run {
                                    text = boardTestItem.itemAspecto?.shortName
                                }
                            }

                            if (boardTestItem.isWhiteLetter) {
                                findViewById<AppCompatTextView>(R.id.itemName2).run {
                                    setTextColor(
                                        ContextCompat.getColor(getAppContext(), android.R.color.white)
                                    )
                                }
                            } else {
                                findViewById<AppCompatTextView>(R.id.itemName2).run {
                                    setTextColor(
                                        ContextCompat.getColor(getAppContext(), android.R.color.black)
                                    )
                                }
                            }

                            if (boardTestItem.isBoldLetter) {
                                findViewById<AppCompatTextView>(R.id.itemName2).run {
                                    setTypeface(null, Typeface.BOLD)
                                }
                            } else {
                                findViewById<AppCompatTextView>(R.id.itemName2).run {
                                    setTypeface(null, Typeface.NORMAL)
                                }
                            }

                            findViewById<AppCompatTextView>(R.id.itemName2).run {
                                setAutoSizeTextTypeUniformWithConfiguration(
                                    10,
                                    15,
                                    1,
                                    TypedValue.COMPLEX_UNIT_DIP
                                )
                            }


                        }
                    }

                    // Type 2: a card whose background is parsed from colorImage as a color, with a
                    // bad color only logged, plus the name styled like type 1.
                    2 -> {
                        View.inflate(context, R.layout.item_layout_type2, null).apply {
                            if (boardTestItem.colorImage != null) {
                                if (boardTestItem.colorImage!!.isNotEmpty()) {
                                    try {
                                        findViewById<MaterialCardView>(R.id.productCardView).run {
                                            setCardBackgroundColor(
                                                Color.parseColor(
                                                    boardTestItem.colorImage
                                                )
                                            )
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }

                            if (boardTestItem.itemAspecto?.name != null) {
                                findViewById<AppCompatTextView>(R.id.itemName).run {
                                    text = boardTestItem.itemAspecto!!.name
                                }
                            } else {
                                findViewById<AppCompatTextView>(R.id.itemName).run {
                                    text = boardTestItem.itemAspecto?.shortName
                                }
                            }

                            if (boardTestItem.isWhiteLetter) {
                                findViewById<AppCompatTextView>(R.id.itemName).run {
                                    setTextColor(
                                        ContextCompat.getColor(getAppContext(), android.R.color.white)
                                    )
                                }
                            } else {
                                findViewById<AppCompatTextView>(R.id.itemName).run {
                                    setTextColor(
                                        ContextCompat.getColor(getAppContext(), android.R.color.black)
                                    )
                                }
                            }

                            if (boardTestItem.isBoldLetter) {
                                findViewById<AppCompatTextView>(R.id.itemName).run {
                                    setTypeface(null, Typeface.BOLD)
                                }
                            } else {
                                findViewById<AppCompatTextView>(R.id.itemName).run {
                                    setTypeface(null, Typeface.NORMAL)
                                }
                            }

                        }
                    }

                    // Type 3 shows only an image, type 4 a colored card with the name hidden, type
                    // 5 a transparent card; any other type gets an empty type 3 layout.
                    3 -> {
                        View.inflate(context, R.layout.item_layout_type3, null).apply {
                            if (boardTestItem.colorImage != null) {
                                findViewById<SimpleDraweeView>(R.id.itemImage2).run {
                                    setImageURI(FileUtils.getImageUrl(boardTestItem.colorImage!!), null)
                                }
                            }
                        }
                    }

                    4 -> {
                        View.inflate(context, R.layout.item_layout_type2, null).apply {
                            if (boardTestItem.colorImage != null) {
                                if (boardTestItem.colorImage!!.isNotEmpty()) {
                                    findViewById<MaterialCardView>(R.id.productCardView).run {
                                        setCardBackgroundColor(Color.parseColor(boardTestItem.colorImage))
                                    }
                                }
                            }
                            findViewById<AppCompatTextView>(R.id.itemName).run {
                                visibility = View.GONE
                            }
                        }
                    }

                    5 -> {
                        View.inflate(context, R.layout.item_layout_type2, null).apply {
                            findViewById<MaterialCardView>(R.id.productCardView).run {
                                setCardBackgroundColor(Color.TRANSPARENT)
                            }
                        }
                    }

                    else -> {
                        View.inflate(context, R.layout.item_layout_type3, null)
                    }
                }

            gridLayout.addView(view)
            val layoutParams = GridLayout.LayoutParams().apply {
                marginStart = 4
                topMargin = 8
                marginEnd = 8
                leftMargin = 2
                val rowSpec = GridLayout.spec(
                    boardTestItem.row,
                    boardTestItem.rowSpan,
                    boardTestItem.rowWeight
                )
                val columnSpec = GridLayout.spec(
                    boardTestItem.column,
                    boardTestItem.columnSpan,
                    boardTestItem.columnWeight
                )

                // Zero width and height let the row and column weights size each cell.
                height = 0
                width = 0

                this.rowSpec = rowSpec
                this.columnSpec = columnSpec
            }

            view.layoutParams = layoutParams
            // Cells without an item stay invisible but keep their place, and their taps are
            // ignored.
            if (!boardTestItem.hasItem) {
                view.visibility = View.INVISIBLE
            }

            view.setOnClickListener {
                if (boardTestItem.hasItem) seleccionarItemTablero(boardTestItem, view)
            }
        }
    }

    // Handles a board button tap. After the web-state check and a missing PLU, it sets the
    // quantity from the keypad. With no next board and no open combo the PLU goes through the
    // plain path, via the note dialog when the account has several notes; otherwise it goes to the
    // open combo's handler, or navigates to the next board.
    private fun seleccionarItemTablero(boardTestItem: BoardTestObjectv2, view: View) {
        with(boardTestItem) {

        if (staWeb != 0) {
            ViewCommonFunctions.showAlertDialogInformative(
                context!!,
                "Aviso",
                "La cuenta esta en proceso de cobro, no se pueden agregar mas productos a la nota"
            )
            return
        }

        if (itemAspecto?.plu == null) return

        val plu: PLUv2? = itemAspecto?.plu

        // -1.0 (nothing typed) and 0.0 both mean 1; a typed 3 means 3.0, except during a macro
        // combo, where cantidad keeps its value.
        if (itemQuantity == -1.0) {
            plu?.quantity = 1.00
            cantidad = 1.00
        } else if (itemQuantity == 0.0) {
            plu?.quantity = 1.00
            cantidad = 1.00
        } else {
            if (comboProcess == 0 && autoComboProcess == 0) {
                plu?.quantity = itemQuantity
                cantidad = itemQuantity
            }
        }

        if (plu?.tablaSig == null && comboProcess == 0 && autoComboProcess == 0 && !comboCubetaProcess && !comboSencilloProcess && !promoSegundoPlatoProcess) {

            // PLUs restricted today are refused; a modifier is only saved and waits for the next
            // product.
            if (!presenter.filterDailyRestrictionPLU(plu)) {
                ViewCommonFunctions.showSnackBar(
                    requireView()
                        .findViewById<LinearLayoutCompat>(R.id.orderMainView),
                    R.string.not_today_plu,
                    Snackbar.LENGTH_SHORT
                )
            } else if (presenter.isModificator(plu)) {
                //Es modificador
                preModificador = plu
            } else {
                // With more than one note the user first picks a note. isCombo = true makes
                // onClickNote send the chosen PLU to procesarPLU().
                if (accountNotes > 1) {
                    isCombo = true
                    when {
                        // 88991 goes back to the saved board, and the four id prefixes only show a
                        // message.
                        plu?.id == "88991" -> {
                            if (tableroARegresar.length > 0) {
                                actualBoard = tableroARegresar
                                presenter.getNextBoard(tableroARegresar)
                            }
                        }
                        plu!!.id!!.startsWith("8893") -> {
                            ViewCommonFunctions.showAlertDialogInformative(
                                getAppContext(),
                                "Aviso",
                                "Función no disponible en tabletas"
                            )
                        }
                        plu!!.id!!.startsWith("8894") -> {
                            ViewCommonFunctions.showAlertDialogInformative(
                                getAppContext(),
                                "Aviso",
                                "Función no disponible en tabletas"
                            )
                        }
                        plu!!.id!!.startsWith("8897") -> {
                            ViewCommonFunctions.showAlertDialogInformative(
                                getAppContext(),
                                "Aviso",
                                "Función no disponible en tabletas"
                            )
                        }
                        plu!!.id!!.startsWith("8898") -> {
                            ViewCommonFunctions.showAlertDialogInformative(
                                getAppContext(),
                                "Aviso",
                                "Función no disponible en tabletas"
                            )
                        }
                        else -> {
                            // Mostramos un dialog para elegir el numero de nota
                            showNotesDialog(plu!!)
                        }

                    }

                } else {
                    // Each tap works on a copy, because the handlers rename and change the PLU and
                    // the board keeps the same object for later taps.
                    procesarPLU(copiarPlu(plu!!))
                }
            }

        } else {
            when {
                // Open combos are checked in this order, so only the first set flag handles the
                // tap.
                comboSencilloProcess -> {
                    comboSencilloProcess(copiarPlu(plu!!))
                }
                comboProcess == 1 -> {
                    comboMacroProcess(copiarPlu(plu!!))
                }
                autoComboProcess == 1 -> {
                    autoComboMacroProcess(copiarPlu(plu!!))
                }
                comboCubetaProcess -> {
                    comboCubetaProcess(copiarPlu(plu!!))
                }
                promoSegundoPlatoProcess -> {
                    comboSegundoPlatilloProcess(copiarPlu(plu!!))
                }
                else -> {

                    // A pluId starting with "8" then "9" only moves to the next board without
                    // adding a line; pluId needs at least two characters here.
                    if (itemAspecto?.pluId != null && itemAspecto?.pluId!![0] == '8'
                        && itemAspecto?.pluId!![1] == '9'
                    ) {
                        //seteamos tablero para posterior usar el apuntador de regreso
                        tableroARegresar = actualBoard
                        actualBoard = itemAspecto?.plu?.tablaSig!!

                        //limpiar
                        activeButton = itemAspecto?.plu?.id!!
                        limpiarCantidades()

                        presenter.getNextBoard(itemAspecto?.plu?.tablaSig)
                    } else {

                        // The next board is read with !!; with several notes the note dialog gets
                        // the PLU and onClickNote calls justAPlu.
                        tableroSiguiente = itemAspecto?.plu?.tablaSig!!
                        //seteamos el activeButton
                        activeButton = itemAspecto?.plu?.id!!
                        val pluActual: PLUv2 = copiarPlu(plu!!)
                        if (accountNotes > 1) {
                            isCombo = false
                            showNotesDialog(plu)
                        } else {
                            justAPlu(pluActual, tableroSiguiente)
                        }
                    }
                }
            }
        }
        // The list is redrawn after every path that did not return early, including ones that
        // added nothing.
        val adapter = OrderAdapter(
            bill.products,
            false,
            comboName,
            this@OrderTabletFragment,
            requireContext()
        )
        if (requireView().findViewById<RecyclerView>(R.id.orderRecycler).adapter != null) {
            requireView().findViewById<RecyclerView>(R.id.orderRecycler)
                .swapAdapter(adapter, true)
        } else {
            requireView().findViewById<RecyclerView>(R.id.orderRecycler).adapter = adapter
        }
        }
    }

    // Offers notes 1 to accountNotes in three columns; the adapter in mode 0 with the PLU calls
    // onClickNote(nota, plu).
    private fun showNotesDialog(plu: PLUv2) {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.nota_plu_dialog, null)
        alertDialog.setView(dialogView)
        dialogView.findViewById<RecyclerView>(R.id.nota_plu_recycler).setHasFixedSize(true)
        dialogView.findViewById<RecyclerView>(R.id.nota_plu_recycler).layoutManager =
            GridLayoutManager(requireContext(), 3)
        val dialog: AlertDialog = alertDialog.create()
        var datos = mutableListOf<Int>()
        for (i in 1..accountNotes) {
            datos.add(i)
        }
        var notasAdapter = NotasAdapter(datos, dialog, 0)
        notasAdapter.listener = this
        notasAdapter.plu = plu
        dialogView.findViewById<RecyclerView>(R.id.nota_plu_recycler).adapter = notasAdapter
        dialog.show()
    }

    override fun onClickNote(nota: Int, plu: PLUv2) {
        // The chosen note becomes the note for later lines too, and a copy of the PLU gets it
        // before it is handled.
        notaActual = nota
        var pluActual = copiarPlu(plu)
        pluActual.nota = nota
        if (isCombo)
            procesarPLU(pluActual)
        else if (!isCombo) {
            // justAPlu already moves to tableroSiguiente; the assignment after it repeats that.
            justAPlu(pluActual, tableroSiguiente)
            actualBoard = tableroSiguiente
        }
    }

    override fun onClickNote(nota: Int, id: String) {
        // Prints only the chosen note of the account whose id the note adapter was given.
        presenter.printAccount(id, "${nota}")
    }

    // Makes a new PLUv2 with the listed fields copied. Its quantity comes from cantidad, not from
    // the source, and fields not listed, such as hora, keep the defaults of a new PLUv2.
    private fun copiarPlu(plu: PLUv2): PLUv2 {
        val pluCopia = PLUv2()

        pluCopia.id = plu.id
        pluCopia.longName = plu.longName
        pluCopia.shortName = plu.shortName
        pluCopia.price1 = plu.price1
        pluCopia.price2 = plu.price2
        pluCopia.price3 = plu.price3
        pluCopia.price4 = plu.price4
        pluCopia.price5 = plu.price5
        pluCopia.price6 = plu.price6
        pluCopia.price7 = plu.price7
        pluCopia.price8 = plu.price8
        pluCopia.price9 = plu.price9
        pluCopia.tabIva = plu.tabIva
        pluCopia.tablaSig = plu.tablaSig
        pluCopia.vec = plu.vec
        pluCopia.mod = plu.mod
        pluCopia.cantidadCubeta = plu.cantidadCubeta
        pluCopia.txt = plu.txt
        pluCopia.todaysPrice = plu.todaysPrice
        pluCopia.quantity = cantidad
        pluCopia.canceled = plu.canceled
        pluCopia.tablerosObligatorios = plu.tablerosObligatorios
        pluCopia.nota = plu.nota

        return pluCopia
    }

    // Looks only at lines already ordered on the account, not at lines added in this session.
    fun isOrderEmpty(): Boolean {
        return products.size == 0
    }

    override fun enabledLogOutOnError() {
        // Lets the host enable logout again after an error.
        listener!!.enabledLogOutBtn()
    }


    // On a connection failure, accepting the message hands the bill to the host as if the order
    // had ended.
    override fun noConnectionError() {
        val okListener =
            DialogInterface.OnClickListener { _, _ -> listener!!.onOrderSent(bill) }
        ViewCommonFunctions.showAlertDialogAccept(
            getAppContext(),
            "Error de conexión",
            "Hubo un error al conectarse con el servidor, verifique su conexión a internet o el estado del servidor",
            "Aceptar", okListener
        )
    }

    override fun showRestriction() {

    }

    // Argument keys read in onCreateView, and "001" as the initial board when the preference is
    // missing.
    companion object {
        const val ACCOUNT_ID = "ACCOUNT_ID"
        const val ACCOUNT_TYPE = "ACCOUNT_TYPE"
        const val ACCOUNT_PEOPLE = "ACCOUNT_PEOPLE"
        const val ACCOUNT_NOTES = "ACCOUNT_NOTES"
        const val NEW_ACCOUNT = "NEW_ACCOUNT"
        const val INITIAL_BOARD = "001"


    }


}
