/*
 * Handles employee login and logout, account status changes and account deletion for the main
 * screen. Each action calls a DataManager observable on the IO scheduler and delivers the result
 * on the Android main thread. Any outcome the user needs to see is shown as a dialog through
 * ViewCommonFunctions, using the view's context. Login and logout pick a POS number from stored
 * preferences, then from the configuration file, then from the default "04". Shared preferences
 * hold the state that passes between calls: login writes the employee name, number and POS number,
 * and logout and checkSomeonesLogged read the employee number back.
 */
package com.mx.renmera.sierrapdv.ui.main

import android.content.Context
import android.util.Log

import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.manager.DataManager
import com.mx.renmera.sierrapdv.data.model.Account
import com.mx.renmera.sierrapdv.data.model.Employee
import com.mx.renmera.sierrapdv.util.FileUtils
import com.mx.renmera.sierrapdv.util.NetworkUtil
import com.mx.renmera.sierrapdv.util.SharedPreferencesConnector
import com.mx.renmera.sierrapdv.util.ViewCommonFunctions

import java.net.Inet4Address
import java.net.NetworkInterface

import retrofit2.Response

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MainPresenter(val view: MainContract.View) : MainContract.Presenter {
    /**
     * This initializer dereferences the view's context with !!, so the view must already return a
     * non-null context when the presenter is constructed, or construction throws.
     */
    private val dataManager : DataManager = DataManager(getAppContext()!!)
    private val connector = SharedPreferencesConnector.getInstances(view.getAppContext()!!)

    override fun logout(){
        if(NetworkUtil.checkInternetConnection(getAppContext()!!)){
            // The selected_pos flag decides which stored tab value is used: when it is true the
            // value comes from pos_tab_two, otherwise from pos_tab.
            val pos = if(connector.readBoolean(R.string.selected_pos)){connector.readString(R.string.pos_tab_two)}else{
                connector.readString(R.string.pos_tab)
            }
            var posNum = when{
                // A null or empty tab value falls back to the "pos" attribute of the configuration
                // file, which is read twice. For example, if pos_tab is empty and the file has no
                // "pos" attribute, posNum becomes "04".
                pos.isNullOrEmpty() -> { if(FileUtils.readJSONAttr(FileUtils.CONFIGURATION_FILE, "pos").isNullOrEmpty()) "04" else FileUtils.readJSONAttr(FileUtils.CONFIGURATION_FILE, "pos")!! }
                else -> { pos }
            }
            dataManager.logout(connector.readString(R.string.employee_num).toString(), posNum, getIpv4HostAddress())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :Subscriber<Response<Employee>>(){
                    override fun onCompleted() {
                        Log.d("Logout",  " Completed")
                    }

                    override fun onError(e: Throwable?) {
                        e?.printStackTrace()
                        getAppContext()?.let { ViewCommonFunctions.showUnknowError(it) }
                    }

                    override fun onNext(t: Response<Employee>?) {
                        // A successful logout is only logged; the stored employee name and number
                        // are not cleared here.
                        if (t!!.isSuccessful){

                            Log.d("logout", "Success")

                        }else{

                            // The range is inclusive, so a 500 response also gets the informative
                            // dialog, built from the parsed error body. Codes above 500 and other
                            // unsuccessful codes get the generic error.
                            if (t.code() in 400..500 ){
                                getAppContext()?.let { ViewCommonFunctions.showAlertDialogInformative(
                                    it,  it.getString(R.string.error), ViewCommonFunctions.getErrorMessage(t.errorBody()!!.string(), it) ) }
                            }else{
                                getAppContext()?.let { ViewCommonFunctions.showUnknowError(it) }
                            }

                        }
                    }

                })
        }else {
            getAppContext()?. let { ViewCommonFunctions.showNoInternetDialog(it)}
        }

    }

    // First non-loopback IPv4 address found on any network interface, or "" if none
    private fun getIpv4HostAddress(): String {
        // The return inside let is non-local: it leaves the whole function at the first match, in
        // interface enumeration order. The list built by map is discarded, and a null interface
        // enumeration falls through to "".
        NetworkInterface.getNetworkInterfaces()?.toList()?.map { networkInterface ->
            networkInterface.inetAddresses?.toList()?.find {
                !it.isLoopbackAddress && it is Inet4Address
            }?.let { return it.hostAddress!! }
        }
        return ""
    }

    /**
     * Result callbacks use ?.let, so they skip their dialogs when this returns null. The public
     * entry points use !!, so they throw instead.
     */
    override fun getAppContext(): Context? {
        return view.getAppContext()
    }

    override fun login(employeeId: String) {
        if(NetworkUtil.checkInternetConnection(getAppContext()!!)){

            val pos = if(connector.readBoolean(R.string.selected_pos)){connector.readString(R.string.pos_tab_two)}else{
                connector.readString(R.string.pos_tab)
            }
            var posNum = when{
                pos.isNullOrEmpty() -> { if(FileUtils.readJSONAttr(FileUtils.CONFIGURATION_FILE, "pos").isNullOrEmpty()) "04" else FileUtils.readJSONAttr(FileUtils.CONFIGURATION_FILE, "pos")!!}
                else ->{ pos }
            }
            dataManager.login(employeeId, posNum, getIpv4HostAddress())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: Subscriber<Response<Employee>>(){
                    override fun onCompleted() {
                        Log.d("Login:", " completed")
                    }

                    override fun onError(e: Throwable?) {
                        e?.printStackTrace()
                        getAppContext()?.let { ViewCommonFunctions.showUnknowError(it)}
                    }

                    override fun onNext(t: Response<Employee>?) {
                        // A response is treated as a full success only when its code is successful
                        // and it has a body; a successful code with an empty body shows the
                        // generic error.
                        if (t!!.isSuccessful){
                            if (t.body() != null){
                                // A null longName or id leaves the value already stored under that
                                // key unchanged.
                                t.body()?.longName?.let { connector.writeString(R.string.employee_name, it) }
                                t.body()?.id?.let { connector.writeString(R.string.employee_num,
                                    it
                                ) }
                                try {

                                    // The POS number is chosen again here, from the preferences as
                                    // they are when the response arrives, and stored as pos_number
                                    // for later use.
                                    val pos = if(connector.readBoolean(R.string.selected_pos)){connector.readString(R.string.pos_tab_two)}else{
                                        connector.readString(R.string.pos_tab)
                                    }
                                    var posNum = when{
                                        pos.isNullOrEmpty() -> { if(FileUtils.readJSONAttr(FileUtils.CONFIGURATION_FILE, "pos").isNullOrEmpty()) "04" else FileUtils.readJSONAttr(FileUtils.CONFIGURATION_FILE, "pos")!!}
                                        else ->{ pos }
                                    }
                                    connector.writeString(R.string.pos_number, posNum )
                                }catch (e: Exception){
                                    // If choosing or storing the POS number throws, the employee
                                    // name and number have already been written.
                                    getAppContext()?.let { ViewCommonFunctions.showUnknowError(it)}
                                }

                            }else{
                                getAppContext()?.let { ViewCommonFunctions.showUnknowError(it)}
                            }

                        }else{
                            if (t.code() in 400..500 ){
                                getAppContext()?.let { ViewCommonFunctions.showAlertDialogInformative(
                                    it,  it.getString(R.string.error), ViewCommonFunctions.getErrorMessage(t.errorBody()!!.string(), it) ) }
                            }else{
                                getAppContext()?.let { ViewCommonFunctions.showUnknowError(it)}
                            }

                        }
                    }

                })

        }else {
            getAppContext()?. let { ViewCommonFunctions.showNoInternetDialog(it)}
        }
    }

    override fun checkSomeonesLogged() : Boolean {
        // Any stored, non-empty employee number counts as a logged-in employee.
        // Login is asynchronous, so true means a login request was started, not that it succeeded.
        return if (!connector.readString(R.string.employee_num).isNullOrEmpty()){
            // This repeats the full login flow with the stored number, so a successful response
            // rewrites the stored name, number and POS number.
            login(connector.readString(R.string.employee_num).toString())
            true
        }else{
            false
        }
    }

    /**
     * Unlike the other requests, this one is sent without checking connectivity first. onNext
     * ignores the response, so only errors that reach onError show a dialog; unsuccessful HTTP
     * codes show nothing.
     */
    override fun changeStatus(accountId: Int, status: String) {
        dataManager.changeStatus(accountId, status)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<Response<Account>>(){
                override fun onCompleted() {
                }

                override fun onError(e: Throwable?) {
                    e?.printStackTrace()
                    getAppContext()?.let { ViewCommonFunctions.showUnknowError(it)}
                }

                override fun onNext(t: Response<Account>?) {
                }

            })
    }

    /**
     * The request is sent only when connectivity is available; otherwise the no-internet dialog is
     * shown. As with changeStatus, a response that reaches onNext is not inspected.
     */
    override fun deleteAccount(id: Int) {
        if(NetworkUtil.checkInternetConnection(getAppContext()!!)){
            dataManager.eliminarCuenta(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Response<Account>>(){
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable?) {
                        e?.printStackTrace()
                        getAppContext()?.let { ViewCommonFunctions.showUnknowError(it)}
                    }

                    override fun onNext(t: Response<Account>?) {
                    }

                })
        }else {
            getAppContext()?.let { ViewCommonFunctions.showNoInternetDialog(it)}
        }
    }

}
