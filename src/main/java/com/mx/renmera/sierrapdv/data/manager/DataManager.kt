/*
 * Gives the rest of the app one entry point for calls to the point-of-sale server, each method
 * returning the rx.Observable that a Retrofit SierraAPI proxy produces for one endpoint. Every
 * method follows the same path: read the stored ip_pdv preference, ask ServiceGenerator for a
 * SierraAPI either with no address or with that IP, then forward its arguments to the matching
 * endpoint. Some methods also add the stored employee_num and pos_number preferences to the
 * request. The only shared state is the SharedPreferencesConnector, so values written there take
 * effect on the next call without rebuilding this object. Results wrapped in Response let callers
 * read the HTTP status; the others expose only the decoded body.
 */
package com.mx.renmera.sierrapdv.data.manager

import android.content.Context
import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.model.Account
import com.mx.renmera.sierrapdv.data.model.AutomaticAccountResponse
import com.mx.renmera.sierrapdv.data.model.BoardTestObjectv2
import com.mx.renmera.sierrapdv.data.model.CancelacionBody
import com.mx.renmera.sierrapdv.data.model.Cardex
import com.mx.renmera.sierrapdv.data.model.Employee
import com.mx.renmera.sierrapdv.data.model.Impresion
import com.mx.renmera.sierrapdv.data.model.MotivoCancelacion
import com.mx.renmera.sierrapdv.data.model.OrdenBody
import com.mx.renmera.sierrapdv.data.model.PLUv2
import com.mx.renmera.sierrapdv.data.model.ParametrosG
import com.mx.renmera.sierrapdv.data.model.PluBody
import com.mx.renmera.sierrapdv.data.model.PluSearchBody
import com.mx.renmera.sierrapdv.data.model.Reservacion
import com.mx.renmera.sierrapdv.data.model.TerminalPos
import com.mx.renmera.sierrapdv.data.model.TipoVenta
import com.mx.renmera.sierrapdv.data.remote.api.SierraAPI
import com.mx.renmera.sierrapdv.data.remote.client.ServiceGenerator
import com.mx.renmera.sierrapdv.util.SharedPreferencesConnector
import retrofit2.Response
import rx.Observable

/**
 * Each call goes to the server whose IP is stored under ip_pdv, or to the
 * default server when no IP has been configured.
 */
class DataManager(val context: Context) {

    /**
     * Preference store read by every method; it supplies the server IP and, for some calls, the
     * employee_num and pos_number values sent along with the request.
     */
    private val connector = SharedPreferencesConnector.getInstances(context)

