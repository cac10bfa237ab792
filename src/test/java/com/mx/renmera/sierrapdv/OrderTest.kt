/*
 * Drives the waiter's order screen end to end on Robolectric through AppDriver, then checks both
 * what the screen shows and what the stub server has stored. setUp resets the server and builds a
 * fresh driver for each test. Most tests then call open, which logs in, taps an account card and
 * waits until the shown lines match the server's cardex for that account. Screen state is read
 * through lines, total, text and row, and server state through server and serverLines, which parse
 * JSON from GET requests. send and back end a flow by following the app to Login or back to the
 * accounts list.
 */
package com.mx.renmera.sierrapdv

import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.mx.renmera.sierrapdv.support.AppDriver
import com.mx.renmera.sierrapdv.ui.accounts.AccountsFragment
import com.mx.renmera.sierrapdv.ui.login.LoginActivity
import com.mx.renmera.sierrapdv.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Order screen, reached as a waiter: launch → login → account → order. */
@RunWith(RobolectricTestRunner::class)
class OrderTest {

    /**
     * Rebuilt for every test in setUp, so no driver state carries from one test to the next.
     */
    private lateinit var app: AppDriver

    @Before
    fun setUp() {
        // The server is reset before the driver is built, so accounts, lines and print counts
        // changed by an earlier test start again from the seed.
        AppDriver.resetServer()
        app = AppDriver()
    }

    @After
    fun tearDown() = AppDriver.settleLast()

    // ---- open and build the order -------------------------------------------------

    @Test
    fun openAccountShowsItsLinesTotalHeaderAndBoard() {
        open("000012")
        // Modifier lines keep their three-space indent, because lines() returns the shown text as
        // is.
        assertEquals(listOf("TACOS AL PASTOR X2.0", "   SIN CEBOLLA X1.0", "REFRESCO X1.0"), lines())
        assertEquals("$70.00", total())
        assertEquals("000012", text("acc_num"))
        assertTrue(screen().containsAll(listOf("TACO", "BEBIDAS", "MENU DEL DIA")))
    }

    /** Once the account's header has come, Send can be pressed again (the request's progress is hidden). */
    @Test
    fun accountHeaderRequestGivesSendBack() {
        open("000012")
        val order = app.activity.supportFragmentManager.findFragmentByTag("ORDER_FRAGMENT")!!
        // The private presenter field is read by reflection. getAccInfo(Int) is then invoked with
        // 1 to fire the header request again, and the test passes once orderAccept is clickable
        // again.
        val presenter = order.javaClass.getDeclaredField("presenter").apply { isAccessible = true }.get(order)
        presenter.javaClass.getMethod("getAccInfo", Int::class.java).invoke(presenter, 1)
        app.waitUntil { app.view("orderAccept", app.current.window.decorView).isClickable }
    }

    /** The board is laid out within its width: board 001's buttons six to a row, each inside the grid. */
    @Test
    fun boardButtonsLieInsideTheBoardSixToARow() {
        open("000012")
        val grid = app.view("boardGrid", app.current.window.decorView) as android.view.ViewGroup
        val buttons = (0 until grid.childCount).map { grid.getChildAt(it) }
        // Board 001 has 21 buttons. The first six share one top, button 1 starts right of button
        // 0, and button 6 lies below button 0, which makes six a row.
        assertEquals(21, buttons.size)
        assertTrue("${buttons.map { it.left to it.right }} in ${grid.width}", buttons.all { it.width > 0 && it.right <= grid.width })
        assertEquals(buttons.take(6).map { buttons[0].top }, buttons.take(6).map { it.top })
        assertTrue(buttons[1].left >= buttons[0].right && buttons[6].top >= buttons[0].bottom)
    }

    @Test
    fun tappingAButtonAddsTheProductAtTodaysPrice() {
        open("000012")
        app.tapText("TACO")
        // One tap adds one line at quantity 1: 70 + 25 gives $95.00.
        app.waitUntil { lines().size == 4 }
        assertEquals("TACOS AL PASTOR X1.0", lines()[3])
        assertEquals("$95.00", total())
    }

    @Test
    fun quantityTypedBeforeAProductAppliesToThatProductOnly() {
        open("000012")
        // The typed 3 applies to the next product only, so the second tap adds quantity 1: 70 +
        // 3×25 + 25 = 170.
        app.tap("keyPadThree")
        app.tapText("TACO")
        app.tapText("TACO")
        app.waitUntil { lines().size == 5 }
        assertEquals(listOf("TACOS AL PASTOR X3.0", "TACOS AL PASTOR X1.0"), lines().drop(3))
        assertEquals("$170.00", total())
    }

