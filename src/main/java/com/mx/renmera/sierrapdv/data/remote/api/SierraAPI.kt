/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, which
 * ServiceGenerator.createService can turn into a working implementation. Each method returns an rx
 * Observable whose request runs when it is subscribed, and bodies are converted by the Gson
 * converter set up there. Braced path slots are filled from @Path arguments, @FormUrlEncoded
 * methods send their @Field arguments as a form body, and @Body methods send one object as JSON.
 * Methods typed Response<T> give callers the HTTP status and error body, while the others report
 * any non-2xx reply through onError.
 */
package com.mx.renmera.sierrapdv.data.remote.api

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
import com.mx.renmera.sierrapdv.data.model.PluSearchBody
import com.mx.renmera.sierrapdv.data.model.Reservacion
import com.mx.renmera.sierrapdv.data.model.TerminalPos
import com.mx.renmera.sierrapdv.data.model.TipoVenta

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

import rx.Observable

interface SierraAPI {

    @GET("parametrosGenerales")
    fun getGralParams() : Observable<List<ParametrosG>>

    /**
     * The body must be a bare JSON true or false to become a Boolean; a timeout or refused
     * connection arrives through onError, not as false.
     */
    @GET("parametrosGenerales/serverState")
    fun checkServer() : Observable<Boolean>

    @GET("cuenta/allOpenAccounts")
    fun getAllOpenAccounts() : Observable<List<Account>>

    @GET("cuenta/{employeeId}")
    fun getAccountsByWaiter(@Path("employeeId") employeeId: String) : Observable<List<Account>>

    /**
     * Response lets callers check the status code; body() is null on any non-2xx reply, and the
     * payload is then in errorBody().
     */
    @GET("cuenta/byID/{accountId}")
    fun getAccount(@Path("accountId") accountId: String) : Observable<Response<Account>>

    @GET("cuenta/byNumCuenta/{accountNumber}")
    fun getAccountByCuenta(@Path("accountNumber") accountNumber: String) : Observable<Response<Account>>

    @GET("cuenta/cuentaAutomatica")
    fun getAutomaticFolio() : Observable<AutomaticAccountResponse>

    @GET("reservacion/{id}")
    fun checkForReservation(@Path("id") idCuenta : String) : Observable<Response<Reservacion>>

    /**
     * Every value is one form string, so the caller does any encoding of plus, cantidades, precios
     * and cambios; a null pos is left out of the form rather than sent empty.
     */
    @FormUrlEncoded
    @POST("cuenta/{accountId}/ordenar")
    fun orderInAccount(@Path("accountId") accountId: Int,
                       @Field("plus")plus: String,
                       @Field("pos")pos: String?,
                       @Field("emp_ord")empOrder: String,
                       @Field("cantidades")quantities: String,
                       @Field("precios")prices: String,
                       @Field("cambios")changes: String) : Observable<Response<Account>>

    @FormUrlEncoded
    @PUT("cuenta/{cuenta_id}")
    fun changeAccountName(@Path("cuenta_id") idCuenta: Int,
                          @Field("name") nombre: String) : Observable<Response<Account>>

    /**
     * Sends OrdenBody as JSON; because the Gson instance serializes nulls, null properties go out
     * as explicit nulls.
     */
    @POST("cuenta/{accountId}/ordenarCuenta")
    fun ordenar(@Path("accountId") accountId: Int, @Body orden: OrdenBody ) : Observable<Response<Account>>

    @GET("cardex/{accountId}")
    fun getCardexesByAccount(@Path("accountId") accountId: Int) : Observable<List<Cardex>>

    /**
     * Unlike cancelPLU, the result is not wrapped in Response, so a non-2xx reply ends the stream
     * in onError.
     */
    @PUT("cardex/cancelaciones/{idCuenta}")
    fun cancelPLUs(@Path("idCuenta") idCuenta: Int, @Body cancelaciones: CancelacionBody) : Observable<ArrayList<Cardex>>

    @FormUrlEncoded
    @PUT("cardex/{idCuenta}")
    fun cancelPLU(@Path("idCuenta") idCuenta: Int,
                  @Field("idCardex") idCardex: Int,
                  @Field("emp_can") emplCan: String,
                  @Field("mot_can") motivoCan: String) : Observable<Response<Cardex>>

