/*
 * Drives the accounts screen. Each network action checks connectivity through NetworkUtil,
 * subscribes to a DataManager observable on the IO scheduler, and handles the reply on the main
 * thread. The reply is passed to a view callback or shown as a dialog through ViewCommonFunctions.
 * Some flows chain together: accountExistent may go through checkForReservation before
 * view.openNewAccount, and checkForReservationInAccountType continues into openAccount, which
 * reports through view.openNewAccounts. Feature switches are single characters at fixed positions
 * of strings read from SharedPreferencesConnector. Every method shares the view, the DataManager
 * and the connector.
 */
package com.mx.renmera.sierrapdv.ui.accounts

import android.app.AlertDialog
import android.content.Context
import android.util.Log
import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.manager.DataManager
import com.mx.renmera.sierrapdv.data.model.Account
import com.mx.renmera.sierrapdv.data.model.AutomaticAccountResponse
import com.mx.renmera.sierrapdv.data.model.Employee
import com.mx.renmera.sierrapdv.data.model.Reservacion
import com.mx.renmera.sierrapdv.data.model.TipoVenta
import com.mx.renmera.sierrapdv.util.FileUtils
import com.mx.renmera.sierrapdv.util.NetworkUtil
import com.mx.renmera.sierrapdv.util.SharedPreferencesConnector
import com.mx.renmera.sierrapdv.util.ViewCommonFunctions
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import java.util.ArrayList
import retrofit2.Response
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The view is kept for the presenter's lifetime, and no subscription is ever unsubscribed. A reply
 * that arrives late is therefore still delivered to this same view object.
 */
class AccountsPresenter(val view: AccountsContract.View) : AccountsContract.Presenter {

    /**
     * appContext delegates to the view, so the view must already have a context when this
     * presenter is built; otherwise this throws.
     */
    private val dataManager: DataManager = DataManager(appContext)

    /**
     * All flag readers, the employee_auth check and the account-limit check read through this
     * connector, so those preferences must be stored before these methods run.
     */
    private val connector: SharedPreferencesConnector = SharedPreferencesConnector.getInstances(view.appContext)

