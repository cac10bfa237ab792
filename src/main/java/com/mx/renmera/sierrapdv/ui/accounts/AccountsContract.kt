/*
 * Declares the two sides of the accounts screen as nested interfaces. The View shows progress,
 * account lists and sale types, and opens accounts. The Presenter loads and sorts accounts, checks
 * limits, reservations and employee authorization, opens accounts and logs out. Both expose an
 * appContext. Several methods carry personas and notas counts toward account opening.
 */
package com.mx.renmera.sierrapdv.ui.accounts

import android.app.AlertDialog
import android.content.Context
import com.mx.renmera.sierrapdv.data.model.Account
import com.mx.renmera.sierrapdv.data.model.TipoVenta
import java.net.SocketException

interface AccountsContract {

    interface View{
        fun showProgress()
        fun hideProgress()

        fun showAccounts(accounts:List<Account>,openAccounts:Boolean,sortedByName:Boolean)
        fun initNumpad()

        fun openAccount(id:String)

        fun openNewAccount(id:String, auto: Boolean)

        fun openNewAccounts(id:String,newAccount:Boolean,type:Int,personas:Int,notas:Int)

        fun openAccounts(id:String)

        val appContext:Context

        fun triggerOpenAccount(id:String, auto: Boolean)

        fun enableLogOutBtnOnError()

        fun showTiposVenta(tiposVentas:List<TipoVenta>,accountId:String, personas:Int, notas:Int)
    }

    interface Presenter{
        fun getAccounts()
        fun accountExistent(accountNumber:String)
        fun needsMaxAccsValidation():Boolean

        fun isReservationActivated():Boolean

        fun isItAvailable(account:Account):Boolean

        @Throws(SocketException::class)
        fun logout(user:String)

        fun showAutomaticAcc():Boolean

        fun openAccount(cuentaId:String, accountType:Int, alphanumeric:Boolean, personas:Int, notas:Int)
        fun askForTypeAuto():Boolean

        fun checkForEmployeeAuth():String

        fun checkForMax(accountId:String, isAutomatic:Boolean)

        fun checkForReservation(accountId: String,  accountType:Int)

        fun checkForReservationInAccountType(accountId: String,  accountType:Int,personas:Int,notas:Int)

        val appContext:Context

        fun getOpenAccounts(alertDialog: AlertDialog.Builder)

        fun getAutomaticFolio(dialog: AlertDialog)

        /**
         * Defaults on an interface carry over to implementations, which cannot redeclare them;
         * getTiposVentas("12") therefore passes personas = 1 and notas = 1.
         */
        fun getTiposVentas(cuentaId: String,personas:Int = 1,notas:Int = 1)

        fun ordenarPorNombre(list:List<Account>,openAccounts:Boolean)

        fun preguntarPersonasYNotas():Boolean

        fun askTypesCheck():Boolean
    }
}
