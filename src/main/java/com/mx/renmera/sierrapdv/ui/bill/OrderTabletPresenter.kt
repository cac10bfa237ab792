/*
 * Acts as the presenter behind an order-taking screen: it turns view requests into DataManager
 * calls for boards, accounts, cardex lines, PLU lookups, cancellations, orders and printing, and
 * reports results back through OrderTabletContract.View. Most network methods share one shape:
 * check connectivity, show progress, subscribe on the io scheduler and observe on the Android main
 * thread, then hide progress and either call a view callback or show a dialog through
 * ViewCommonFunctions. Synchronous helpers read single '0'/'1' characters from a PLU's vec string
 * or from vectors stored in SharedPreferencesConnector to classify products and check permissions,
 * and join PLU lists into comma-separated strings. Price selection depends on call order:
 * getPriceByEstrategy stores the todays_price strategy that filterPrices later parses. The only
 * mutable field is isOrderInProcess, set by setOrderInProcess and consumed by cancelPLUs.
 */
package com.mx.renmera.sierrapdv.ui.bill

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.manager.DataManager
import com.mx.renmera.sierrapdv.data.model.Account
import com.mx.renmera.sierrapdv.data.model.BoardTestObjectv2
import com.mx.renmera.sierrapdv.data.model.CancelacionBody
import com.mx.renmera.sierrapdv.data.model.Cardex
import com.mx.renmera.sierrapdv.data.model.CategoryWrapper
import com.mx.renmera.sierrapdv.data.model.Impresion
import com.mx.renmera.sierrapdv.data.model.MotivoCancelacion
import com.mx.renmera.sierrapdv.data.model.PLUv2
import com.mx.renmera.sierrapdv.data.model.PluBody
import com.mx.renmera.sierrapdv.data.model.TerminalPos
import com.mx.renmera.sierrapdv.ui.bill.items.ItemsFragment
import com.mx.renmera.sierrapdv.util.Constants
import com.mx.renmera.sierrapdv.util.FileUtils
import com.mx.renmera.sierrapdv.util.NetworkUtil
import com.mx.renmera.sierrapdv.util.RealmUtils
import com.mx.renmera.sierrapdv.util.SharedPreferencesConnector
import com.mx.renmera.sierrapdv.util.ViewCommonFunctions
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import retrofit2.Response
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Every response callback in this class runs on the Android main thread because each chain uses
 * observeOn(AndroidSchedulers.mainThread()), so callbacks may update the view directly.
 */
class OrderTabletPresenter(private val view: OrderTabletContract.View) : OrderTabletContract.Presenter {

    /**
     * Source of every network call; built from the view's context in init.
     */
    private val dataManager: DataManager
    /**
     * Used to store fetched boards and to read a board back in getBoard.
     */
    private val realmUtils: RealmUtils
    /**
     * Preferences holding the terminal number, employee number, employee, pos and param vectors,
     * the todays_price strategy and a few Boolean flags read below.
     */
    private val connector: SharedPreferencesConnector
    /**
     * When true, the next non-empty result of cancelPLUs clears it instead of calling
     * view.onCancelSuccess; armed through setOrderInProcess.
     */
    private var isOrderInProcess: Boolean = false

    /**
     * Re-read from the view on every access rather than cached; it may be null, which is why
     * dialogs are wrapped in ?.let.
     */
    val appContext: Context?
        get() = view.getAppContext()

    init {
        // The view must already return a context when the presenter is constructed; the !! throws
        // otherwise.
        dataManager = DataManager(appContext!!)
        realmUtils = RealmUtils()
        connector = SharedPreferencesConnector.getInstances(view.getAppContext())
    }

