/*
 * End-to-end order-screen tests run through AppDriver against a server reset before each test.
 * open logs in as 1001, opens account 000012 and waits for its 3 lines, board 001 and a $70.00
 * total. tap waits until the board shows exactly the expected buttons before tapping, so each step
 * runs on the intended board. expect checks the total and the last lines and that board 001 is
 * back. sent presses accept and compares the server's stored lines after the first three. Every
 * expected total is $70.00 plus the new lines, for example 70 + 150 × 2 = 370.
 */
package com.mx.renmera.sierrapdv

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonParser
import com.mx.renmera.sierrapdv.support.AppDriver
import com.mx.renmera.sierrapdv.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Order screen flows: open and weighed PLUs, board navigation, combos. Each test opens account #000012 (3 lines, $70.00) as
 * waiter 1001, runs one flow on the board, checks the lines and total shown, sends the order and
 * checks the lines the server stored.
 */
@RunWith(RobolectricTestRunner::class)
class OrderFlowsTest {

    /**
     * A new driver for each test, built after the server reset.
     */
    private lateinit var app: AppDriver

    @Before
    fun setUp() {
        AppDriver.resetServer()
        app = AppDriver()
    }

    @After
    fun tearDown() = AppDriver.settleLast()

    // ---- open PLU, PLU by weight ------------------------------------------------------

    @Test
    fun openPluTakesDescriptionPriceAndQuantity() {
        // 70 + 150 × 2 = 370. The description becomes the line name, and the quantity 2 is shown
        // as X2.0.
        open()
        tap("PLU ABIERTO")
        fill("mod_descriptor" to "PASTEL CUMPLE", "importe" to "150", "cantidad" to "2")
        expect("$370.00", "PASTEL CUMPLE X2.0")
        sent("PASTEL CUMPLE x2.0 @150.0")
    }

    @Test
    fun pluByWeightTakesTheWeightAsQuantity() {
        // The weight is the quantity: 70 + 200 × 0.5 = 170. The line name carries the weight, as
        // "0.5 QUESO KG".
        open()
        tap("QUESO KG")
        fill("et_peso" to "0.5")
        expect("$170.00", "0.5 QUESO KG X0.5")
        sent("0.5 QUESO KG x0.5 @200.0")
    }

    // ---- board navigation, category list ----------------------------------------------

    @Test
    fun button89OpensItsBoardAnd88991GoesBack() {
        open()
        tap("BEBIDAS")
        // On the drinks board (REFRESCO, AGUA, REGRESAR), AGUA is taken; REGRESAR on the same
        // board then returns to board 001.
        tap("AGUA", "REFRESCO", "AGUA", "REGRESAR")
        tap("REGRESAR", "REFRESCO", "AGUA", "REGRESAR")
        // 70 + 15 = 85.
        expect("$85.00", "AGUA X1.0")
        sent("AGUA x1.0 @15.0")
    }

    @Test
    fun categoryButtonOpensItsListToPickFrom() {
        open()
        tap("POSTRES")
        // The category opens a picking dialog, not a board; once the item is chosen it adds a
        // 40.00 line, so 70 + 40 = 110.
        app.waitUntil { app.dialogTexts().containsAll(listOf("FLAN", "PASTEL")) }
        app.tapText("PASTEL")
        expect("$110.00", "PASTEL X1.0")
        sent("PASTEL x1.0 @40.0")
    }

    // ---- combos, macros, promos -------------------------------------------------------

    @Test
    fun simpleComboTakesOneProductFromEachOfItsBoards() {
        open()
        tap("COMBO TACO")
        // The combo's drink costs 0 and is shown indented under it, so the total is 70 + 60 = 130.
        tap("REFRESCO", "REFRESCO", "AGUA", "REGRESAR")
        expect("$130.00", "COMBO TACO X1.0", "   REFRESCO X1.0")
        sent("COMBO TACO x1.0 @60.0", "   REFRESCO x1.0 @0.0")
    }