    /**
     * Sends the employee id, terminal id and tablet IP to the login endpoint; the Response wrapper
     * lets the caller inspect the HTTP status and raw response, not only the decoded Employee.
     */
    fun login(employeeId: String, pos: String, ipTablet: String): Observable<Response<Employee>>{

        // The IP is read from preferences on every call rather than cached, and isNullOrEmpty
        // sends both an unset key and a stored empty value down the default branch.
        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            // Without an address argument, ServiceGenerator chooses the base URL; a SierraAPI is
            // requested on every call in both branches.
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.login(employeeId,pos,ipTablet)
        } else {
            // The !! relies on the check above: this branch runs only when the preference read
            // returned a non-empty value, which is then passed as the address for createService.
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.login(employeeId,pos,ipTablet)
        }

    }

    /**
     * Mirrors login with the same three arguments but calls the logout endpoint; the Retrofit
     * RxJava Observable is cold, so nothing is sent until the caller subscribes.
     */
    fun logout(employeeId: String, pos: String, ipTablet: String): Observable<Response<Employee>>{

        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.logout(employeeId,pos,ipTablet)
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.logout(employeeId,pos,ipTablet)
        }

    }

    /**
     * Fetches the terminal list with no arguments; because the body is not wrapped in Response,
     * the Retrofit RxJava adapter delivers a non-success HTTP status through onError.
     */
    fun getAllTerminales(): Observable<List<TerminalPos>>{

        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.getAllTerminales()
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.getAllTerminales()
        }

    }

    /**
     * Looks up a single terminal by the pos value passed in, not by the stored pos_number
     * preference.
     */
    fun getTerminal(pos: String): Observable<TerminalPos>{

        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.getTerminal(pos)
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.getTerminal(pos)
        }

    }

    /**
     * Wraps the PLU ids in a PluSearchBody before the server is chosen, so the same body is sent
     * whichever branch runs; an empty list is still wrapped and sent.
     */
    fun getPLUSByID(plus: List<String>): Observable<List<PLUv2>>{

        var pluSearch = PluSearchBody(plus)

        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.getPLUSByID(pluSearch)
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.getPLUSByID(pluSearch)
        }

    }

    /**
     * Passes category and amount through unchanged as strings, so any formatting of importe is
     * left to the caller and the server.
     */
    fun getPLUSCategoria(categoria: String, importe :String): Observable<List<PLUv2>>{

        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.getPLUsCategoria(categoria,importe)
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.getPLUsCategoria(categoria,importe)
        }

    }

    /**
     * Fetches the list of MotivoCancelacion entries; no arguments are sent beyond the choice of
     * server.
     */
    fun getMotivosCancelacion(): Observable<List<MotivoCancelacion>>{

        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.getMotivosCancelacion()
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.getMotivosCancelacion()
        }

    }

    /**
     * Forwards to the API's getAllTipoVenta method; the name here is plural while the API method
     * is singular.
     */
    fun getAllTiposVenta(): Observable<List<TipoVenta>>{

        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.getAllTipoVenta()
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.getAllTipoVenta()
        }

    }

    /**
     * Fetches one account by its id string; the Response wrapper keeps the HTTP status available
     * to the caller.
     */
    fun getAccount(accountId: String): Observable<Response<Account>> {

        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.getAccount(accountId)
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.getAccount(accountId)
        }

    }

    /**
     * Looks an account up by its number through the API's getAccountByCuenta method, separate from
     * the id lookup in getAccount.
     */
    fun getAccountByNumber(accountNumber: String): Observable<Response<Account>> {

        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.getAccountByCuenta(accountNumber)
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.getAccountByCuenta(accountNumber)
        }

    }

    /**
     * Takes no parameter and instead sends the stored employee_num, so the list follows whichever
     * employee number is in preferences at call time.
     */
    fun getAccountsByWaiter(): Observable<List<Account>> {

        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            // The !! throws NullPointerException right here, before any Observable exists, when
            // employee_num was never stored; the caller then gets a thrown exception rather than
            // an onError.
            return service.getAccountsByWaiter(connector.readString(R.string.employee_num)!!)
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.getAccountsByWaiter(connector.readString(R.string.employee_num)!!)
        }

    }

    /**
     * Fetches the list of ParametrosG with no arguments beyond the choice of server.
     */
    fun getGralParams(): Observable<List<ParametrosG>> {

        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.getGralParams()
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.getGralParams()
        }

    }

    /**
     * Opens an account by combining the caller's values with two stored preferences; the order in
     * which they reach the API differs from this method's parameter order.
     */
    fun openAccount(accountNumber: String, accountName:String,accountType:Int,alphanumeric: Boolean,personas:Int,notas: Int): Observable<Response<Account>> {

        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            // Order sent: account number, stored employee_num, personas, stored pos_number, notas,
            // name, type, alphanumeric flag. employee_num is asserted non-null and throws if
            // missing, while pos_number is passed as read with no assertion, so its absence does
            // not throw here.
            return service.openAccount(accountNumber, connector.readString(R.string.employee_num)!!, personas,connector.readString(R.string.pos_number),notas,accountName,accountType,alphanumeric)
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.openAccount(accountNumber, connector.readString(R.string.employee_num)!!, personas,connector.readString(R.string.pos_number),notas,accountName,accountType,alphanumeric)
        }

    }

    /**
     * Fetches the Cardex entries of one account by its integer id.
     */
    fun getCardexesByAccount(accountId:Int): Observable<List<Cardex>>{

        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.getCardexesByAccount(accountId)
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.getCardexesByAccount(accountId)
        }

    }

    /**
     * Sends an order as parallel strings for PLUs, quantities, prices and cambios, adding the
     * stored pos_number and employee_num; how those strings are delimited is left to the caller
     * and the server.
     */
    fun orderInAccount(accountId: Int,plus: String,quantities: String,prices: String,cambios: String): Observable<Response<Account>> {

        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            // Same preference handling as openAccount: employee_num is asserted non-null,
            // pos_number is passed as read.
            return service.orderInAccount(accountId,plus , connector.readString(R.string.pos_number),connector.readString(R.string.employee_num)!! ,quantities ,prices ,cambios)
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.orderInAccount(accountId,plus , connector.readString(R.string.pos_number),connector.readString(R.string.employee_num)!! ,quantities ,prices ,cambios)
        }

    }

    /**
     * Returns the server's Boolean reply; since the address is read per call, it probes whatever
     * ip_pdv holds at the moment of the call.
     */
    fun checkServer(): Observable<Boolean> {

        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.checkServer()
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.checkServer()
        }

    }

    /**
     * Sends the order as a structured OrdenBody instead of parallel strings as orderInAccount
     * does.
     */
    fun ordenar(accountId: Int,plus: ArrayList<PluBody>): Observable<Response<Account>> {

        // Both preferences are asserted non-null here, so a missing pos_number or employee_num
        // throws before any request is built. The account id travels twice: with accountId 42, the
        // body carries 42 and service.ordenar also receives 42 as its first argument.
        var ordenBody: OrdenBody = OrdenBody(accountId, connector.readString(R.string.pos_number)!!, connector.readString(R.string.employee_num)!!,plus) ;

        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.ordenar(accountId,ordenBody)
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.ordenar(accountId,ordenBody)
        }

    }

    /**
     * Sends the new status string unchanged; which values are accepted is decided by the server.
     */
    fun changeStatus(accountId: Int,status: String): Observable<Response<Account>> {

        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.changeStatus(accountId,status)
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.changeStatus(accountId,status)
        }

    }

    /**
     * The Response body is a single Int rather than a list of accounts for the given employee id.
     */
    fun getAllAccountsByEmployee(employeeId: String): Observable<Response<Int>> {

        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.getAllAccountsByEmployee(employeeId)
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.getAllAccountsByEmployee(employeeId)
        }

    }

    /**
     * Prints an account; the id arrives as a String and is converted to Int before the call.
     */
    fun imprimirCuenta(cuentaId:String,pos:String,empNumber:String,nota:String): Observable<Response<Impresion>>{

        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            // toInt converts "15" to 15 but throws NumberFormatException for input such as "12a",
            // synchronously and before any Observable is returned.
            return service.printAccount(cuentaId.toInt(),pos,empNumber,nota)
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.printAccount(cuentaId.toInt(),pos,empNumber,nota)
        }

    }

    /**
     * Cancels one Cardex line of an account, sending the employee and reason supplied by the
     * caller rather than values from preferences.
     */
    fun cancelPLU(cuentaId: Int,cardexId: Int,employee: String,motivoCan: String):Observable<Response<Cardex>>{

        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.cancelPLU(cuentaId,cardexId,employee,motivoCan)
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.cancelPLU(cuentaId,cardexId,employee,motivoCan)
        }

    }

    /**
     * Batch cancellation: the CancelacionBody is sent as given and the result is a plain ArrayList
     * of Cardex, so a non-success HTTP status comes through onError.
     */
    fun cancelPLUs(cuentaId: Int,cancelaciones: CancelacionBody):Observable<ArrayList<Cardex>>{

        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.cancelPLUs(cuentaId,cancelaciones)
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.cancelPLUs(cuentaId,cancelaciones)
        }

    }

    /**
     * Renames an account; the new name is forwarded unchanged and the updated Account comes back
     * in a Response wrapper.
     */
    fun changeAccountName(cuentaId:Int,name:String): Observable<Response<Account>>{

        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.changeAccountName(cuentaId,name)
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.changeAccountName(cuentaId,name)
        }

    }

    /**
     * Maps to the API's checkForPrintTimes method and returns the account in a Response wrapper.
     */
    fun checkForTimesPrint(cuentaId:Int): Observable<Response<Account>>{

        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.checkForPrintTimes(cuentaId)
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.checkForPrintTimes(cuentaId)
        }

    }

    /**
     * Returns a bare Int for the given pos; with no Response wrapper, a non-success status
     * surfaces as an Observable error.
     */
    fun getPriceByEstrategy(pos:String): Observable<Int>{
        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.getPriceByEstrategy(pos)
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.getPriceByEstrategy(pos)
        }
    }

    /**
     * Forwards the board id to the API's getNextBoardRest method.
     */
    fun getBoardTestv2(boardId: String): Observable<List<BoardTestObjectv2>>{
        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.getNextBoardRest(boardId)
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.getNextBoardRest(boardId)
        }
    }
    /**
     * Same shape as getBoardTestv2 but calls getSecondBoardRest, so the two differ only in the
     * endpoint used.
     */
    fun getSecondBoardTestv2(boardId: String): Observable<List<BoardTestObjectv2>>{
        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.getSecondBoardRest(boardId)
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.getSecondBoardRest(boardId)
        }
    }

    /**
     * Requests an automatic folio with no arguments; the result is AutomaticAccountResponse
     * itself, not a Response wrapper.
     */
    fun getAutomaticFolio(): Observable<AutomaticAccountResponse>{

        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.getAutomaticFolio()
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.getAutomaticFolio()
        }

    }

    /**
     * Fetches open accounts without the stored employee_num filter that getAccountsByWaiter sends.
     */
    fun getAllOpenAccounts(): Observable<List<Account>>{

        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.getAllOpenAccounts()
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.getAllOpenAccounts()
        }

    }

    /**
     * Looks up a Reservacion by string id; the Response wrapper keeps the HTTP status available.
     */
    fun checkForReservation(id: String): Observable<Response<Reservacion>>{
        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.checkForReservation(id)
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.checkForReservation(id)
        }
    }

    /**
     * Forwards the integer account id to the API's eliminarCuenta method and returns the account
     * in a Response wrapper.
     */
    fun eliminarCuenta(id: Int): Observable<Response<Account>>{
        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.eliminarCuenta(id)
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.eliminarCuenta(id)
        }
    }

    /**
     * Fetches an employee record by id, with the same Response wrapping as login and logout.
     */
    fun getEmpleado(id: String): Observable<Response<Employee>>{
        if(connector.readString(R.string.ip_pdv).isNullOrEmpty()) {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java)
            return service.getEmpleado(id)
        } else {
            var service: SierraAPI = ServiceGenerator.createService(SierraAPI::class.java,connector.readString(R.string.ip_pdv)!!)
            return service.getEmpleado(id)
        }
    }


}