    @Test
    fun modifierWordPrefixesTheIngredientAndOpenModifierAsksItsText() {
        open("000012")
        app.tapText("SIN")
        app.tapText("CEBOLLA")
        app.waitUntil { lines().size == 4 }
        assertEquals("   SIN CEBOLLA X1.0", lines()[3])
        app.tapText("MOD ABIERTO")
        (app.view("mod_descriptor") as EditText).setText("SIN SAL")
        // -1 is the dialog's positive button, as in DialogInterface.BUTTON_POSITIVE.
        app.dialogButton(-1)
        send()
        // Account id 1 holds 000012. drop(3) skips its three stored lines, so only the modifier
        // and the open modifier's typed text remain.
        assertEquals(listOf("   SIN CEBOLLA", "SIN SAL"), serverLines(1).drop(3).map { it.str("nombre_largo") })
    }

    @Test
    fun onAnAccountWithSeveralNotesEachProductAsksItsNote() {
        // Account 000013 is opened by employee 1002 with PIN 1234. It has two notes, so each
        // product asks which note it belongs to.
        open("000013", "1002", "1234")
        app.tapText("TACO")
        app.waitUntil { app.dialogTexts() == listOf("1", "2") }
        app.tapText("2")
        app.waitUntil { lines().size == 3 }
        assertTrue(rowTexts(2).containsAll(listOf("TACOS AL PASTOR X1.0", "Nota 2")))
        send()
        // The account starts with two lines, so index 2 is the line just sent, and its not field
        // carries the chosen note.
        val sent = serverLines(2)[2]
        assertEquals("TACOS AL PASTOR" to "2", sent.str("nombre_largo") to sent.str("not"))
    }

    @Test
    fun plainProductRulesZeroPriceAndDaysNotSold() {
        open("000012")
        app.tapText("SALSA")
        app.waitUntil { screen().contains(app.context.getString(R.string.priceIsZero)) }
        app.tapText("MENU DEL DIA")
        app.waitUntil { screen().contains(app.context.getString(R.string.not_today_plu)) }
        // Neither refused product added a line, so the count stays at the three stored ones. SALSA
        // CASA is a separate product with a price.
        assertEquals(3, lines().size)
        app.tapText("SALSA CASA")
        app.waitUntil { lines().size == 4 }
        assertEquals("SALSA DE LA CASA X1.0", lines()[3])
    }

    @Test
    fun accountBeingChargedRefusesAddingAndASecondPrint() {
        // Account 000015 (server id 4) is in charging, so the dialog shows as soon as it opens and
        // again on each product tap.
        open("000015")
        val charging = "La cuenta esta en proceso de cobro, no se pueden agregar mas productos a la nota"
        app.waitUntil { app.dialogTexts().contains(charging) }
        app.dialogButton(-1)
        app.tapText("TACO")
        assertTrue(app.dialogTexts().contains(charging))
        app.dialogButton(-1)
        assertEquals(2, lines().size)
        app.tap("keyPadMore")
        app.tapText("Imprimir cuenta")
        app.waitUntil { app.dialogTexts().contains("Solo puede imprimir una sola vez.") }
        // The print count stays at 1 after the refused second print.
        assertEquals(1, server("cuenta/byID/4")!!.int("numImpresiones"))
    }

    // ---- send, clear, remove/cancel, more options, back -----------------------------

    @Test
    fun sendingStoresTheNewLinesAndGoesBackToLogin() {
        open("000012")
        app.tapText("TACO")
        send()
        val line = serverLines(1).last()
        // can and uni come back from the server as the strings "1.0" and "25.0".
        assertEquals(listOf("TACOS AL PASTOR", "1.0", "25.0"), listOf(line.str("nombre_largo"), line.str("can"), line.str("uni")))
        assertEquals(4, serverLines(1).size)
        // After sending, the account is freed on the server.
        app.waitUntil { server("cuenta/byID/1")!!.int("estadoEnUso") == 0 }
    }

    @Test
    fun serverDownOnSendShowsTheConnectionDialog() {
        open("000012")
        app.tapText("TACO")
        // The server goes down only after the line is added, so the failure hits the send itself.
        // finally brings it back even when an assertion fails.
        AppDriver.serverDown()
        try {
            app.tap("orderAccept")
            app.waitUntil { app.dialogTexts().contains("Error de conexión") }
            app.dialogButton(-1)
            assertTrue(app.follow() is LoginActivity)
        } finally {
            AppDriver.serverUp()
        }
    }

