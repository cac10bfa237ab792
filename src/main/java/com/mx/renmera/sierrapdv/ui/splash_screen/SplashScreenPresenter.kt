/*
 * Works out which initial board this terminal should open with and records terminal and employee
 * settings along the way. getTableroInicial picks the POS id from preferences or the configuration
 * file, fetches the terminal on an IO thread and handles the result on the main thread, storing
 * its vector and derived flags. When an employee number is configured, getUserInfo then fetches
 * that employee to set the manager flag before the board reaches the view through
 * setTableroInicial; network and server failures fall back to board "001". The property getters
 * read the same shared preferences and turn missing values into empty strings.
 */
package com.mx.renmera.sierrapdv.ui.splash_screen

import android.content.Context
import android.util.Log

import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.manager.DataManager
import com.mx.renmera.sierrapdv.data.model.BoardTestObjectv2
import com.mx.renmera.sierrapdv.data.model.Employee
import com.mx.renmera.sierrapdv.data.model.TerminalPos
import com.mx.renmera.sierrapdv.util.FileUtils
import com.mx.renmera.sierrapdv.util.NetworkUtil
import com.mx.renmera.sierrapdv.util.RealmUtils
import com.mx.renmera.sierrapdv.util.SharedPreferencesConnector
import com.mx.renmera.sierrapdv.util.ViewCommonFunctions