    /**
     * Looks up an account by its number and takes one of three outcomes. A 404, or a body whose
     * estadoAbierto is 1, leads to opening a new account, after a reservation check when
     * isReservationActivated is true. A body whose estadoEnUso is 1 shows who opened the account.
     * Otherwise, the stored employee_auth decides between reopening the existing id and showing
     * that same opener dialog.
     */
    override fun accountExistent(accountNumber: String) {
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            dataManager.getAccountByNumber(accountNumber)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Response<Account>>() {
                        override fun onError(e: Throwable?) {
                            e?.printStackTrace()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                        override fun onNext(t: Response<Account>?) {
                            if (t != null) {
                                if (t.isSuccessful) {
                                    // estadoAbierto is tested before estadoEnUso, so a body with
                                    // both flags at 1 takes the new-account path. A successful
                                    // reply must carry a body, because every access to it is
                                    // force-unwrapped.
                                    if (t.body()!!.estadoAbierto != null && t.body()!!.estadoAbierto == 1) {
                                        if (isReservationActivated()) {
                                            // The reservation lookup runs first. Only its 404
                                            // reply reaches view.openNewAccount; a found
                                            // reservation shows a notice instead.
                                            checkForReservation(accountNumber, -1)
                                        } else {
                                            view.openNewAccount(accountNumber, false)
                                        }
                                    } else if (t.body()!!.estadoEnUso != null && t.body()!!.estadoEnUso == 1) {
                                        appContext?.let { ViewCommonFunctions.showAlertDialogInformative(it, "Cuenta Existente", "Cuenta abierta por el número ${t.body()!!.openerEmployeeNumber}") }
                                    } else if (connector.readString(R.string.employee_auth) == "1" ||
                                            connector.readString(R.string.employee_auth) == "5" ||
                                            connector.readString(R.string.employee_auth) == "9") {
                                        // Reached only when employee_auth equals "1", "5" or "9",
                                        // and here the server id, not the typed number, is passed
                                        // on. A null or any other stored value, for example "2",
                                        // falls to the opener dialog below.
                                        view.openAccounts(t.body()!!.id.toString())
                                    } else {
                                        appContext?.let { ViewCommonFunctions.showAlertDialogInformative(it, "Cuenta Existente", "Cuenta abierta por el número ${t.body()!!.openerEmployeeNumber}") }
                                    }
                                } else {
                                    // For non-2xx replies, a 404 is handled exactly like the
                                    // estadoAbierto case above, and every other status shows the
                                    // generic error.
                                    if (t.code() == 404) {
                                        if (isReservationActivated()) {
                                            checkForReservation(accountNumber, -1)
                                        } else {
                                            view.openNewAccount(accountNumber, false)
                                        }
                                    } else {
                                        appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                                    }
                                }
                            } else {
                                appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                            }
                        }

                        override fun onCompleted() {

                        }

                    })
        } else {
            appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }
        }
    }

    /**
     * Loads the waiter's accounts and passes false for both showAccounts flags. ordenarPorNombre
     * and getOpenAccounts pass true as the first flag instead.
     */
    override fun getAccounts() {
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            view.showProgress()
            dataManager.getAccountsByWaiter()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<List<Account>>() {
                        override fun onNext(t: List<Account>) {
                            view.hideProgress()
                            view.showAccounts(t, false, false)
                            // The numpad is initialised only after a successful load, and only
                            // once the list has been shown.
                            view.initNumpad()
                        }

                        override fun onCompleted() {
                            Log.d("getAccounts", "Completed")
                        }

                        override fun onError(e: Throwable?) {
                            view.hideProgress()
                            e?.printStackTrace()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                            // This failure path is the only place in the presenter that re-enables
                            // the logout button.
                            view.enableLogOutBtnOnError()
                        }
                    })
        } else {
            appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }
        }
    }

    /**
     * Fetches every sale type and forwards accountId, personas and notas unchanged to
     * view.showTiposVenta, together with the filtered list.
     */
    override fun getTiposVentas(accountId: String, personas: Int, notas: Int) {
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            dataManager.getAllTiposVenta()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<List<TipoVenta>>() {
                        override fun onNext(t: List<TipoVenta>?) {
                            val tipoVentas = ArrayList<TipoVenta>()
                            if (t != null) {
                                // Types without a descripcion are dropped, and a null list becomes
                                // an empty one, so the view is always called. For example, three
                                // types with one null descripcion give two entries.
                                for (venta in t) {
                                    if (venta.descripcion != null)
                                        tipoVentas.add(venta)
                                }
                            }
                            view.showTiposVenta(tipoVentas, accountId, personas, notas)
                        }

                        override fun onCompleted() {
                            Log.d("getAccounts", "Completed")
                        }

                        override fun onError(e: Throwable?) {
                            e?.printStackTrace()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }
                    })
        } else {
            appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }
        }
    }

    /**
     * The flag is on only when the character at index 12 of pos_vector is '1'. A missing vector
     * returns false, but a stored string shorter than 13 characters throws
     * StringIndexOutOfBoundsException.
     */
    override fun askTypesCheck(): Boolean {
        val vector: String? = connector.readString(R.string.pos_vector)
        if (vector != null)
            return vector[12] == '1'
        else
            return false
    }

    /**
     * Uses the same pattern on employee_vec at index 3: '1' enables the prompt, while any other
     * character or a missing vector disables it.
     */
    override fun preguntarPersonasYNotas(): Boolean {
        val vector = connector.readString(R.string.employee_vec)
        if (vector != null)
            return vector[3] == '1'
        else
            return false
    }


    /**
     * Applies the opposite gate to accountExistent: the account opens only when neither
     * estadoEnUso nor estadoAbierto is 1, and either flag at 1 shows the in-use notice. Any
     * non-2xx status, not just 404, is reported as not found.
     */
    fun checkAccount(accountId: String) {
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            dataManager.getAccount(accountId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Response<Account>>() {
                        override fun onError(e: Throwable?) {
                            e?.printStackTrace()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                        override fun onNext(t: Response<Account>?) {
                            if (t != null) {
                                if (t.isSuccessful) {
                                    if ((t.body()!!.estadoEnUso != null && t.body()!!.estadoEnUso == 1) ||
                                            (t.body()!!.estadoAbierto != null && t.body()!!.estadoAbierto == 1)) {
                                        appContext?.let { ViewCommonFunctions.showAlertDialogInformative(it, "CUENTA ABIERTA", "Cuenta en uso") }
                                    } else {
                                        view.openAccount(accountId)
                                    }
                                } else {
                                    appContext?.let { ViewCommonFunctions.showAlertDialogInformative(it, "AVISO", "Cuenta no encontrada") }

                                }
                            } else {
                                appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                            }
                        }

                        override fun onCompleted() {

                        }

                    })
        } else {
            appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }
        }
    }

    /**
     * Creates the account on the server with an empty name and the chosen sale type as
     * accountType. On success, the id from the response body, not accountId, goes to
     * view.openNewAccounts along with tipoVenta, personas and notas.
     */
    override fun openAccount(accountId: String, tipoVenta: Int, alfanum: Boolean, personas: Int, notas: Int) {
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            view.showProgress()
            dataManager.openAccount(accountId, accountName = "", accountType = tipoVenta, alphanumeric = alfanum, personas = personas, notas = notas)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Response<Account>>() {
                        override fun onNext(t: Response<Account>?) {
                            // Progress is hidden before any branching, so every reply clears it,
                            // including a null one.
                            view.hideProgress()
                            if (t != null)
                                if (t.isSuccessful) {
                                    view.openNewAccounts(t.body()!!.id.toString(), false, tipoVenta, personas = personas, notas = notas)
                                } else {
                                    // A 409 gets its own notice built from string resources, and
                                    // every other failure status shows the generic error.
                                    if (t.code() == 409) {
                                        appContext?.let { ViewCommonFunctions.showAlertDialogInformative(it, R.string.notice, R.string.account_exists) }
                                    } else
                                        appContext?.let { ViewCommonFunctions.showUnknowError(it)
                                        }
                                }
                            else
                                appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                        override fun onError(e: Throwable?) {
                            view.hideProgress()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                        override fun onCompleted() {
                        }
                    })
        } else {
            appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }
        }
    }

    /**
     * Picks the POS number to send: pos_tab_two when selected_pos is true, otherwise pos_tab. If
     * that value is null or empty, it falls back to the pos attribute of the configuration file.
     * If that is also empty, it uses the literal "04".
     */
    @Throws(SocketException::class)
    override fun logout(employeeId: String) {
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            var posNum : String?
            posNum = if(connector.readBoolean(R.string.selected_pos)) connector.readString(R.string.pos_tab_two) else connector.readString(R.string.pos_tab)
            if(posNum.isNullOrEmpty()){
                posNum = if(FileUtils.readJSONAttr(FileUtils.CONFIGURATION_FILE,"pos").isNullOrEmpty()) "04"
                else FileUtils.readJSONAttr(FileUtils.CONFIGURATION_FILE,"pos")!!
            }
            // Sends the host's first non-loopback IPv4 address, or an empty string when there is
            // none.
            dataManager.logout(employeeId,posNum,getIpv4HostAddress())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Response<Employee>>() {
                        override fun onNext(t: Response<Employee>) {
                            view.hideProgress()
                            // A successful reply only hides progress. Statuses from 400 to 500
                            // inclusive show the message that ViewCommonFunctions.getErrorMessage
                            // extracts from the error body; for example, 500 shows the server text
                            // while 503 shows the generic error.
                            if (!t.isSuccessful) {
                                if (t.code() in 400..500) {
                                    appContext?.let { ViewCommonFunctions.showAlertDialogInformative(it, it.getString(R.string.error), ViewCommonFunctions.getErrorMessage(t.errorBody()!!.string(),it)) }
                                } else {
                                    appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                                }
                            }
                        }

                        override fun onError(e: Throwable?) {
                            view.hideProgress()
                            e?.printStackTrace()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                        override fun onCompleted() {

                        }

                    })
        } else {
            appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }
        }
    }

    /**
     * Open accounts are ordered by date and all others by accountNum, each ascending by the key's
     * natural order, with null keys first. Both lists pass true as the first showAccounts flag,
     * and only the accountNum order passes true as the third.
     */
    override fun ordenarPorNombre(accounts: List<Account>, openAccounts: Boolean) {
        if (openAccounts) {
            val list = accounts.sortedBy { it.date }
            view.showAccounts(list, true, false)
        } else {
            val list = accounts.sortedBy { it.accountNum }
            view.showAccounts(list, true, true)
        }
    }

    /**
     * An account is available only when estadoEnUso is exactly 0; a null value and a value of 1
     * both count as unavailable.
     */
    override fun isItAvailable(account: Account): Boolean {
        return account.estadoEnUso != null && account.estadoEnUso == 0
    }

    /**
     * Walks every network interface and stops at the first address that is IPv4 and not loopback.
     * The return inside let is a non-local return from this function, because map and let are
     * inline, so later interfaces are never examined. A null interface list or no match yields an
     * empty string.
     */
    @Throws(SocketException::class)
    private fun getIpv4HostAddress(): String {
        NetworkInterface.getNetworkInterfaces()?.toList()?.map { networkInterface ->
            networkInterface.inetAddresses?.toList()?.find {
                !it.isLoopbackAddress && it is Inet4Address
            }?.let { return it.hostAddress!! }
        }
        return ""
    }

    /**
     * This value is read from the view on every access, so it always reflects the context the view
     * reports at that moment.
     */
    override val appContext: Context
        get() = view.appContext

    /**
     * The dialog is hidden before the connectivity check, so it stays hidden even when only the
     * no-internet dialog appears. A true status opens a new account with the returned folio,
     * passing true as the second argument; a false status only hides progress.
     */
    override fun getAutomaticFolio(dialog: AlertDialog) {
        dialog.hide()
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            view.showProgress()
            dataManager.getAutomaticFolio()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<AutomaticAccountResponse>() {
                        override fun onError(e: Throwable?) {
                            view.hideProgress()
                            e?.printStackTrace()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                        override fun onNext(t: AutomaticAccountResponse?) {
                            if (t != null) {
                                if (t.status) {
                                    view.hideProgress()
                                    view.openNewAccount(t.folio.toString(), true)
                                } else {
                                    view.hideProgress()
                                }
                            }
                        }

                        override fun onCompleted() {

                        }

                    })
        } else {
            appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }
        }
    }

    /**
     * Reads index 1 of employee_vec. This reader requires the vector to be stored, because a
     * missing value throws a NullPointerException on the force-unwrap.
     */
    override fun showAutomaticAcc(): Boolean {
        val vector = connector.readString(R.string.employee_vec)
        return vector!![1] == '1'
    }

    /**
     * Fetches the number of accounts held by the stored employee_num and compares it with
     * employee_max_accs. A limit of "0" always allows opening. The employee_num preference must be
     * present, because it is force-unwrapped.
     */
    override fun checkForMax(accountId: String, isAutomatic: Boolean) {
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            view.showProgress()
            val empNum = connector.readString(R.string.employee_num)
            dataManager.getAllAccountsByEmployee(empNum!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Response<Int>>() {
                        override fun onError(e: Throwable?) {
                            view.hideProgress()
                            e?.printStackTrace()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                        override fun onNext(t: Response<Int>) {
                            if (t.isSuccessful) {
                                view.hideProgress()
                                val maxAccs = connector.readString(R.string.employee_max_accs)
                                if (maxAccs == "0") {
                                    view.triggerOpenAccount(accountId, isAutomatic)
                                } else {
                                    // The count must be strictly below the limit. For example, a
                                    // limit of "3" allows opening with 2 accounts and refuses with
                                    // 3. A null or non-numeric limit makes this line throw.
                                    if (t.body()!! < maxAccs!!.toInt()) {
                                        view.triggerOpenAccount(accountId, isAutomatic)
                                    } else {
                                        appContext?.let { ViewCommonFunctions.showAlertDialogInformative(it, "Aviso", "Has alcanzado el límite de cuentas abiertas.") }
                                    }
                                }
                            } else {
                                view.hideProgress()
                                appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                            }
                        }

                        override fun onCompleted() {

                        }

                    })
        } else {
            appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }
        }
    }

    /**
     * Returns true for any stored numeric value other than zero, such as "5", and false for "0" or
     * a missing value. A non-numeric value makes toInt throw NumberFormatException.
     */
    override fun needsMaxAccsValidation(): Boolean {
        val maxAccs = connector.readString(R.string.employee_max_accs)
        if (maxAccs != null) {
            return (maxAccs.toInt() != 0)
        }
        return false
    }

    override fun askForTypeAuto(): Boolean {
        return connector.readBoolean(R.string.allow_autoacc_type)
    }

    /**
     * Returns the raw character at index 50 of employee_vec as a one-character string, or "0" when
     * the vector is missing, so callers compare strings rather than booleans.
     */
    override fun checkForEmployeeAuth(): String {
        val authVec = connector.readString(R.string.employee_vec)
        if (authVec != null)
            return authVec[50].toString()
        else
            return "0"
    }

    /**
     * Shows every open account with the first showAccounts flag set to true. Unlike getAccounts,
     * it neither initialises the numpad nor re-enables logout when the request fails.
     */
    override fun getOpenAccounts(alertDialog: AlertDialog.Builder) {
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            view.showProgress()
            dataManager.getAllOpenAccounts()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<List<Account>>() {
                        override fun onNext(t: List<Account>) {
                            view.hideProgress()
                            view.showAccounts(t, true, false)
                        }

                        override fun onCompleted() {
                            Log.d("getAccounts", "Completed")
                        }

                        override fun onError(e: Throwable?) {
                            view.hideProgress()
                            e?.printStackTrace()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }
                    })
        } else {
            appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }
        }
    }


    /**
     * Runs the same reservation lookup as checkForReservation, but a 404 continues into
     * openAccount with alphanumeric false, carrying type, personas and notas through. A found
     * reservation stops the flow with a notice.
     */
    override fun checkForReservationInAccountType(accountId: String, type: Int, personas: Int, notas: Int) {
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            view.showProgress()
            dataManager.checkForReservation(accountId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Response<Reservacion>>() {
                        override fun onError(e: Throwable?) {
                            view.hideProgress()
                            e?.printStackTrace()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                        // Any 2xx reply is treated as a reservation existing. Only a 404 lets the
                        // account open, and other statuses show the generic error.
                        override fun onNext(t: Response<Reservacion>?) {
                            view.hideProgress()
                            if (t != null) {
                                if (t.isSuccessful) {
                                    appContext?.let { ViewCommonFunctions.showAlertDialogInformative(it, "Aviso", "La cuenta esta reservada") }
                                } else {
                                    if (t.code() == 404) {
                                        openAccount(accountId, type, false, personas, notas)
                                    } else {
                                        appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                                    }
                                }
                            } else {
                                appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                            }
                        }

                        override fun onCompleted() {

                        }
                    })
        }
    }

    /**
     * Called from accountExistent. On a 404 it calls view.openNewAccount with false, which is the
     * same outcome accountExistent takes directly when reservations are off.
     */
    override fun checkForReservation(accountId: String, type: Int) {
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            view.showProgress()
            dataManager.checkForReservation(accountId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Response<Reservacion>>() {
                        override fun onError(e: Throwable?) {
                            view.hideProgress()
                            e?.printStackTrace()
                            appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                        }

                        override fun onNext(t: Response<Reservacion>?) {
                            view.hideProgress()
                            if (t != null) {
                                if (t.isSuccessful) {
                                    appContext?.let { ViewCommonFunctions.showAlertDialogInformative(it, "Aviso", "La cuenta esta reservada") }
                                } else {
                                    if (t.code() == 404) {
                                        view.openNewAccount(accountId, false)
                                    } else {
                                        appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                                    }
                                }
                            } else {
                                appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                            }
                        }

                        override fun onCompleted() {

                        }
                    })
        }
    }

    /**
     * Reads index 106 of param_vector, which must be stored and at least 107 characters long,
     * because the read is force-unwrapped and indexed directly.
     */
    override fun isReservationActivated(): Boolean {
        val vector = connector.readString(R.string.param_vector)!!
        return vector[106] == '1'
    }


}