    @Test
    fun macroComboGoesThroughItsBoardsWith88995() {
        open()
        tap("COMBO PAPAS")
        // Pressing SIGUIENTE before picking from the first board keeps the same board and shows
        // the select-PLU notice.
        tap("SIGUIENTE", "PAPAS", "ENSALADA", "SIGUIENTE")
        app.waitUntil { screen().contains(app.context.getString(R.string.select_plu)) }
        tap("PAPAS", "PAPAS", "ENSALADA", "SIGUIENTE")
        tap("SIGUIENTE", "PAPAS", "ENSALADA", "SIGUIENTE")
        tap("AGUA", "REFRESCO", "AGUA", "SIGUIENTE")
        tap("SIGUIENTE", "REFRESCO", "AGUA", "SIGUIENTE")
        // 70 + 50 = 120. Both picks are indented and priced 0.
        expect("$120.00", "COMBO PAPAS X1.0", "   PAPAS X1.0", "   AGUA X1.0")
        sent("COMBO PAPAS x1.0 @50.0", "   PAPAS x1.0 @0.0", "   AGUA x1.0 @0.0")
    }

    @Test
    fun automaticMacroMovesOnAfterEachPick() {
        open()
        tap("COMBO AUTO")
        // No SIGUIENTE here: each pick moves straight to the next board, and after the second pick
        // board 001 is back. 70 + 55 = 125.
        tap("ENSALADA", "PAPAS", "ENSALADA")
        tap("REFRESCO", "REFRESCO", "AGUA")
        expect("$125.00", "COMBO AUTO X1.0", "   ENSALADA X1.0", "   REFRESCO X1.0")
        sent("COMBO AUTO x1.0 @55.0", "   ENSALADA x1.0 @0.0", "   REFRESCO x1.0 @0.0")
    }

    @Test
    fun macroWithAPluListAddsEachListedPlu() {
        open()
        tap("TACO+REF")
        // The macro adds its PLUs at their own prices with no head line, so the total is 70 + 25 +
        // 20 = 115.
        expect("$115.00", "   TACOS AL PASTOR X1.0", "   REFRESCO X1.0")
        sent("   TACOS AL PASTOR x1.0 @25.0", "   REFRESCO x1.0 @20.0")
    }

    @Test
    fun macroPackageIsAddedWholeOrNotAtAllOnARestrictedDay() {
        open()
        tap("PAQ DIA")
        app.waitUntil { screen().contains(app.context.getString(R.string.not_today_plu)) }
        // Nothing is added on the restricted day: the total stays 70 and the last line is still
        // the account's own REFRESCO.
        assertEquals(listOf("$70.00", "REFRESCO X1.0"), listOf(total(), lines().last()))
        tap("PAQUETE")
        expect("$150.00", "PAQUETE FAMILIAR X1.0", "   TACOS AL PASTOR X1.0", "   REFRESCO X1.0")
        sent("PAQUETE FAMILIAR x1.0 @80.0", "   TACOS AL PASTOR x1.0 @0.0", "   REFRESCO x1.0 @0.0")
    }

    @Test
    fun bucketComboClosesWhenItsPiecesAreFilled() {
        open()
        tap("CUBETA")
        // Each beer is picked from the beer board. The board closes itself after the third piece,
        // and CERRAR is never pressed.
        for (beer in listOf("CLARA", "OSCURA", "CLARA")) tap(beer, "CLARA", "OSCURA", "CERRAR")
        expect("$170.00", "CUBETA X1.0", "   CERVEZA CLARA X1.0", "   CUB CERVEZA OSCURA X1.0", "   CERVEZA CLARA X1.0")
        sent("CUBETA x1.0 @100.0", "   CERVEZA CLARA x1.0 @0.0", "   CUB CERVEZA OSCURA x1.0 @0.0", "   CERVEZA CLARA x1.0 @0.0")
    }

    @Test
    fun bucketPromoAddsItsGiveawaysOn88998() {
        open()
        tap("CUBETA PROMO")
        // Three beers at 35 each, then CERRAR; the promo head line is 0, so 70 + 3 × 35 = 175.
        repeat(3) { tap("CLARA", "CLARA", "OSCURA", "CERRAR") }
        // Pressing CERRAR adds the two zero-priced giveaways.
        tap("CERRAR", "CLARA", "OSCURA", "CERRAR")
        val beer = "   CERVEZA CLARA X1.0"
        expect("$175.00", "CUBETA PROMO X1.0", beer, beer, beer, "   BOTANA PROMOCUBETA X1.0", "   CACAHUATES PROMOCUBETA X1.0")
        val sentBeer = "   CERVEZA CLARA x1.0 @35.0"
        sent("CUBETA PROMO x1.0 @0.0", sentBeer, sentBeer, sentBeer, "   BOTANA PROMOCUBETA x1.0 @0.0", "   CACAHUATES PROMOCUBETA x1.0 @0.0")
    }