import retrofit2.HttpException
import retrofit2.Response

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SplashScreenPresenter(private val view: SplashScreenContract.View): SplashScreenContract.Presenter {
    /**
     * Built during construction from the view's context; the !! throws if the view returns a null
     * context at that point.
     */
    private val dataManager: DataManager = DataManager(appContext!!)
    private val realmUtils: RealmUtils
    val connector: SharedPreferencesConnector = SharedPreferencesConnector.getInstances(view.appContext!!)
    init {
        realmUtils = RealmUtils()
    }
    override fun getTableroInicial() {
        // Starts empty and is replaced only when the returned terminal matches the requested id;
        // the subscriber captures this local.
        var tableroInicial = ""
        if( NetworkUtil.checkInternetConnection(appContext!!)){
            val pos: String?
           if(connector.readBoolean(  R.string.selected_pos)){
               pos =connector.readString( R.string.pos_tab_two)
           }else{
               pos =connector.readString( R.string.pos_tab)
           }
           // An empty or missing value here skips the employee lookup later.
           val idEmployee = connector.readString(R.string.config_employee_number)
            // Falls back from the stored id to the "pos" attribute of the configuration file, then
            // to "04": stored "12" gives "12"; nothing stored and a file value of "07" gives "07";
            // neither gives "04".
            val posActual = if(pos.isNullOrEmpty()) {
                val value = FileUtils.readJSONAttr(FileUtils.CONFIGURATION_FILE, "pos")
                if(value.isNullOrEmpty()) "04" else FileUtils.readJSONAttr(FileUtils.CONFIGURATION_FILE, "pos")!!
            }else pos
                // Network work runs on the IO scheduler while callbacks are delivered on the main
                // thread, where preferences are written and dialogs are shown.
                dataManager.getTerminal(posActual).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<TerminalPos>() {
                        override fun onNext(t: TerminalPos) {
                            // A terminal whose id differs from the requested one still has its
                            // vector stored, but the board falls back to "001".
                            if (t.id == posActual) {
                                tableroInicial = t.tableroInicial
                                // Reading vec[79] throws for a vector shorter than 80 characters;
                                // the catch below then uses "001" while the vector already written
                                // stays stored.
                                try {
                                    connector.writeString( R.string.pos_vector,t.vec)
                                    // flags stored at fixed positions of the terminal vector
                                    if (t.vec[79] == '1'){
                                        connector.writeBoolean( R.string.allow_autoacc_type,true)
                                    } else {
                                        connector.writeBoolean( R.string.allow_autoacc_type,false)
                                    }

                                    if(t.vec[27] == '1'){
                                        connector.writeBoolean( R.string.alphanum,true)
                                    } else {
                                        connector.writeBoolean( R.string.alphanum,false)
                                    }
                                    // Only null counts as missing; an empty url still sets the
                                    // flag to true.
                                    if(t.url == null) {
                                        connector.writeBoolean(R.string.notas_url,false)
                                    }else{
                                        connector.writeBoolean( R.string.notas_url,true)
                                    }

                                    // Without a configured employee number the manager flag is
                                    // cleared and the board goes straight to the view; otherwise
                                    // getUserInfo sets the flag and passes the board on.
                                    if (idEmployee.isNullOrEmpty()) {
                                        connector.writeBoolean( R.string.is_manager,false)
                                        view.setTableroInicial(tableroInicial)
                                    } else {
                                        getUserInfo(idEmployee, tableroInicial )
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    if (idEmployee.isNullOrEmpty()) {
                                        connector.writeBoolean( R.string.is_manager,false)
                                        view.setTableroInicial("001")
                                    } else {
                                        getUserInfo(idEmployee, "001")
                                    }
                                }

                            } else {
                                connector.writeString( R.string.pos_vector,t.vec)
                                if (idEmployee.isNullOrEmpty()) {
                                    connector.writeBoolean( R.string.is_manager,false)
                                    view.setTableroInicial("001")
                                } else {
                                    getUserInfo(idEmployee, "001")
                                }
                            }
                        }

                        override fun onCompleted() {
                            Log.d("onCompleted", "completed")
                        }

                        // A failed terminal request shows a server-connection dialog, removes any
                        // stored vector and falls back to board "001".
                        override fun onError(e: Throwable?) {
                            e?.printStackTrace()
                            appContext?.let {
                                ViewCommonFunctions.showAlertDialogInformative(it, it.getString(
                                    R.string.error
                                ), "No hay conexión al servidor")
                            }
                            connector.deleteString( R.string.pos_vector)
                            view.setTableroInicial("001")
                        }
                    })

        } else {
            // With no connection neither the terminal nor the employee is fetched.
            appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }
            view.setTableroInicial("001")
        }
    }

    /**
     * The board argument is not used; this only advances the view.
     */
    override fun begingProcess(tablero: String) {
        view.continueFlow()
    }

    /**
     * Downloads the board's items, saves them through RealmUtils when the list is non-empty, and
     * moves to the next screen whether the download succeeds, fails or there is no connection; an
     * exception thrown before subscribing is only printed.
     */
    override fun getBoardItemsDB(boardId: String) {
        try {
            if ( NetworkUtil.checkInternetConnection(appContext!!)) {
                dataManager.getBoardTestv2(boardId).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<List<BoardTestObjectv2>>() {
                        override fun onCompleted() {
                        }

                        override fun onError(e: Throwable?) {
                            view.continueFlow()
                        }

                        override fun onNext(t: List<BoardTestObjectv2>?) {
                            if (t != null && t.isNotEmpty()) {
                                realmUtils.saveBoardAndroid2(t)
                            }
                            view.continueFlow()
                        }
                    })
            }else{
                view.continueFlow()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Delegates to the view, so it is null whenever the view's context is.
     */
    override val appContext: Context?
        get() = view.appContext

    /**
     * Employee lookup that decides the manager flag; each response outcome handled in onNext
     * passes the given board to the view, and only a non-404 failure shows a dialog.
     */
    override fun getUserInfo(id: String, tableroInicial: String) {
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            dataManager.getEmpleado(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Response<Employee>>() {
                    override fun onNext(t: Response<Employee>) {
                        if (t.isSuccessful && t.body() != null) {
                            // A null short name is stored as an empty string.
                            connector.writeString( R.string.config_name_employee_number,t.body()!!.shortName    ?: "" )
                            connector.writeBoolean( R.string.is_manager,isManager(t.body()!!.authorization) )
                            view.setTableroInicial(tableroInicial)
                        } else {
                            // A 404 is treated quietly: the flag is cleared and the board is still
                            // used, with no dialog.
                            if (t.code() == 404) {
                                connector.writeBoolean( R.string.is_manager,false)
                                view.setTableroInicial(tableroInicial)
                            } else {
                                connector.writeBoolean( R.string.is_manager,false)
                                appContext?.let {
                                    ViewCommonFunctions.showAlertDialogInformative(
                                        it, it.getString(
                                            R.string.error
                                        ),
                                        "Usuario inexistente"
                                    )
                                }
                                view.setTableroInicial(tableroInicial)
                            }
                        }
                    }

                    override fun onCompleted() {
                        Log.d("onCompleted", "completed")
                    }

                    // The cast succeeds only for an HttpException; any other throwable fails it
                    // and ends in the catch, which shows the same dialog and removes the stored
                    // vector.
                    override fun onError(e: Throwable?) {
                        e?.printStackTrace()
                        try {
                            if ((e as HttpException).code() == 404) {
                                view.setTableroInicial(tableroInicial)
                            } else {
                                appContext?.let {
                                    ViewCommonFunctions.showAlertDialogInformative(
                                        it, it.getString(
                                            R.string.error
                                        ),
                                        "Usuario inexistente o error en el servidor"
                                    )
                                }
                                connector.deleteString( R.string.pos_vector)
                            }
                        }catch (e:Exception){
                            appContext?.let {
                                ViewCommonFunctions.showAlertDialogInformative(
                                    it, it.getString(
                                        R.string.error
                                    ),
                                    "Usuario inexistente o error en el servidor"
                                )
                            }
                            connector.deleteString( R.string.pos_vector)
                        }
                        // Runs after either branch above, clearing the manager flag and passing
                        // board "001" to the view.
                        connector.writeBoolean( R.string.is_manager,false)
                        view.setTableroInicial("001")
                    }
                })
        } else {
            appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }
            view.setTableroInicial("001")
        }
    }

    /**
     * True only for an authorization of exactly "9"; null, empty or any other string gives false,
     * so "09" is not a manager.
     */
    private fun isManager(auth: String?) = if (auth.isNullOrEmpty()) false else auth == "9"

    /**
     * This getter and the four below read one preference each and return an empty string for a
     * missing or empty value, giving the crash-report keys a non-null string.
     */
    override val nameTag: String
        get() {
            val name = connector.readString( R.string.restaurant_name)
            return if (name.isNullOrEmpty()) "" else name
        }

    /**
     * Same POS selection as getTableroInicial, but without the configuration-file or "04"
     * fallbacks.
     */
    override val actualPos: String
        get() {
            val pos:String?
            if(connector.readBoolean( R.string.selected_pos)) {
                pos = connector.readString(R.string.pos_tab_two)
            }else{
                pos = connector.readString( R.string.pos_tab)
            }
            return if (pos.isNullOrEmpty()) "" else pos
        }

    override val lastEmploy: String
        get() {
            val employee = connector.readString( R.string.employee_num)
            return if (employee.isNullOrEmpty()) "" else employee
        }

    override val configEmploy: String
        get() {
            val employee = connector.readString( R.string.config_employee_number)
            return if (employee.isNullOrEmpty()) "" else employee
        }

    override val configHost: String
        get() {
            val host = connector.readString( R.string.ip_pdv_pure)
            return if (host.isNullOrEmpty()) "" else host
        }
}
