/*
 * Declares the contract between an order screen and its presenter as two nested interfaces with no
 * state of their own. View lists the screen's calls: progress, alerts, boards, results and the
 * PLUs to add to the order. Presenter lists the operations: boards, printing, ordering, accounts,
 * categories, PLU checks and cancellation. The View supplies the Context, and a PLU's list
 * position is passed around as an Int.
 */
package com.mx.renmera.sierrapdv.ui.bill

import android.content.Context
import com.mx.renmera.sierrapdv.data.model.Account
import com.mx.renmera.sierrapdv.data.model.BoardTestObjectv2
import com.mx.renmera.sierrapdv.data.model.CancelacionBody
import com.mx.renmera.sierrapdv.data.model.Cardex
import com.mx.renmera.sierrapdv.data.model.CategoryWrapper
import com.mx.renmera.sierrapdv.data.model.MotivoCancelacion
import com.mx.renmera.sierrapdv.data.model.PLUv2
import com.mx.renmera.sierrapdv.ui.bill.items.ItemsFragment
import java.util.ArrayList

/**
 * The contract between the activity implementation and the presenter
 * */
interface OrderTabletContract {

    /**
     * The view
     * */
    interface View {

        // region activity
        fun enabledLogOutOnError()

        // endregion

        // region loading

        fun showProgress()

        /**
         * Pairs with showProgress; neither interface forces the two calls to match up.
         */
        fun hideProgress()

        // endregion

        // region alerts

        fun showPriceIsZero()

        /**
         * The first and second board arrive through separate calls, in the same
         * List<BoardTestObjectv2> shape that getFirstGridDone and getSecondGridDone take.
         */
        fun showBoardTest(board: List<BoardTestObjectv2>)
        fun showSecondBoardTest(board: List<BoardTestObjectv2>)
        fun showRestriction()
        fun showChangeSuccess()
        fun showCardexes(cardexes: List<Cardex>)
        fun onPrintSuccess()
        fun onCancelPLU(position: Int)
        fun onOrderSuccess(id: String)
        fun onCancelSuccess()
        fun showAccInfo(acc: Account)
        fun addOpenPLU(plu: PLUv2)
        fun addPLUPorPeso(plu: PLUv2)
        fun addOpenMod(plu: PLUv2, cambio: String)
        fun addComboProducts(products: ArrayList<PLUv2>)
        fun sendOrder()
        /**
         * The presenter takes its Context from here, so the View must supply one.
         */
        fun getAppContext(): Context

        fun showAccInfoInNewAccount()

        /**
         * Returns the String directly, so the implementation must have the result ready when it
         * returns, not deliver it later through another call.
         */
        fun showCreateCategoryDialog():String

        /**
         * Like showCreateCategoryDialog, the result comes back as the return value.
         */
        fun showPLUporPesoDialog(plu: PLUv2):String

        /**
         * The position passed to getMotivosDeCancelacion comes back here with the reasons, so the
         * reason chosen can be matched to a row in the order.
         */
        fun selecccionarMotivoDeCancelacion(motivos: List<MotivoCancelacion>, position: Int)

        fun sendOrder4NewAccount(accountID: String)

        /**
         * Takes a single Double quantity for the whole product list, the same shape that
         * getPLUSforMacro and getPLUSforMacroPaquete take.
         */
        fun addMacroPaqueteProducts(products: ArrayList<PLUv2>, cantidades: Double)
        fun noConnectionError()

        fun addGivedAwayPlu(plus: List<PLUv2>)

        fun limpiarPlusRegalados()

        fun getFirstGridDone(board: List<BoardTestObjectv2>)

        fun getSecondGridDone(board: List<BoardTestObjectv2>)

        fun showNextBoardforMacroCombo(boards: List<String>)
        fun openWaterfallMenu(plus: List<PLUv2>)

        // endregion
    }

    /**
     * The presenter
     * */
    interface Presenter {

        // region board test
        fun getBoardTest(tablero: String?)
        /**
         * boardId is nullable here and in getSecondBoard, so implementations must accept null. The
         * two Items calls take a non-null id.
         */
        fun getNextBoard(boardId: String?)
        fun getNextBoardItems(boardId: String)
        /**
         * Unlike the other board calls, this one takes a nullable PLUv2 and returns a Boolean.
         */
        fun getNextBoardMacro(modificator: PLUv2?): Boolean
        fun getSecondBoard(boardId: String?)
        fun getSecondBoardItems(boardId: String)
        fun getCardexes(accountId: Int)
        // endregion

        // region printing
        fun printAccount(accountId: String, nota: String)
        /**
         * This check and isFunctionAvailable return their answer directly, while
         * checkForPrintTimes returns nothing.
         */
        fun checkForPrintAvailable(): Boolean
        fun checkForPrintTimes(accountId: Int)
        fun isFunctionAvailable(funtion:Int):Boolean
        // endregion