    @GET("motivoCancelacion")
    fun getMotivosCancelacion(): Observable<List<MotivoCancelacion>>

    @GET("empleado/byId/{id}")
    fun getEmpleado(@Path("id") idEmpleado: String): Observable<Response<Employee>>

    @GET("cuenta/checkPrintTimes/{cuenta_id}")
    fun checkForPrintTimes(@Path("cuenta_id") idCuenta: Int) : Observable<Response<Account>>

    @FormUrlEncoded
    @POST("cuenta/{accountId}/cambiarStatus")
    fun changeStatus(@Path("accountId") accountId: Int,
                      @Field("status")status: String
                    ) : Observable<Response<Account>>

    /**
     * An HTTP error reply can be read through code() and errorBody(), which keeps it apart from
     * transport failures; those go to onError.
     */
    @FormUrlEncoded
    @POST("empleado/login")
    fun login(@Field("num_empleado")employeeId: String,
              @Field("pos")pos: String,
              @Field("ipTablet")ipTablet: String
              ) : Observable<Response<Employee>>

    @FormUrlEncoded
    @POST("empleado/logout")
    fun logout(@Field("num_empleado")employeeId: String,
               @Field("pos")pos: String,
               @Field("ipTablet")ipTablet: String
    ) : Observable<Response<Employee>>

    /**
     * Null num_personas, pos and num_notas are dropped from the form, and alphanumeric is sent as
     * the text true or false.
     */
    @FormUrlEncoded
    @POST("cuenta/abrir")
    fun openAccount(@Field("num_cuenta")accountNumber: String,
                    @Field("num_empleado")employeeNumber: String,
                    @Field("num_personas")numPeople: Int?,
                    @Field("pos")pos: String?,
                    @Field("num_notas") numNotes: Int?,
                    @Field("nombre_cuenta") accountName: String,
                    @Field("tipo_cuenta") accountType: Int,
                    @Field("alphanumeric") alphanumeric: Boolean): Observable<Response<Account>>

    @GET("cuenta/getCountAllCuentasEmpleado/{meseroId}")
    fun getAllAccountsByEmployee(@Path("meseroId") meseroId: String): Observable<Response<Int>>

    @GET("terminal/{posID}")
    fun getTerminal(@Path("posID") pos: String): Observable<TerminalPos>

    @GET("tableros/android/{tableroId}")
    fun getNextBoardRest(@Path("tableroId") boardId: String): Observable<List<BoardTestObjectv2>>

    @GET("tableros/secondBoard/{tableroId}")
    fun getSecondBoardRest(@Path("tableroId") boardId: String): Observable<List<BoardTestObjectv2>>

    @GET("terminal")
    fun getAllTerminales() : Observable<List<TerminalPos>>

    @GET("tipoVenta/getAll")
    fun getAllTipoVenta() : Observable<List<TipoVenta>>

    /**
     * Each argument fills one path segment and is URL-encoded, so a slash in importe is escaped
     * rather than adding a segment.
     */
    @GET("plu/categorias/{categoria}/{importe}")
    fun getPLUsCategoria(@Path("categoria") categoria: String, @Path("importe") importe: String): Observable<List<PLUv2>>

    /**
     * Gson needs a bare JSON integer in the body to produce the Int.
     */
    @GET("plu/{pos}")
    fun getPriceByEstrategy(@Path(value = "pos") pos: String) : Observable<Int>

    @POST("plu/byID")
    fun getPLUSByID(@Body busqueda: PluSearchBody): Observable<List<PLUv2>>

    /**
     * This POST has no body: pos, emp_imp and nota are appended as query parameters, and idCuenta
     * fills the num_cuenta slot.
     */
    @POST("cuenta/imprimirCuenta/{num_cuenta}")
    fun printAccount(@Path("num_cuenta") idCuenta: Int, @Query("pos")pos: String, @Query("emp_imp")empNumber: String,
                     @Query("nota")nota: String): Observable<Response<Impresion>>

    @DELETE("cuenta/cerrarCuenta/{cuenta_id}")
    fun eliminarCuenta(@Path("cuenta_id") idCuenta: Int): Observable<Response<Account>>
}