    @Test
    fun clearDropsOnlyTheUnsentLines() {
        open("000012")
        app.tapText("TACO")
        app.tapText("REFRESCO")
        app.waitUntil { lines().size == 5 }
        app.tap("clearOrder")
        // Clear keeps the three stored lines and the $70.00 total, and drops only the two added
        // ones.
        assertEquals(listOf("TACOS AL PASTOR X2.0", "   SIN CEBOLLA X1.0", "REFRESCO X1.0"), lines())
        assertEquals("$70.00", total())
        app.tap("orderAccept")
        app.waitUntil { screen().contains(app.context.getString(R.string.order_no_new_plus)) }
        // With no new lines, Send shows the message and stores nothing.
        assertEquals(3, serverLines(1).size)
    }

    @Test
    fun tappingAnUnsentLineRemovesIt() {
        open("000012")
        app.tapText("TACO")
        app.tapText("REFRESCO")
        app.waitUntil { lines().size == 5 }
        // Row 3 is the first unsent line, TACO. Removing it leaves REFRESCO: 70 + 20 = 90.
        row(3).performClick()
        app.idle()
        assertEquals(listOf("REFRESCO X1.0"), lines().drop(3))
        assertEquals("$90.00", total())
        send()
        assertEquals(listOf("REFRESCO"), serverLines(1).drop(3).map { it.str("nombre_largo") })
    }

    @Test
    fun sentLineIsCancelledWithAReasonAndTheCancelCanBeUndone() {
        open("000013", "1002", "1234")
        cancelFirstLine("Error de captura")
        // Cancelling the first sent line takes 75 off the total of 90, and undoing restores it.
        assertEquals("$15.00", total())
        row(0).performClick()
        app.idle()
        assertTrue(app.dialogTexts().contains("¿Desea habilitar el plu?"))
        app.dialogButton(-1)
        assertEquals("$90.00", total())
        cancelFirstLine("Producto agotado")
        send()
        val line = serverLines(2)[0]
        // A cancel stores vod "V", the chosen reason's code and the cancelling employee in
        // cancelado_gerente.
        assertEquals(listOf("V", "12", "1002"), listOf(line.str("vod"), line.str("mot_can"), line.str("cancelado_gerente")))
    }

    @Test
    fun cancellingASentLineIsRefusedWithoutPermissionOrPin() {
        open("000012")
        // Employee 1001 may not cancel a sent line.
        row(0).performClick()
        app.idle()
        assertTrue(app.dialogTexts().contains("Opción No Autorizada"))
        app.dialogButton(-1)
        app.tap("logout")
        app.follow()
        // 1003 may cancel (employee vector [5]) but logs in without a PIN; authorisation 5 opens others' accounts.
        app.login("1003")
        // Account 1 must be freed by the logout before 1003 can open it by typing its number.
        app.waitUntil { server("cuenta/byID/1")!!.int("estadoEnUso") == 0 }
        app.type("12", "number", "loginEnter")
        waitOrder(3)
        row(0).performClick()
        app.idle()
        assertTrue(app.dialogTexts().contains("Opción No Autorizada"))
        // The first line's vod is still ".", not the "V" a cancel stores.
        assertEquals(".", serverLines(1)[0].str("vod"))
    }

    @Test
    fun renameChangesTheAccountNameOnTheServer() {
        open("000012")
        app.tap("keyPadMore")
        app.tapText("Cambiar nombre de la cuenta")
        (app.view("account_name") as EditText).setText("TERRAZA")
        app.dialogButton(-1)
        app.waitUntil { ShadowToast.getTextOfLatestToast() == "El nombre fue asignado exitosamente." }
        assertEquals("TERRAZA", server("cuenta/byID/1")!!.str("accountName"))
    }

    @Test
    fun printingAnAccountPrintsItOnceAndGoesBackToLogin() {
        open("000012")
        app.tap("keyPadMore")
        app.tapText("Imprimir cuenta")
        assertTrue(app.follow() is LoginActivity)
        // Printing raises the account's print count to 1 and returns to Login.
        assertEquals(1, server("cuenta/byID/1")!!.int("numImpresiones"))
    }

    @Test
    fun printingAnAccountWithSeveralNotesAsksWhichNote() {
        open("000013", "1002", "1234")
        app.tap("keyPadMore")
        app.tapText("Imprimir cuenta")
        assertEquals(listOf("1", "2"), app.dialogTexts())
        app.tapText("2")
        assertTrue(app.follow() is LoginActivity)
        // Picking note 2 prints account id 2, the one behind 000013.
        assertEquals(1, server("cuenta/byID/2")!!.int("numImpresiones"))
    }