        // region make order
        fun orderInAccount(
                accountId: Int,
                plus: String,
                quantities: String,
                prices: String,
                cambios: String
        )

        /**
         * checkServer and ordenarCuenta both take an Int account id and an ArrayList<PLUv2>.
         */
        fun checkServer(accountId: Int, plus: ArrayList<PLUv2>)
        /**
         * Returns a String, the same type as the prices argument of orderInAccount.
         */
        fun filterPLUPrices(newPlus: List<PLUv2>): String
        fun getInitialBoard()
        fun isCombo(plu: PLUv2): Boolean
        fun getPriceByEstrategy()
        fun validatePrice(plu: PLUv2): Boolean
        fun ordenarCuenta(accountId: Int, plus: ArrayList<PLUv2>)
        fun isOpenPLU(plu: PLUv2): Boolean
        fun filterPrices(plu: PLUv2)
        /**
         * Returns a PLUv2, so a caller may get back a different PLUv2 from the one it passed in.
         */
        fun verifyMacroDif(plu: PLUv2): PLUv2
        /**
         * These three macro checks take a nullable PLUv2, so implementations must accept null.
         */
        fun isMacroPaquete(possibleMacro: PLUv2?): Boolean
        fun isMacroCombo(possibleMacro: PLUv2?): Boolean
        fun isMacroComboAutomatico(possibleAutoMacro: PLUv2?): Boolean
        fun triggerAddGiveAwayPlu(pluId: String, plus: ArrayList<String>)
        fun isMacroAndLongNameContainsPLUS(macro: PLUv2): Boolean
        /**
         * Both getPLUSforMacro methods expand one macro into an ArrayList<PLUv2> for a Double
         * quantity.
         */
        fun getPLUSforMacro(macro: PLUv2, quantities:Double): ArrayList<PLUv2>
        fun isMacroAndLongNameContainsBoard(macro: PLUv2?): Boolean
        fun getPLUSforMacroPaquete(macro: PLUv2, quantities: Double): ArrayList<PLUv2>
        fun getTablerosCombo(plu: PLUv2): List<String>
        fun isComboCubetaPromo(plu: PLUv2): Boolean
        fun isComboSegundoPlatillo(plu: PLUv2): Boolean
        fun isComboCubeta(plu: PLUv2): Boolean
        /**
         * Returns the price as a Double.
         */
        fun priceSevenOrPriceMacro(plu: PLUv2): Double
        fun isModificator(possibleModificator: PLUv2?): Boolean
        fun isOpenModificador(plu: PLUv2):Boolean
        // endregion

        // region account
        fun openAccount(accountNumber: String, accountName: String, accountType: Int,
                        alphanumeric: Boolean, personas: Int, notas: Int)

        /**
         * Account ids are Int here, in deleteAccount and in the ordering calls, but printAccount
         * takes a String.
         */
        fun asignNameToAccount(accountId: Int, name: String)
        fun deleteAccount(id: Int)
        fun hasPin(): Boolean

        // endregion

        // region categories
        fun getPlusCategoria(categoria: String, importe:String)
        // endregion

        // region create category
        fun getOpenModificatorDescrip(descripcion:String)
        /**
         * filterNewPLUs and filterQuantities turn a list into a String, matching the plus and
         * quantities arguments of orderInAccount. filterQuantitiesArray does the same from plain
         * Doubles.
         */
        fun filterNewPLUs(newPlus: List<PLUv2>): String
        fun filterQuantities(newPlus: List<PLUv2>): String
        fun filterQuantitiesArray(quantities: List<Double>): String
        fun isPluZeroAllowed(plu: PLUv2): Boolean
        fun getOpenPLUInfo(descripcion: String, precio: String, cantidad: String, plu: PLUv2)
        fun isPLUporPeso(plu: PLUv2): Boolean
        fun getPesoPLUporPeso(descripcion: String, plu: PLUv2)
        // endregion

        // region cancel plu dialogs
        fun setOrderInProcess(orderProcess: Boolean)
        /**
         * The position passed here is also the last argument of cancelPLU.
         */
        fun getMotivosDeCancelacion(position: Int)
        fun cancelPLU(cuentaId: Int, cardexId: Int, employee: String, motivoCan: Int, position: Int)
        /**
         * Takes a whole CancelacionBody for one account, while cancelPLU takes one cardex id,
         * employee, reason and position.
         */
        fun cancelPLUs(cuentaId: Int, cancelaciones: CancelacionBody)
        fun isCancelPLUAvailable(): Boolean
        // endregion

        // region board
        fun getBoard(): List<CategoryWrapper>
        /**
         * The listener is handed to the fragments that are built, one List<ItemsFragment> from the
         * given category wrappers.
         */
        fun filterProducts(categoryWrappers: List<CategoryWrapper>,
                           listener: ItemsFragment.OnProductSetListener): List<ItemsFragment>

        fun checkForComboDescription():Boolean

        // endregion

        fun filterDailyRestrictionPLU(specialPLU: PLUv2?): Boolean
    }
}