    /**
     * Loads a board by id and hands it to view.showBoardTest, the same effect as getBoardTest. A
     * null boardId shows a configuration-file error dialog instead of making a request.
     */
    override fun getNextBoard(boardId: String?){
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            view.showProgress()
            if (boardId != null) {
                // Runs the request on the io scheduler and delivers callbacks on the main thread;
                // every request below uses this same chain.
                dataManager.getBoardTestv2(boardId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Subscriber<List<BoardTestObjectv2>>() {
                            override fun onCompleted() {
                                Log.d("thread", " completed")
                            }

                            // Transport and parsing failures land here: progress is hidden first,
                            // then the stack trace is printed and a generic error is shown.
                            override fun onError(e: Throwable?) {
                                view.hideProgress()
                                e?.printStackTrace()
                                appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                            }

                            // A null list is ignored without a message, but progress is still
                            // hidden.
                            override fun onNext(t: List<BoardTestObjectv2>?) {
                                view.hideProgress()
                                if (t != null) view.showBoardTest(t)
                            }
                        })
            } else {
                appContext?.let { ViewCommonFunctions.showAlertDialogInformative(it, "Error", "Ocurrió un error al leer el archivo de configuración") }
            }
        } else appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }
    }

    /**
     * Same flow as getNextBoard against the second-board endpoint, but the result goes to
     * view.getSecondGridDone.
     */
    override fun getSecondBoard(boardId: String?){
        if (NetworkUtil.checkInternetConnection(appContext!!)){
            view.showProgress()
            if (boardId != null) {
                dataManager.getSecondBoardTestv2(boardId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Subscriber<List<BoardTestObjectv2>>() {
                            override fun onCompleted() {
                                Log.d("thread", " completed")
                            }

                            override fun onError(e: Throwable?) {
                                view.hideProgress()
                                e?.printStackTrace()
                                appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                            }

                            override fun onNext(t: List<BoardTestObjectv2>?) {
                                view.hideProgress()
                                if (t != null)  view.getSecondGridDone(t)
                            }
                        })
            } else appContext?.let { ViewCommonFunctions.showAlertDialogInformative(it, "Error", "Ocurrió un error al leer el archivo de configuración") }
        } else appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }
    }

    /**
     * Background refresh: no progress indicator and no error dialog, failures are only printed.
     * The board is written through saveBoardAndroid2 only when the list is non-empty, so a null or
     * empty response leaves the stored board untouched by this call.
     */
    override fun getNextBoardItems(boardId: String){
        if (NetworkUtil.checkInternetConnection(appContext!!)){

            dataManager.getBoardTestv2(boardId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<List<BoardTestObjectv2>>(){
                        override fun onCompleted() {
                            Log.d("thread", " completed")
                        }

                        override fun onError(e: Throwable?) {
                            e?.printStackTrace()
                        }

                        override fun onNext(t: List<BoardTestObjectv2>?) {
                            if (t != null ) {
                                if (t.isNotEmpty()) realmUtils.saveBoardAndroid2(t)
                            }
                        }

                    })

        } else appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }
    }

    /**
     * Second-board counterpart of getNextBoardItems, saving through saveSecondBoardAndroid under
     * the same non-empty rule and with the same silent error handling.
     */
    override fun getSecondBoardItems(boardId: String) {
        if (NetworkUtil.checkInternetConnection(appContext!!)){
            dataManager.getSecondBoardTestv2(boardId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<List<BoardTestObjectv2>>(){
                        override fun onCompleted() {
                            Log.d("thread", " completed")
                        }

                        override fun onError(e: Throwable?) {
                            e?.printStackTrace()
                        }

                        override fun onNext(t: List<BoardTestObjectv2>?) {
                            if (t != null ) {
                                if (t.isNotEmpty()) realmUtils.saveSecondBoardAndroid(t)
                            }
                        }

                    })

        } else appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }
    }
    
    /**
     * Fetches all terminals and compares each id with the pos attribute of the configuration file;
     * no view callback is made on success and no progress is shown.
     */
    override fun getInitialBoard(){
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            dataManager.getAllTerminales()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<List<TerminalPos>>() {
                        override fun onCompleted() {
                            Log.d("onCompleted", "completed")
                        }

                        // Failure here is reported as a server-connection problem rather than with
                        // the generic error used by the other calls.
                        override fun onError(e: Throwable?) {
                            e?.printStackTrace()
                            appContext?.let { ViewCommonFunctions.showAlertDialogInformative(it, it.getString(R.string.error), "No hay conexión al servidor") }
                        }

                        override fun onNext(t: List<TerminalPos>?) {
                            if (t != null) {
                                // Read once per response, before the loop, so every terminal is
                                // compared with the same value.
                                val posNumbArchive = FileUtils.readJSONAttr(FileUtils.CONFIGURATION_FILE, "pos")
                                for (x in 0 until t.size) {
                                    if (t[x].id == posNumbArchive) {
                                    }
                                }
                            }
                        }

                    })
        } else appContext?.let { ViewCommonFunctions.showNoInternetDialog(appContext!!) }

    }

    /**
     * Synchronous read from Realm; unlike the other board methods it needs no network.
     */
    override fun getBoard(): List<CategoryWrapper>{
        return realmUtils.getBoard()
    }

    /**
     * Not part of the contract (no override). A response with a null body, which is what Retrofit
     * gives for a non-2xx response, shows the generic error instead of calling view.showAccInfo.
     */
    fun getAccInfo(accountId: Int) {
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            view.showProgress()
            dataManager.getAccount(accountId.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Response<Account>>() {
                        override fun onCompleted() {
                            Log.d("thread", " completed")
                        }

                        override fun onError(e: Throwable?) {
                            view.hideProgress()
                            e?.printStackTrace()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                        override fun onNext(t: Response<Account>?) {
                            view.hideProgress()
                            if (t?.body() != null) view.showAccInfo(t.body()!!)
                            else appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }
                    })
        } else appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }
    }

    /**
     * Same behaviour as getNextBoard; both deliver the board to view.showBoardTest and both show
     * the configuration-file dialog for a null id.
     */
    override fun getBoardTest(tablero: String?) {
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            view.showProgress()
            if (tablero != null) {
                dataManager.getBoardTestv2(tablero)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Subscriber<List<BoardTestObjectv2>>() {
                            override fun onCompleted() {
                                Log.d("thread", " completed")
                            }

                            override fun onError(e: Throwable?) {
                                view.hideProgress()
                                e?.printStackTrace()
                                appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                            }

                            override fun onNext(t: List<BoardTestObjectv2>?) {
                                view.hideProgress()
                                if (t != null)  view.showBoardTest(t)
                            }
                        })
            } else appContext?.let { ViewCommonFunctions.showAlertDialogInformative(it, "Error", "Ocurrió un error al leer el archivo de configuración") }
        } else appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }

    }

    /**
     * Loads the cardex lines of an account and passes them to view.showCardexes.
     */
    override fun getCardexes(accountId: Int) {
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            view.showProgress()
            dataManager.getCardexesByAccount(accountId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<List<Cardex>>() {
                        override fun onCompleted() {
                            Log.d("thread", " completed")
                        }

                        // Besides the generic error, a failure also enables the view's log-out
                        // option.
                        override fun onError(e: Throwable?) {
                            view.hideProgress()
                            e?.printStackTrace()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                            view.enabledLogOutOnError()
                        }

                        // Requires a non-null list; t!! throws on null.
                        override fun onNext(t: List<Cardex>?) {
                            view.hideProgress()
                            view.showCardexes(t!!)
                        }
                    })
        } else appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }

    }

    /**
     * Builds one ItemsFragment per category in input order, so index i of the result matches
     * categoryWrappers[i]. Each fragment gets that category's items copied into a new ArrayList
     * under ItemsFragment.PRODUCTS, while the listener is assigned to the fragment property rather
     * than put in the Bundle. An empty input yields an empty list.
     */
    override fun filterProducts(categoryWrappers: List<CategoryWrapper>, listener: ItemsFragment.OnProductSetListener): List<ItemsFragment> {
        val listFragment = ArrayList<ItemsFragment>()
        for (categoryWrapper in categoryWrappers) {
            val fragment = ItemsFragment()
            fragment.onProductSetListener = listener
            val args = Bundle()
            args.putParcelableArrayList(ItemsFragment.PRODUCTS, ArrayList(categoryWrapper.items))
            fragment.arguments = args
            listFragment.add(fragment)
        }
        return listFragment


    }

    /**
     * Joins PLU ids with commas: each id is followed by a comma and the last character is cut,
     * e.g. ids 10, 22, 35 give "10,22,35". The list must be non-empty, because an empty builder
     * makes substring(0, -1) throw.
     */
    override fun filterNewPLUs(newPlus: List<PLUv2>): String {
        val filteredPLUs = StringBuilder()
        for (plu in newPlus) {
            filteredPLUs.append(plu.id).append(",")
        }
        return filteredPLUs.toString().substring(0, filteredPLUs.length - 1)
    }

    /**
     * Same join over quantity; Double values print with a decimal point, e.g. 1.0 and 2.5 give
     * "1.0,2.5". Needs a non-empty list for the same substring reason.
     */
    override fun filterQuantities(newPlus: List<PLUv2>): String {
        val filteredQuantities = StringBuilder()
        for (plu in newPlus) {
            filteredQuantities.append(plu.quantity).append(',')
        }
        return filteredQuantities.toString().substring(0, filteredQuantities.length - 1)
    }

    /**
     * Same join over plain Double values kept apart from the PLUs, e.g. [3.0, 0.5] gives
     * "3.0,0.5"; the list must be non-empty.
     */
    override fun filterQuantitiesArray(quantities: List<Double>): String {
        val filteredQuantities = StringBuilder()
        for (quantity in quantities) {
            filteredQuantities.append(quantity).append(',')
        }
        return filteredQuantities.toString().substring(0, filteredQuantities.length - 1)
    }

    /**
     * Joins whatever todaysPrice holds at call time, so filterPrices, validatePrice or
     * verifyMacroDif must run first if their price is wanted; the list must be non-empty.
     */
    override fun filterPLUPrices(newPlus: List<PLUv2>): String {
        val filteredPrices = StringBuilder()
        for (plu in newPlus) {
            filteredPrices.append(plu.todaysPrice).append(',')
        }
        return filteredPrices.toString().substring(0, filteredPrices.length - 1)

    }

    /**
     * Each flag helper below reads one character of vec and is true only when it is '1'; vec must
     * be non-null and longer than the index read, or the call throws. This one reads index 9.
     */
    override fun isPLUporPeso(plu: PLUv2): Boolean {
        return plu.vec!![9] == '1'
    }

    /**
     * Reads index 23 of vec under the same rules as isPLUporPeso.
     */
    override fun isOpenPLU(plu: PLUv2): Boolean {
        return plu.vec!![23] == '1'
    }

    /**
     * Reads index 50 of vec, so vec must hold at least 51 characters.
     */
    override fun isOpenModificador(plu: PLUv2): Boolean {
        return plu.vec!![50] == '1'
    }

    /**
     * Compares the whole upper-cased long name against a fixed word list, so "sin" or "Sin"
     * matches but "sin sal" does not. Both the PLU and its longName must be non-null.
     */
    override fun isModificator(possibleModificator: PLUv2?): Boolean {
        var isPLUModificator = false
        when (possibleModificator!!.longName!!.toUpperCase(Locale.getDefault())) {
            "NO", "SI", "CON", "MAS", "SIN", "POCO", "SOLO", "MUCHO", "APARTE" -> isPLUModificator = true
        }
        return isPLUModificator
    }

    /**
     * Reads index 21 of vec; possibleMacro must be non-null despite the nullable type.
     */
    override fun isMacroCombo(possibleMacro: PLUv2?): Boolean {
        return possibleMacro!!.vec!![21] == '1'
    }

    /**
     * Needs both index 30 of vec set to '1' and mod equal to the string "1"; either alone gives
     * false.
     */
    override fun isMacroPaquete(possibleMacro: PLUv2?): Boolean {
        return possibleMacro!!.vec!![30] == '1' && possibleMacro.mod == "1"
    }

    /**
     * Reads index 29 of vec; the argument must be non-null.
     */
    override fun isMacroComboAutomatico(possibleAutoMacro: PLUv2?): Boolean {
        return possibleAutoMacro!!.vec!![29] == '1'
    }

    /**
     * Reads index 52 of vec.
     */
    override fun isCombo(plu: PLUv2): Boolean {
        return plu.vec!![52] == '1'
    }

    /**
     * Reads index 48 of vec.
     */
    override fun isComboSegundoPlatillo(plu: PLUv2): Boolean {
        return plu.vec!![48] == '1'
    }

    /**
     * validatePrice reads this same vec index and combines it with a terminal-level setting.
     */
    override fun isPluZeroAllowed(plu: PLUv2): Boolean {
        //Entero. Posición 26 vector1. 0 Prohibe ordenar productos con precio 0; 1 Permite
        return plu.vec!![25] == '1'
    }

    /**
     * Reads four consecutive three-character fields at indexes 53-55, 56-58, 59-61 and 62-64 and
     * keeps, in order, those not equal to "000". For example, if those twelve characters are
     * "012000034000" the result is ["012", "034"]. A null vec gives an empty list; a non-null vec
     * shorter than 65 characters throws.
     */
    override fun getTablerosCombo(plu: PLUv2): List<String> {
        val listaTab = ArrayList<String>()
        if (plu.vec != null){
            if ((plu.vec!!.substring(53,56)) != "000") listaTab.add(plu.vec!!.substring(53,56))
            if ((plu.vec!!.substring(56,59)) != "000") listaTab.add(plu.vec!!.substring(56,59))
            if ((plu.vec!!.substring(59,62)) != "000") listaTab.add(plu.vec!!.substring(59,62))
            if ((plu.vec!!.substring(62,65)) != "000") listaTab.add(plu.vec!!.substring(62,65))
        }
        return listaTab
    }

    /**
     * Splits the long name on spaces and semicolons and stores the pieces in tablerosObligatorios,
     * overwriting that field, e.g. "101 205;310" gives ["101", "205", "310"]. When the list is
     * non-empty the view is asked to show those boards and true is returned. modificator must be
     * non-null, since the !! below throws otherwise.
     */
    override fun getNextBoardMacro(modificator: PLUv2?): Boolean {
        var fetchTablero = false
        if (modificator != null) {
            //Se reutiliza la variable
            modificator.tablerosObligatorios = modificator.longName!!.split(' ', ';')
        }

        if (modificator!!.tablerosObligatorios!!.isNotEmpty()) {
            fetchTablero = true
            view.showNextBoardforMacroCombo(modificator.tablerosObligatorios!!)
        }

        return fetchTablero
    }

    /**
     * True for a combo macro whose price1 is non-zero; it goes through isMacroCombo, so the same
     * non-null requirements on the PLU and its vec apply.
     */
    override fun isMacroAndLongNameContainsBoard(macro: PLUv2?): Boolean {
        return isMacroCombo(macro) && (macro?.price1 != 0.0)
    }

    /**
     * True when mod is "1" and either the long name contains a semicolon or the id starts with
     * "888"; longName and id must be non-null when mod is "1".
     */
    override fun isMacroAndLongNameContainsPLUS(macro: PLUv2): Boolean {
        return macro.mod == "1" && (macro.longName!!.contains(";") || macro.id!!.startsWith("888"))
    }

    /**
     * Treats the long name as PLU ids separated by spaces or semicolons and fetches them in one
     * request. The returned list is the same instance that onNext fills later, so right after this
     * call it is still empty; the filled list reaches the view through addComboProducts.
     */
    override fun getPLUSforMacro(macro: PLUv2, quantities: Double) : ArrayList<PLUv2>{
        val plusToAdd = ArrayList<PLUv2>()
        val plusId = macro.longName!!.split(' ', ';')
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            view.showProgress()
            dataManager.getPLUSByID(plusId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<List<PLUv2>>() {
                        override fun onCompleted() {
                        }

                        override fun onError(e: Throwable?) {
                            view.hideProgress()
                            e?.printStackTrace()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                        // Results are added before progress is hidden, so the list handed to the
                        // view is already complete.
                        override fun onNext(t: List<PLUv2>) {
                            plusToAdd.addAll(t)
                            view.hideProgress()
                            view.addComboProducts(plusToAdd)
                        }
                    })
        } else appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }

        return plusToAdd
    }

    /**
     * Same lookup as getPLUSforMacro, but results go to addMacroPaqueteProducts with the quantity
     * raised to at least 1: quantities 0 or -2 become 1.0, while 2.5 stays 2.5. The returned list
     * is likewise filled only when onNext runs.
     */
    override fun getPLUSforMacroPaquete(macro: PLUv2, quantities: Double) : ArrayList<PLUv2>{
        var cantidades = 0.0
        val plusToAdd = ArrayList<PLUv2>()
        val plusId = macro.longName!!.split(' ', ';')
        cantidades = if (quantities <= 0) 1.0 else quantities
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            view.showProgress()
            dataManager.getPLUSByID(plusId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<List<PLUv2>>() {
                        override fun onCompleted() {
                        }

                        override fun onError(e: Throwable?) {
                            view.hideProgress()
                            e?.printStackTrace()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                        override fun onNext(t: List<PLUv2>) {
                            plusToAdd.addAll(t)
                            view.hideProgress()
                            view.addMacroPaqueteProducts(plusToAdd, cantidades)
                        }
                    })
        } else appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }

        return plusToAdd
    }

    /**
     * Returns false when today, taken from the device clock, is one of the days flagged in vec
     * indexes 10 to 16, and true otherwise, including when no day is flagged. For example, with
     * only index 11 set the result is false on a Monday and true on a Tuesday. specialPLU and its
     * vec must be non-null.
     */
    override fun filterDailyRestrictionPLU(specialPLU: PLUv2?) : Boolean{
        var producto = true
        val date = Calendar.getInstance().time
        // Locale.ENGLISH makes the weekday name comparable with the fixed English names below
        // whatever the device language is.
        val dayFormat = SimpleDateFormat("EEEE", Locale.ENGLISH)
        val dateString = dayFormat.format(date.time)

        val vector2 = specialPLU!!.vec
        /* 10 is Sunday
           11 is Monday
           12 is Tuesday
           13 is Wednesday
           14 is Thursday
           15 is Friday
           16 is Saturday
         */
        var applyFilter = false
        // First pass only records whether any day flag is set at all.
        for (x in 10..16) {
            if (vector2!![x] == '1') {
                applyFilter = true
            }
        }
        if (applyFilter) {
            // The product is not available if today is one of its restricted days
            for (x in 10..16) {
                if (vector2!![x] == '1') {
                    when (x) {
                        10 -> if (dateString.toUpperCase(Locale.getDefault()) == "SUNDAY") producto = false
                        11 -> if (dateString.toUpperCase(Locale.getDefault()) == "MONDAY") producto = false
                        12 -> if (dateString.toUpperCase(Locale.getDefault()) == "TUESDAY") producto = false
                        13 -> if (dateString.toUpperCase(Locale.getDefault()) == "WEDNESDAY") producto = false
                        14 -> if (dateString.toUpperCase(Locale.getDefault()) == "THURSDAY") producto = false
                        15 -> if (dateString.toUpperCase(Locale.getDefault()) == "FRIDAY") producto = false
                        16 -> if (dateString.toUpperCase(Locale.getDefault()) == "SATURDAY") producto = false
                    }
                }
            }
        }
        return producto
    }

    /**
     * Builds a free-text modifier locally instead of fetching one: the typed text becomes both
     * names, with a fixed id, mod "1", quantity 1 and price 0, and the PLU goes to view.addOpenMod
     * together with the text.
     */
    override fun getOpenModificatorDescrip(descripcion: String) {
        val plu = PLUv2()
        plu.longName = descripcion
        plu.shortName = descripcion
        plu.id = "88990"
        plu.mod = "1"
        plu.quantity = 1.0
        plu.todaysPrice = 0.0
        // A vec made only of '0' characters, so the index-based flag checks in this class that
        // fall inside it return false for this PLU.
        plu.vec = "0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000"
        view.addOpenMod(plu, descripcion)
    }

    override fun getPesoPLUporPeso(descripcion: String, plu: PLUv2){
        plu.longName = descripcion +" "+ plu.longName
        plu.quantity = descripcion.toDouble()
        view.addPLUPorPeso(plu)
    }

    /**
     * Creates a new PLU rather than modifying the given one, copying only its id. The typed price
     * fills both price1 and todaysPrice and the typed quantity is parsed, e.g. precio "45.5" and
     * cantidad "2" give 45.5 and 2.0; all other fields keep PLUv2 defaults. Non-numeric precio or
     * cantidad throws NumberFormatException.
     */
    override fun getOpenPLUInfo(descripcion: String, precio: String, cantidad:String, plu: PLUv2){
        val reducedPlu = PLUv2()
        reducedPlu.longName = descripcion
        reducedPlu.shortName = descripcion
        reducedPlu.price1 = precio.toDouble()
        reducedPlu.todaysPrice = precio.toDouble()
        reducedPlu.id = plu.id
        reducedPlu.quantity = cantidad.toDouble()
        view.addOpenPLU(reducedPlu)
    }

    /**
     * Cancels one cardex line of an account on behalf of an employee, sending the reason as a
     * string code.
     */
    override fun cancelPLU(cuentaId: Int, cardexId: Int, employee: String, motivoCan: Int, position: Int){
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            view.showProgress()
            // Pads single-digit reasons with a leading zero: 5 becomes "05" and 12 stays "12";
            // values outside 0..9, including negatives, are used as they are, e.g. -3 gives "-3".
            val motivo: String = if (motivoCan in 0..9) "0$motivoCan" else "" + motivoCan
            dataManager.cancelPLU(cuentaId, cardexId, employee, motivo)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Response<Cardex>>() {
                        override fun onCompleted() {
                        }

                        override fun onError(e: Throwable?) {
                            view.hideProgress()
                            e?.printStackTrace()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                        // Only failures are reported here. Codes 400 to 501 show the server
                        // message parsed from errorBody by getErrorMessage; other codes and a null
                        // response show the generic error.
                        override fun onNext(t: Response<Cardex>?) {
                            view.hideProgress()
                            if (t != null) {
                                if (!t.isSuccessful) {
                                    if ((t.code() in 400..501)) {
                                        appContext?.let { ViewCommonFunctions.showAlertDialogInformative(it, it.getString(R.string.error), ViewCommonFunctions.getErrorMessage(t.errorBody()!!.string(), it)) }
                                    } else {
                                        appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                                    }
                                }
                            } else appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                    })

        }
    }

    /**
     * Cancels several lines in one request described by CancelacionBody. A non-empty result either
     * clears isOrderInProcess or, when the flag was false, calls view.onCancelSuccess; an empty or
     * null result shows the generic error.
     */
    override fun cancelPLUs(cuentaId: Int, cancelaciones: CancelacionBody) {
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            view.showProgress()
            dataManager.cancelPLUs(cuentaId, cancelaciones)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<ArrayList<Cardex>>() {
                        override fun onCompleted() {
                        }

                        override fun onError(e: Throwable?) {
                            view.hideProgress()
                            e?.printStackTrace()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                        override fun onNext(t: ArrayList<Cardex>?) {
                            view.hideProgress()
                            if (t != null && t.isNotEmpty()) {
                                // The flag is consumed by one successful cancellation: the first
                                // success after setOrderInProcess(true) resets it without
                                // notifying the view, and later successes notify as usual.
                                if (this@OrderTabletPresenter.isOrderInProcess) {
                                    this@OrderTabletPresenter.isOrderInProcess = false
                                } else {
                                    view.onCancelSuccess()
                                }
                            }else appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                    })
        }
    }

    /**
     * Renames an account; success calls view.showChangeSuccess, failures follow the same
     * 400-to-501 server-message rule as the other account calls.
     */
    override fun asignNameToAccount(accountId: Int, name: String){
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            view.showProgress()
            dataManager.changeAccountName(accountId, name)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Response<Account>>() {
                        override fun onCompleted() {
                        }

                        override fun onError(e: Throwable?) {
                            view.hideProgress()
                            e?.printStackTrace()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                        override fun onNext(t: Response<Account>?) {
                            view.hideProgress()
                            if (t != null) {
                                if (t.isSuccessful) view.showChangeSuccess()
                                else {
                                    if ((t.code() in 400..501)) appContext?.let { ViewCommonFunctions.showAlertDialogInformative(it, it.getString(R.string.error), ViewCommonFunctions.getErrorMessage(t.errorBody()!!.string(), it)) }
                                    else appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                                }
                            }else appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                    })
        }
    }

    /**
     * Opens a new account and, on success, passes its new id as a string to
     * view.sendOrder4NewAccount. A 409 response shows the account-exists notice; any other
     * non-success or a null response shows the generic error. Unlike most calls here, onError does
     * not print the stack trace.
     */
    override fun openAccount(accountNumber: String, accountName: String, accountType: Int, alphanumeric: Boolean, personas: Int, notas: Int){
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            view.showProgress()
            dataManager.openAccount(accountNumber, accountName, accountType, alphanumeric, personas, notas)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Response<Account>>() {
                        override fun onCompleted() {
                            Log.d("Thread", "completed")
                        }

                        override fun onError(e: Throwable?) {
                            view.hideProgress()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                        override fun onNext(t: Response<Account>?) {
                            view.hideProgress()
                            if (t != null) {
                                // A successful response must carry a body, since body()!! throws
                                // otherwise.
                                if (t.isSuccessful) view.sendOrder4NewAccount(t.body()!!.id.toString())
                                else if (t.code() == 409)
                                appContext?.let { ViewCommonFunctions.showAlertDialogInformative(it, R.string.notice, R.string.account_exists) }
                                else appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                            }else appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }
                    })
        } else appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }
    }



    /**
     * The plus, quantities and prices strings match the comma-joined format produced by
     * filterNewPLUs, filterQuantities and filterPLUPrices. Success passes the returned account id
     * to view.onOrderSuccess; failures follow the 400-to-501 server-message rule.
     */
    override fun orderInAccount(accountId: Int, plus:String, quantities:String, prices:String, cambios:String){
        if (NetworkUtil.checkInternetConnection(appContext!!)){
            view.showProgress()

            dataManager.orderInAccount(accountId, plus, quantities, prices, cambios)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Response<Account>>() {
                        override fun onCompleted() {
                        }

                        override fun onError(e: Throwable?) {
                            view.hideProgress()
                            e?.printStackTrace()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                        override fun onNext(t: Response<Account>?) {
                            view.hideProgress()
                            if (t != null) {
                                if (t.isSuccessful) view.onOrderSuccess(t.body()!!.id.toString())
                                else {
                                    if ((t.code() in 400..501)) appContext?.let { ViewCommonFunctions.showAlertDialogInformative(it, it.getString(R.string.error), ViewCommonFunctions.getErrorMessage(t.errorBody()!!.string(), it)) }
                                    else appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                                }
                            }else appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }
                    })
        }else appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }
    }

    /**
     * Probes the server before ordering: only a true result goes on to ordenarCuenta with the same
     * arguments, while false, null or an error all call view.noConnectionError. Progress is hidden
     * before ordenarCuenta shows it again, so the two indicators do not overlap.
     */
    override fun checkServer(accountId:Int, plus: ArrayList<PLUv2>){
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            view.showProgress()
            dataManager.checkServer()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Boolean>() {
                        override fun onCompleted() {
                        }

                        override fun onError(e: Throwable?) {
                            view.hideProgress()
                            e?.printStackTrace()
                            view.noConnectionError()
                        }

                        override fun onNext(t: Boolean?) {
                            view.hideProgress()
                            if (t != null) {
                                if (t) ordenarCuenta(accountId, plus)
                                else view.noConnectionError()
                            }else view.noConnectionError()
                        }

                    })
        }
    }

    /**
     * Converts each PLU to a PluBody with toPluBody, keeping list order, and sends them as one
     * order; response handling matches orderInAccount. It can be called directly or through
     * checkServer.
     */
    override fun ordenarCuenta(accountId:Int, plus: ArrayList<PLUv2>){
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            view.showProgress()
            val list = ArrayList<PluBody>()
            for (plu in plus) {
                list.add(plu.toPluBody())
            }
            dataManager.ordenar(accountId, list)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Response<Account>>() {
                        override fun onCompleted() {}

                        override fun onError(e: Throwable?) {
                            view.hideProgress()
                            e?.printStackTrace()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                        override fun onNext(t: Response<Account>?) {
                            view.hideProgress()
                            if (t != null) {
                                if (t.isSuccessful) view.onOrderSuccess(t.body()!!.id.toString())
                                else {
                                    if ((t.code() in 400..501)) appContext?.let { ViewCommonFunctions.showAlertDialogInformative(it, it.getString(R.string.error), ViewCommonFunctions.getErrorMessage(t.errorBody()!!.string(), it)) }
                                    else appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                                }
                            }else appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }
                    })
        } else appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }
    }

    /**
     * Asks the server which price strategy applies to this terminal and stores it under
     * todays_price for filterPrices to read. A result of -1 is stored as "1", so filterPrices then
     * picks price1; any other number is stored as it is. The pos_number preference must be set, or
     * posNum!! throws.
     */
    override fun getPriceByEstrategy() {
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            view.showProgress()
            val posNum = connector.readString(R.string.pos_number)
            dataManager.getPriceByEstrategy(posNum!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Int>() {
                        override fun onCompleted() {
                            Log.d("ThreadPrices", " completed")
                        }

                        override fun onError(e: Throwable?) {
                            view.hideProgress()
                            e?.printStackTrace()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                        override fun onNext(t: Int?) {
                            view.hideProgress()
                            if (t != null)  if (t == -1) connector.writeString(R.string.todays_price,"1")
                                            else connector.writeString(R.string.todays_price, t.toString())
                            else appContext?.let { ViewCommonFunctions.showUnknowError(it) }

                        }

                    })
        }else appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }
    }

    /**
     * True when index 36 of the stored param_vector is '1'; a missing vector gives false because
     * ?.get yields null, which never equals '1'.
     */
    override fun checkForComboDescription(): Boolean {
        val vec = connector.readString(R.string.param_vector)
        return vec?.get(36) == '1'
    }

    /**
     * Sets todaysPrice from price1..price9 by the stored strategy: 1 picks price1 and n picks
     * price n, e.g. "3" gives priceList[2], which is price3. The value is written by
     * getPriceByEstrategy, so that call has to run first: a missing value throws at !!, a
     * non-number throws NumberFormatException, and a number outside 1..9 is out of the array's
     * bounds.
     */
    override fun filterPrices(plu: PLUv2) {
        val priceList = arrayOf<Double>(plu.price1, plu.price2, plu.price3, plu.price4, plu.price5, plu.price6, plu.price7, plu.price8, plu.price9)
        val todaysPrice = connector.readString(R.string.todays_price)
        val priceStrategy = Integer.parseInt(todaysPrice!!)
        if (priceStrategy == 1) {
            plu.todaysPrice = priceList[0]
        } else {
            val index = priceStrategy - 1
            plu.todaysPrice = priceList[index]

        }
    }

    /**
     * Combines the terminal setting at index 38 of pos_vector with the PLU flag at index 25 of
     * vec. PLU '1' with terminal '0' or '1' leaves the PLU unchanged and returns true; both '0'
     * resets todaysPrice to price1 and returns true; any other case, such as terminal '1' with PLU
     * '0' or a missing pos_vector, calls view.showPriceIsZero and returns false.
     */
    override fun validatePrice(plu: PLUv2): Boolean {
        //Validating if you can sell in 0 price
        var canBeSold = true
        val vector2 = plu.vec
        val vec3 = connector.readString(R.string.pos_vector)
        val premitirOrdenarEnCeroParam = vec3?.get(38)
        val permitirOrdenarEnCeroPLU = vector2!![25]
        if (premitirOrdenarEnCeroParam == '1' && permitirOrdenarEnCeroPLU == '1' || premitirOrdenarEnCeroParam == '0' && permitirOrdenarEnCeroPLU == '1') {
            //Do nothing
        } else if (premitirOrdenarEnCeroParam == '0' && permitirOrdenarEnCeroPLU == '0') {
            plu.todaysPrice = plu.price1

        } else {
            canBeSold = false
            view.showPriceIsZero()
            //Don't add
        }
        return canBeSold
    }

    /**
     * Picks a price without changing the PLU: index 31 of vec set to '1' returns price1; otherwise
     * price7 when non-zero, else 0.0. For example, flag '0' with price7 35.0 gives 35.0, and flag
     * '0' with price7 0.0 gives 0.0.
     */
    override fun priceSevenOrPriceMacro(plu: PLUv2): Double {
        val price7 = plu.vec!![31]
        return if ( price7 == '1' )
            plu.price1
        else if (plu.price7 != 0.0) {
            plu.price7
        }
        else 0.0
    }

    /**
     * Mutates and returns the same PLU: a non-zero price7 becomes todaysPrice, otherwise
     * todaysPrice is set to 0.0.
     */
    override fun verifyMacroDif(plu: PLUv2): PLUv2 {
        //Verifying special price for macro
        if (plu.price7 != 0.0) {
            plu.todaysPrice = plu.price7
            plu.longName += ""
        } else plu.todaysPrice = 0.0

        return plu
    }

    /**
     * Asks the server to print an account for this terminal and employee, both read from
     * preferences before the connectivity check, so both must be stored or the !! calls throw.
     * Success shows a short toast and passes the returned ptr as a string to view.onOrderSuccess;
     * any non-success shows the generic error.
     */
    override fun printAccount(accountId: String, nota:String){
        val posNum = connector.readString(R.string.pos_number)
        val empNum = connector.readString(R.string.employee_num)
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            view.showProgress()
            dataManager.imprimirCuenta(accountId, posNum!!, empNum!!, nota)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Response<Impresion>>() {
                        override fun onCompleted() {
                            Log.d("ThreadPrices", " completed")
                        }

                        override fun onError(e: Throwable?) {
                            view.hideProgress()
                            e?.printStackTrace()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                        override fun onNext(t: Response<Impresion>) {
                            view.hideProgress()
                            if (t.isSuccessful){
                                appContext?.let { Toast.makeText(it, "Imprimiendo..", Toast.LENGTH_SHORT).show() }
                                view.onOrderSuccess(t.body()!!.ptr.toString())
                            }
                            else appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                    })
        } else appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }
    }

    /**
     * Maps a function constant to one character of the stored employee vector: ASING_ACCOUNT_NAME
     * reads index 89 and PRINT_ACCOUNT index 52. PRINT_MORE_THAN_ONCE is inverted, true when index
     * 58 is anything but '1'. A missing vector or an unknown constant gives false.
     */
    override fun isFunctionAvailable(funtion: Int): Boolean{
        val vec = connector.readString(R.string.employee_vec) ?: return false
        return when (funtion){
            Constants.Functions.ASING_ACCOUNT_NAME -> vec[89] == '1'
            Constants.Functions.PRINT_ACCOUNT -> vec[52] == '1'
            Constants.Functions.PRINT_MORE_THAN_ONCE -> vec[58] != '1'
            else -> false
        }

    }

    /**
     * Reads index 5 of the employee vector; false when no vector is stored.
     */
    override fun isCancelPLUAvailable(): Boolean {
        val vec = connector.readString(R.string.employee_vec)
        return (vec != null &&  vec[5] == '1')
    }

    /**
     * Reads a stored Boolean flag; no network involved.
     */
    override fun hasPin(): Boolean {
        return connector.readBoolean(R.string.has_pin_employee)
    }

    /**
     * Fetches the account and prints it only when numImpresiones is 0, by calling printAccount
     * with nota "1"; a higher count or a missing body shows the notice that the account can be
     * printed only once. The two requests run one after another, each with its own progress cycle.
     */
    override fun checkForPrintTimes(accountId: Int) {
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            view.showProgress()
            dataManager.checkForTimesPrint(accountId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Response<Account>>() {
                        override fun onCompleted() {
                        }

                        override fun onError(e: Throwable?) {
                            view.hideProgress()
                            e?.printStackTrace()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                        override fun onNext(t: Response<Account>?) {
                            view.hideProgress()
                            if (t != null) {
                                if (t.isSuccessful) {
                                    val account = t.body()
                                    if (account != null && account.numImpresiones == 0) printAccount(accountId.toString(), "1")
                                    else appContext?.let { ViewCommonFunctions.showAlertDialogInformative(it, "Aviso", "Solo puede imprimir una sola vez.") }

                                } else {
                                    if ((t.code() in 400..501)) appContext?.let { ViewCommonFunctions.showAlertDialogInformative(it, it.getString(R.string.error), ViewCommonFunctions.getErrorMessage(t.errorBody()!!.string(), it)) }
                                    else appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                                }
                            }else appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                    })
        }
    }

    /**
     * Reads index 39 of vec under the same rules as the other flag helpers.
     */
    override fun isComboCubeta(plu: PLUv2): Boolean {
        return plu.vec!![39] == '1'
    }

    /**
     * Reads index 40 of vec, the position right after the one isComboCubeta reads.
     */
    override fun isComboCubetaPromo(plu: PLUv2): Boolean {
        return plu.vec!![40] == '1'
    }

    /**
     * Fetches the PLUs for the given ids and passes them to view.addGivedAwayPlu, then hides
     * progress and tells the view to clear its pending list through limpiarPlusRegalados, in that
     * order.
     */
    override fun triggerAddGiveAwayPlu(pluId: String, plus: ArrayList<String>) {
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            view.showProgress()
            dataManager.getPLUSByID(plus)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<List<PLUv2>>() {
                        override fun onCompleted() {
                        }

                        override fun onError(e: Throwable?) {
                            view.hideProgress()
                            e?.printStackTrace()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                        override fun onNext(t: List<PLUv2>) {
                            view.addGivedAwayPlu(t)
                            view.hideProgress()
                            view.limpiarPlusRegalados()
                        }
                    })
        } else appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }
    }

    /**
     * Reads the Boolean stored under the notas_url key; no network involved.
     */
    override fun checkForPrintAvailable(): Boolean {
        return connector.readBoolean(R.string.notas_url)
    }

    /**
     * Loads the PLUs of a category, passing importe through as given, and opens them with
     * view.openWaterfallMenu; a null list only hides progress.
     */
    override fun getPlusCategoria(categoria: String, importe: String){
        if (NetworkUtil.checkInternetConnection(appContext!!)){
            view.showProgress()
            dataManager.getPLUSCategoria(categoria, importe)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<List<PLUv2>>(){
                        override fun onCompleted() {
                            Log.d("thread", " completed")
                        }

                        override fun onError(e: Throwable?) {
                            view.hideProgress()
                            e?.printStackTrace()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                        override fun onNext(t: List<PLUv2>?) {
                            view.hideProgress()
                            if (t != null) view.openWaterfallMenu(t)
                        }

                    })
        } else appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }
    }

    /**
     * Loads cancellation reasons and passes them to view.selecccionarMotivoDeCancelacion together
     * with the unchanged position; a null list only hides progress.
     */
    override fun getMotivosDeCancelacion(position: Int) {
        if (NetworkUtil.checkInternetConnection(appContext!!)){
            view.showProgress()
            dataManager.getMotivosCancelacion()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<List<MotivoCancelacion>>(){
                        override fun onCompleted() {
                        }

                        override fun onError(e: Throwable?) {
                            view.hideProgress()
                            e?.printStackTrace()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                        override fun onNext(t: List<MotivoCancelacion>?) {
                            view.hideProgress()
                            if (t != null) {
                                view.selecccionarMotivoDeCancelacion(t, position)
                            }
                        }

                    })
        }else appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }
    }

    /**
     * Arms or clears the flag read by cancelPLUs; see that method for how one success consumes it.
     */
    override fun setOrderInProcess(isOrderInProcess: Boolean) {
        this.isOrderInProcess = isOrderInProcess
    }


    /**
     * Deletes an account; success produces no callback. Any non-success, whatever its code, shows
     * the server's parsed error message, unlike the other calls that limit that to codes 400 to
     * 501.
     */
    override fun deleteAccount(id: Int) {
        if (NetworkUtil.checkInternetConnection(appContext!!)){
            view.showProgress()
            dataManager.eliminarCuenta(id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Response<Account>>(){
                        override fun onCompleted() {
                        }

                        override fun onError(e: Throwable?) {
                            view.hideProgress()
                            e?.printStackTrace()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                        override fun onNext(t: Response<Account>?) {
                            view.hideProgress()
                            if (t != null && !t.isSuccessful) appContext?.let { ViewCommonFunctions.showAlertDialogInformative(it, it.getString(R.string.error), ViewCommonFunctions.getErrorMessage(t.errorBody()!!.string(), it)) }
                        }

                    })
        } else appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }
    }
}