    @Test
    fun backFromAnOrderFreesTheAccountAndKeepsIt() {
        open("000012")
        back()
        app.waitUntil { server("cuenta/byID/1")!!.int("estadoEnUso") == 0 }
        // Going back frees the account but keeps its three lines.
        assertEquals(3, serverLines(1).size)
    }

    @Test
    fun backFromAnEmptyNewAccountDeletesIt() {
        app.launch()
        app.login("1001")
        // Typing 55 opens a new account, which asks for the number of people and then an area.
        app.type("55", "number", "loginEnter")
        app.waitUntil { app.texts().contains(app.context.getString(R.string.ingresar_el_numero_de_personas)) }
        app.type("1", "mb_number", "mb_loginEnter")
        app.waitUntil { app.dialogTexts().contains("Comedor") }
        app.tapText("Comedor")
        waitOrder(0)
        // The number is zero-padded to six digits, on screen and on the server (id 5).
        assertEquals("000055", text("acc_num"))
        assertEquals("000055", server("cuenta/byID/5")!!.str("accountNum"))
        back()
        // The server answers 404 once the empty account is deleted on Back, so server returns
        // null.
        app.waitUntil { server("cuenta/byID/5") == null }
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** Logs in and taps the account's card in the accounts list; waits for its lines and board. */
    private fun open(account: String, employee: String = "1001", pin: String? = null) {
        app.launch()
        app.login(employee, pin)
        // Waits for the account number to show in the accounts list before tapping it.
        app.waitUntil { app.texts().contains(account) }
        app.tapText(account)
        // The expected count comes from the server: the number is looked up by byNumCuenta, then
        // that id's cardex is counted.
        waitOrder(serverLines(server("cuenta/byNumCuenta/$account")!!.int("id")).size)
        app.waitUntil { app.priceLevelLoaded() }
    }

    /**
     * SALSA CASA on screen shows that the board has been drawn, and the line count shows that the
     * account's lines have loaded.
     */
    private fun waitOrder(lineCount: Int) =
        app.waitUntil { screen().contains("SALSA CASA") && lines().size == lineCount }

    private fun back() {
        app.current.onBackPressed()
        // Back counts as done only once an AccountsFragment is resumed in MainActivity.
        app.waitUntil { (app.current as MainActivity).supportFragmentManager.fragments.any { it is AccountsFragment && it.isResumed } }
    }

    /** Sends the order and follows the app back to the login screen. */
    private fun send() {
        app.tap("orderAccept")
        // A successful send ends on Login, so follow must land on LoginActivity.
        assertTrue(app.follow() is LoginActivity)
    }

    private fun cancelFirstLine(reason: String) {
        // Tapping a sent line asks to confirm the cancel, and the positive answer opens the list
        // of reasons.
        row(0).performClick()
        app.idle()
        assertTrue(app.dialogTexts().contains("¿Desea cancelar un plu ya ordenado?"))
        app.dialogButton(-1)
        app.waitUntil { app.dialogTexts().contains(reason) }
        app.tapText(reason)
    }

    private fun screen() = app.texts(app.current.window.decorView)

    private fun text(id: String) = (app.view(id, app.current.window.decorView) as TextView).text.toString()

    private fun total() = text("totalText")

    /**
     * Indexes count the RecyclerView's laid-out children, not adapter positions.
     */
    private fun row(i: Int) = (app.view("orderRecycler", app.current.window.decorView) as androidx.recyclerview.widget.RecyclerView).getChildAt(i)

    private fun rowTexts(i: Int) = app.texts(row(i))

    /** The product names of the order lines on screen, as shown ("NAME Xqty"). */
    private fun lines(): List<String> =
        app.all(app.view("orderRecycler", app.current.window.decorView)).filter { it.id == R.id.productName && it.isShown }
            .map { (it as TextView).text.toString() }

    /**
     * cardex/<id> returns the account's lines as a JSON array of objects, in stored order.
     */
    private fun serverLines(account: Int) = server("cardex/$account")!!.asJsonArray.map { it.asJsonObject }

    /** GET on the replacement server; null when it answers 404. */
    private fun server(path: String): com.google.gson.JsonElement? =
        AppDriver.http("GET", path).let { (code, body) -> if (code == 404) null else JsonParser.parseString(body) }

    /**
     * Gson returns null for a missing key, so asString then throws and fails the test.
     */
    private fun com.google.gson.JsonElement.str(key: String) = (this as JsonObject).get(key).asString

    private fun com.google.gson.JsonElement.int(key: String) = (this as JsonObject).get(key).asInt
}