    @Test
    fun secondDishPromoDiscountsTheCheaperDish() {
        open()
        tap("2DO PLATILLO")
        // The third tap is CERRAR, which ends the promo. Total 70 + 150 + 60 = 280, and the
        // cheaper dish carries the -50.0% label.
        for (dish in listOf("FILETE", "POLLO", "CERRAR")) tap(dish, "FILETE", "POLLO", "CERRAR")
        expect("$280.00", "2DO PLATILLO X1.0", "   FILETE X1.0", "   POLLO -50.0% X1.0")
        sent("2DO PLATILLO x1.0 @0.0", "   FILETE x1.0 @150.0", "   POLLO -50.0% x1.0 @60.0")
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** Logs in as 1001 and taps account #000012's card; waits for its 3 lines and board 001. */
    private fun open() {
        // Each call launches the app from the splash, so tests share no screens, only the reset
        // server.
        app.launch()
        app.login("1001")
        app.waitUntil { app.texts().contains("000012") }
        app.tapText("000012")
        // The price level must be loaded too, or prices on the tapped PLUs could not be trusted.
        app.waitUntil { lines().size == 3 && boardTexts().firstOrNull() == "TACO" && total() == "$70.00" && app.priceLevelLoaded() }
    }

    /** Waits for the board showing exactly [board] (default: board 001), then taps [name] on it. */
    private fun tap(name: String, vararg board: String) {
        // With no board given, the expected board is 001, recognised by TACO as its first text.
        app.waitUntil { if (board.isEmpty()) boardTexts().firstOrNull() == "TACO" else boardTexts() == board.toList() }
        app.tapText(name, grid())
    }

    private fun fill(vararg fields: Pair<String, String>) {
        // Waits until a dialog exists. Fields are then set directly and confirmed with the
        // positive button (-1).
        app.waitUntil { app.dialogs().isNotEmpty() }
        for ((id, text) in fields) (app.view(id) as EditText).setText(text)
        app.dialogButton(-1)
    }

    /** The flow is over (board 001 is back) and the last lines and the total are as given. */
    private fun expect(total: String, vararg shown: String) {
        // runCatching swallows a timeout, so the assertions below report the actual total and
        // lines instead of a bare wait failure.
        runCatching { app.waitUntil(5000) { boardTexts().firstOrNull() == "TACO" && total() == total && lines().takeLast(shown.size) == shown.toList() } }
        assertEquals(listOf(total) + shown, listOf(total()) + lines().takeLast(shown.size))
        assertEquals("TACO", boardTexts().firstOrNull())
    }

    /** Sends the order, follows the app back to login, and checks the lines the server added. */
    private fun sent(vararg stored: String) {
        // Tapped from the window's root, since the accept button belongs to the order screen, not
        // to a dialog.
        app.tap("orderAccept", app.current.window.decorView)
        assertTrue(app.follow() is LoginActivity)
        // cardex/1 lists the stored lines of account id 1. drop(3) skips the three lines the
        // account already had.
        val lines = JsonParser.parseString(AppDriver.http("GET", "cardex/1").second)
            .asJsonArray.map { it.asJsonObject }.drop(3)
        // Each line is formatted as "name xcan @uni" from the server's fields, so quantities and
        // unit prices appear as the server stored them.
        assertEquals(stored.toList(), lines.map { "${it["nombre_largo"].asString} x${it["can"].asString} @${it["uni"].asString}" })
    }

    private fun screen() = app.texts(app.current.window.decorView)

    /**
     * Looks up views in the current activity's window, which may no longer be the order screen.
     */
    private fun find(id: Int): View? = app.current.window.decorView.findViewById(id)

    private fun grid(): View = find(R.id.boardGrid)!!

    /**
     * An empty list when no board grid is on screen, so waits keep polling instead of failing.
     */
    private fun boardTexts() = find(R.id.boardGrid)?.let { app.texts(it) } ?: emptyList()

    /**
     * "" when the total view is missing.
     */
    private fun total() = (find(R.id.totalText) as TextView?)?.text?.toString() ?: ""

    /** The product names of the order lines on screen, as shown ("NAME Xqty"). */
    private fun lines(): List<String> = find(R.id.orderRecycler)?.let { recycler ->
        app.all(recycler).filter { it.id == R.id.productName && it.isShown }.map { (it as TextView).text.toString() }
    } ?: emptyList()
}
