/*
 * Runs the login screen. It picks which point-of-sale number to send, calls the data layer's login
 * and logout requests on an IO thread, and passes their results to the view on the Android main
 * thread. State is shared through the SharedPreferencesConnector: saveSettings writes the server
 * address and POS entries, login reads them and stores employee fields from the response, and
 * checkPassword compares against the PIN that login stored. Login, the login response handler and
 * logout pick the POS with the same fallback chain. A failed login sends a logout request.
 */
package com.mx.renmera.sierrapdv.ui.login

import android.content.Context
import android.util.Log

import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.manager.DataManager
import com.mx.renmera.sierrapdv.data.model.Employee
import com.mx.renmera.sierrapdv.data.model.ParametrosG
import com.mx.renmera.sierrapdv.util.FileUtils
import com.mx.renmera.sierrapdv.util.NetworkUtil
import com.mx.renmera.sierrapdv.util.SharedPreferencesConnector
import com.mx.renmera.sierrapdv.util.ViewCommonFunctions

import java.net.Inet4Address
import java.net.NetworkInterface

import retrofit2.Response

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.exceptions.OnErrorFailedException
import rx.schedulers.Schedulers

/**
 * Both fields are built when the presenter is constructed, so view.appContext must already be
 * non-null at that point, or the !! throws a NullPointerException.
 */
class LoginPresenter (private val view: LoginContract.View): LoginContract.Presenter {


    private val dataManager: DataManager = DataManager(getAppContext()!!)
    private val connector: SharedPreferencesConnector = SharedPreferencesConnector.getInstances(view.appContext!!)

    /**
     * Without connectivity it only shows the no-internet dialog: no request is made and nothing is
     * written.
     */
    override fun login(employeeId: String) {

        if (NetworkUtil.checkInternetConnection(getAppContext()!!)) {
            // POS fallback chain: the secondary tab when selected_pos is true, otherwise the
            // primary tab. If that is null or empty, the configuration file's "pos" attribute is
            // used, and if that is also empty, "04". For example, with selected_pos false, an
            // empty pos_tab and no "pos" attribute, the request uses "04".
            var posStr: String? = ""

            if(connector.readBoolean(R.string.selected_pos))
                posStr = connector.readString(R.string.pos_tab_two)
            else posStr = connector.readString(R.string.pos_tab)

            // The typed id is stored before the request, so the logout that follows a failure can
            // read employee_num.
            connector.writeString(R.string.employee_num, employeeId)

            if(posStr.isNullOrEmpty()){
                if (!FileUtils.readJSONAttr(FileUtils.CONFIGURATION_FILE, "pos").isNullOrEmpty()){
                    posStr = FileUtils.readJSONAttr(FileUtils.CONFIGURATION_FILE, "pos")!!
                }else   posStr = "04"
            }

            view.showProgress()

            try {
                // This try only catches exceptions thrown while building or subscribing to the
                // request; asynchronous failures arrive in onError instead.
                dataManager.login(employeeId, posStr!!, getIpv4HostAddress())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object: Subscriber<Response<Employee>>() {
                            override fun onCompleted() {
                                Log.d("Login", " Completed")
                            }
                            override fun onError(e: Throwable?) {
                                try {
                                    if(e is OnErrorFailedException){
                                        e.printStackTrace()
                                    }else{
                                        e?.printStackTrace()
                                    }
                                }catch (exc: Exception){
                                    exc.printStackTrace()
                                }finally {
                                    // Because it is in finally, the cleanup runs even if printing
                                    // the stack trace throws: send a logout, hide the progress
                                    // indicator, show a generic error, then report the failed
                                    // login.
                                    logout()
                                    view.hideProgress()
                                    e?.printStackTrace()
                                    getAppContext()?.let { ViewCommonFunctions.showUnknowError(it) }
                                    view.onLoginNOTSuccessful()
                                }
                            }
                            // With a Response wrapper, HTTP error statuses arrive here rather than
                            // in onError, so both the success and the server-error branches are
                            // handled below.
                            override fun onNext(t: Response<Employee>?) {
                                view.hideProgress()
                                if(t!!.isSuccessful()) {
                                    if (t.body() != null) {
                                        t.body()?.longName?.let { connector.writeString(R.string.employee_name, it) }
                                        // When the server returns an id, it replaces the value
                                        // written before the request.
                                        t.body()?.id?.let {   connector.writeString(R.string.employee_num, it) }
                                        connector.writeString(R.string.employee_vec, t.body()?.employeeVec!!)

                                        // maxAccs is stored as text, and "0" is written when the
                                        // server omits it.
                                        if (t.body()?.maxAccs != null) {
                                            if (t.body()?.maxAccs!! > 0) {
                                                connector.writeString(R.string.employee_max_accs, t.body()?.maxAccs!!.toString())
                                            } else {
                                                connector.writeString(R.string.employee_max_accs, t.body()?.maxAccs!!.toString())
                                            }
                                        } else {
                                            connector.writeString(R.string.employee_max_accs, "0")
                                        }

                                        connector.writeString(R.string.employee_auth, t.body()?.authorization!!)
                                        // The POS is resolved again with the same fallback chain
                                        // and saved as pos_number. If this throws, only a generic
                                        // error is shown and the PIN step still runs.
                                        try {
                                            var posNumberStr: String? = ""
                                            posNumberStr = if (connector.readBoolean(R.string.selected_pos)) {
                                                connector.readString(R.string.pos_tab_two)
                                            } else {
                                                connector.readString(R.string.pos_tab)
                                            }
                                            if (posNumberStr.isNullOrEmpty()) {
                                                if (!FileUtils.readJSONAttr(FileUtils.CONFIGURATION_FILE, "pos").isNullOrEmpty()) {
                                                    posNumberStr = FileUtils.readJSONAttr(FileUtils.CONFIGURATION_FILE,"pos")
                                                } else  posNumberStr = "04"
                                            }

                                            connector.writeString(R.string.pos_number, posNumberStr!!)

                                        }catch (exc: Exception){
                                            getAppContext()?.let { ViewCommonFunctions.showUnknowError(it) }
                                        }

                                        // If the PIN is null, empty or the literal text "null",
                                        // the password step is skipped and login completes.
                                        // Otherwise the trimmed PIN is saved for checkPassword and
                                        // the view is sent to the password screen.
                                        if (t.body()?.pin.isNullOrEmpty() || t.body()?.pin.equals("null")) {
                                            connector.writeBoolean(R.string.has_pin_employee, false)
                                            view.onLoginSuccessful()
                                        } else {
                                            connector.writeString(R.string.password_employee, t.body()?.pin!!.trim())
                                            view.showPasswordPath()
                                        }

                                    }else {
                                        getAppContext()?.let { ViewCommonFunctions.showUnknowError(it) }
                                        view.onLoginNOTSuccessful()
                                    }


                                }else{

                                    // The range is inclusive: 404 or 500 shows the message parsed
                                    // from the error body in an informative dialog, while 503
                                    // shows the generic error.
                                    if (t.code() in 400..500) {
                                        getAppContext()?.let {
                                            ViewCommonFunctions.showAlertDialogInformative(it, it.getString(R.string.error), ViewCommonFunctions.getErrorMessage(t.errorBody()!!.string(),it))
                                        }
                                    } else
                                        getAppContext()?.let { ViewCommonFunctions.showUnknowError(it) }
                                    view.onLoginNOTSuccessful()
                                }

                            }
                        }) }catch (exceptionServer: Exception){
                    onLoginFailed()
                    exceptionServer.printStackTrace()
                }
        }else
            getAppContext()?.let { ViewCommonFunctions.showNoInternetDialog(it) }
    }

    /**
     * Logs the stored employee out on the server, using the same POS fallback chain as login. It
     * is also called from the login failure paths.
     */
    override fun logout() {
        if(NetworkUtil.checkInternetConnection(getAppContext()!!)) {
            var posStr: String? = ""
            if(connector.readBoolean(R.string.selected_pos))
                posStr = connector.readString(R.string.pos_tab_two)
            else posStr = connector.readString(R.string.pos_tab)

            if(posStr.isNullOrEmpty()){
                if (!FileUtils.readJSONAttr(FileUtils.CONFIGURATION_FILE, "pos").isNullOrEmpty()){
                    posStr= FileUtils.readJSONAttr(FileUtils.CONFIGURATION_FILE,"pos")!!
                }else   posStr = "04"
            }

            // If employee_num is not stored, toString on the null value sends the text "null".
            dataManager.logout(connector.readString(R.string.employee_num).toString(),posStr!!, getIpv4HostAddress())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Response<Employee>>() {
                    override fun onCompleted() {
                        Log.d("Logout", " Completed")
                    }

                    override fun onError(e: Throwable?) {
                        e?.printStackTrace()
                        getAppContext()?.let { ViewCommonFunctions.showUnknowError(it) }
                    }

                    // A successful logout is only logged; the view gets no callback, so callers
                    // continue without waiting for it.
                    override fun onNext(t: Response<Employee>?) {
                        if(t!!.isSuccessful()) Log.d("logout", "Success")
                        else {
                            if (t.code() in 400..500) {
                                getAppContext()?.let { ViewCommonFunctions.showAlertDialogInformative(it, it.getString(R.string.error), ViewCommonFunctions.getErrorMessage(t.errorBody()!!.string(),it)) }
                            } else getAppContext()?.let { ViewCommonFunctions.showUnknowError(it) }
                        }
                    }
                })
        }else
            getAppContext()?.let { ViewCommonFunctions.showNoInternetDialog(it) }
    }

    /**
     * Returns null when no pos_vector is stored; otherwise returns whether the character at index
     * 71 is '1'.
     */
    override fun isTabletAutorizada(): Boolean? {
        return if(connector.readString(R.string.pos_vector).isNullOrEmpty()) null else connector.readString(R.string.pos_vector)!![71] == '1'
    }

    /**
     * Fetches the general parameters and uses the first element: its vector is stored as
     * param_vector, and its version is checked.
     */
    override fun getGeneralParams() {

        if(NetworkUtil.checkInternetConnection(getAppContext()!!)) {
            try {
            dataManager.getGralParams()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<List<ParametrosG>>() {
                    override fun onCompleted() {
                        Log.d("GralParams", " Completed")
                    }

                    override fun onError(e: Throwable?) {
                        e?.printStackTrace()
                        getAppContext()?.let { ViewCommonFunctions.showUnknowError(it) }
                    }

                    override fun onNext(t: List<ParametrosG>?) {
                        if(t != null){
                            connector.writeString(R.string.param_vector, t[0].vector!!)
                            // softversion is split on dots and the fourth part is compared as an
                            // integer. For example, "1.0.0.10500" gives 10500, which is below
                            // 10573, so view.incorrectVersion() is called.
                            if (t[0].softversion!!.split('.')[3].toInt() < 10573) view.incorrectVersion()
                        }
                    }
                }) } catch (e: Exception) {
                e.printStackTrace()
                getAppContext()?.let { ViewCommonFunctions.showUnknowError(it) }
            }



        }else
            getAppContext()?.let { ViewCommonFunctions.showNoInternetDialog(it) }

    }

    /**
     * Walks the network interfaces in enumeration order and returns the host address of the first
     * non-loopback IPv4 address. The return inside the inline map lambda exits the whole function.
     * If no such address exists, an empty string is sent.
     */
    private fun getIpv4HostAddress(): String {
        NetworkInterface.getNetworkInterfaces()?.toList()?.map { networkInterface ->
            networkInterface.inetAddresses?.toList()?.find {
                 !it.isLoopbackAddress && it is Inet4Address
            }?.let { return it.hostAddress }
        }
        return ""
    }

    override fun getAppContext(): Context?  = view.appContext

    /**
     * Compares the entered pin exactly against the trimmed PIN saved by login. has_pin_employee is
     * set either way, so a wrong entry clears the flag before the view reports it.
     */
    fun checkPassword(pin: String){
        if (pin == connector.readString(R.string.password_employee)) {
            connector.writeBoolean(R.string.has_pin_employee, true)
            view.onLoginSuccessful()
        } else {
            connector.writeBoolean(R.string.has_pin_employee, false)
            view.onPasswordWrong()
        }
    }

    /**
     * Same cleanup as the onError path, used when starting the login request throws synchronously.
     */
    private fun onLoginFailed(){
        logout()
        view.hideProgress()
        getAppContext()?.let { ViewCommonFunctions.showUnknowError(it) }
        view.onLoginNOTSuccessful()
    }

    /**
     * Stores the settings form, then restarts the app so the new values take effect.
     */
    override fun saveSettings(ip: String, pos: String, secondPos: String, posTag: String, secondPosTag: String, selectedPos: Boolean, passwordSelection: Boolean,  password: String, employNumber: String, restaurant: String) {
        val ip_save = "http://" + ip.trim() + "/api/"
        connector.writeString(R.string.ip_pdv_pure, ip)
        connector.writeString(R.string.ip_pdv, ip_save)
        connector.writeString(R.string.pos_tab, pos)
        // The optional fields (secondary POS, both tags, password, restaurant) are written only
        // when non-empty, so an empty entry keeps the previously stored value. The primary POS,
        // both flags and the employee number are always overwritten.
        if(secondPos.length>0)
            connector.writeString(R.string.pos_tab_two, secondPos)
        if(posTag.length>0)
            connector.writeString(R.string.pos_tab_tag, posTag)
        if(secondPosTag.length>0)
            connector.writeString(R.string.pos_tab_two_tag, secondPosTag)
        connector.writeBoolean(R.string.selected_pos, selectedPos)
        connector.writeBoolean(R.string.password_selection, passwordSelection)
        if(password.length>0)
            connector.writeString(R.string.configuration_pass, password)
        connector.writeString(R.string.config_employee_number, employNumber)
        if(restaurant.length > 0)
            connector.writeString(R.string.restaurant_name, restaurant)

        view.restartApp()
    }

    override fun getIP(): String? {
        return connector.readString(R.string.ip_pdv_pure)
    }

    override fun getPos(): String? {
        return connector.readString(R.string.pos_tab)
    }

    override fun getSecondaryPos(): String? {
        return connector.readString(R.string.pos_tab_two)
    }

    override fun getPrincipalPosTag(): String? {
        return connector.readString(R.string.pos_tab_tag)
    }

    override fun getSecondaryPosTag(): String? {
        return connector.readString(R.string.pos_tab_two_tag)
    }

    /**
     * This flag decides whether login and logout use the secondary POS tab.
     */
    override fun getSelectedPos(): Boolean {
        return connector.readBoolean(R.string.selected_pos)
    }

    override fun setSelectedPos(selection: Boolean) {
        connector.writeBoolean(R.string.selected_pos, selection)
    }

    override fun getPassDecision(): Boolean {
        return connector.readBoolean(R.string.password_selection)
    }

    override fun getPassword(): String? {
        return connector.readString(R.string.configuration_pass)
    }

    /**
     * Removes the stored configuration password, so getPassword returns whatever the connector
     * gives for a missing key.
     */
    override fun deletePasswordConfig() {
        connector.deleteString(R.string.configuration_pass)
    }

    override fun getEmployNumber(): String? {
        return connector.readString(R.string.config_employee_number)
    }

    /**
     * Returns an empty string instead of null when no name is stored.
     */
    override fun getEmployName(): String {
        return connector.readString(R.string.config_name_employee_number) ?: ""
    }

    override fun getRestaurantName(): String {
        return connector.readString(R.string.restaurant_name) ?: ""
    }

    /**
     * True only when a non-empty configured employee number is stored.
     */
    override fun isEmploySet(): Boolean{
        return  ! connector.readString(R.string.config_employee_number).isNullOrEmpty()
    }

    /**
     * Returns true when employee_vec is missing or empty; otherwise returns whether its character
     * at index 6 is '1'.
     */
    override fun isTarjetaNecesaria(): Boolean {//Verificar si se necesita tarjeta para acceso
        return (connector.readString(R.string.employee_vec).isNullOrEmpty() || connector.readString(R.string.employee_vec)!![6] == '1')
    }

    /**
     * Same rule as isTarjetaNecesaria, but it reads the character at index 85 of employee_vec.
     */
    override fun isHuellaNecesaria(): Boolean {//Verificar si se necesita huella
        return (connector.readString(R.string.employee_vec).isNullOrEmpty() || connector.readString(R.string.employee_vec)!![85] == '1')
    }

    override fun isManager(): Boolean {
        return connector.readBoolean(R.string.is_manager)
    }

}
