/*
 * Robolectric tests that drive the real app through AppDriver against the replacement server,
 * which is reset before each test. Each test logs in through the accounts helper and waits for the
 * list to load. It then works the screen and checks both what is shown and what the server stored,
 * reading the server through plain HTTP calls (account for a body, code for a status). The j tests
 * cover the normal jobs; the later tests cover each refusal or conflict branch.
 */
package com.mx.renmera.sierrapdv

import android.content.Context
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mx.renmera.sierrapdv.support.AppDriver
import com.mx.renmera.sierrapdv.ui.accounts.AccountsFragment
import com.mx.renmera.sierrapdv.ui.accounts.tipo_venta.SelectTipoVentaDialog
import com.mx.renmera.sierrapdv.ui.bill.OrderTabletFragment
import com.mx.renmera.sierrapdv.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The accounts screen from the app's start against the replacement server: list,
 * open, find by typed number, create, automatic folio, all open accounts; then the branches.
 */
@RunWith(RobolectricTestRunner::class)
class AccountsTest {

    /**
     * Every test starts from the same seeded accounts, because several tests create or mark
     * accounts as in use.
     */
    @Before
    fun setUp() {
        AppDriver.resetServer()
    }

    /**
     * Lets whatever the last test left pending finish before the next test resets the server.
     */
    @After
    fun tearDown() = AppDriver.settleLast()

    // ---- jobs -----------------------------------------------------------------------------

    @Test
    fun j8_listsOnlyMyOpenAccounts() {
        // 1001 has a login with no PIN, so no PIN is passed.
        val app = accounts("1001")
        val texts = app.texts()
        // Checks the number, the name, the time, the people count and a second account, all
        // belonging to 1001.
        assertTrue(texts.containsAll(listOf("000012", "MESA 12", "Hora: 13:05", "2 Persona(s)", "000015")))
        assertFalse("1002's account is not mine", texts.contains("000013"))
    }

    /**
     * Opening from the list shows the order screen and sets estadoEnUso to 1 on the server for id
     * 1, which is account 000012.
     */
    @Test
    fun j9_opensAnAccountFromTheListAndMarksItInUse() {
        val app = accounts("1001")
        app.tapText("000012")
        app.waitUntil { shown(app) is OrderTabletFragment }
        app.waitUntil { account("byID/1").contains("\"estadoEnUso\":1") }
    }

    @Test
    fun j10_typedNumberFoundInMyListOpens() {
        val app = accounts("1001")
        // Types 9 without pressing Enter, so the long press below has something to clear.
        app.type("9", "number", null)
        app.view("charDel").performLongClick()
        assertEquals("long press on Borrar clears", "", (app.view("loginNumberText") as EditText).text.toString())
        // "12" is matched against the list as 000012, which is 1001's own account, so it opens it.
        app.type("12", "number", "loginEnter")
        app.waitUntil { shown(app) is OrderTabletFragment }
        app.waitUntil { account("byID/1").contains("\"estadoEnUso\":1") }
    }

    /** Typed 55: 404 → no reservation → people 3, notes 2 → sale type → POST cuenta/abrir. */
    @Test
    fun j11_createsAnAccountWithPeopleNotesAndSaleType() {
        // 55 is not an existing account, so the creation path starts: server lookup gives 404, no
        // reservation, then the people dialog.
        val app = accounts("1001")
        app.type("55", "number", "loginEnter")
        app.waitUntil { app.dialogTexts().contains(app.context.getString(R.string.ingresar_el_numero_de_personas)) }
        // The people dialog uses its own pad, with ids prefixed mb_. Its Enter moves on to the
        // notes count, which is typed without Enter.
        app.type("3", "mb_number", "mb_loginEnter")
        app.type("2", "mb_number", null)
        app.waitUntil { app.dialogTexts().contains("Para llevar") }
        app.tapText("Para llevar")
        app.waitUntil { shown(app) is OrderTabletFragment }
        // The number typed as 55 is stored zero-padded to six digits, 000055.
        val created = account("byNumCuenta/000055")
        // tipoCuenta 2 is what the server stored for the sale type tapped, "Para llevar".
        for (field in listOf("\"openerEmployeeNumber\":\"1001\"", "\"personsNum\":3", "\"notesNum\":2", "\"tipoCuenta\":2"))
            assertTrue("$field in $created", created.contains(field))
    }

    @Test
    fun j12_automaticFolioOpensTheNextFolio() {
        val app = accounts("1001")
        // Menu option 1 asks the server for the next folio. The seeded list ends at 000015, so the
        // new account is 000016.
        app.tap("accountsOptions")
        app.tap("accountsOption1")
        app.waitUntil { shown(app) is OrderTabletFragment }
        assertTrue(account("byNumCuenta/000016").contains("\"openerEmployeeNumber\":\"1001\""))
    }

    /** First press: every open account with its waiter; the next press re-sorts by number. */
    @Test
    fun j13_allOpenAccountsThenResort() {
        // Opened directly on the server, so it exists before the app loads any list.
        http("POST", "cuenta/abrir", "num_cuenta=000005&num_empleado=1002")
        // 9999 logs in with PIN 9999 and can see every waiter's accounts.
        val app = accounts("9999", "9999")
        app.tap("accountsOptions")
        app.tap("seeAllAccounts")
        app.waitUntil { app.texts().contains("Emp: 1002") }
        // The first press lists accounts as the server returns them: 000005, opened last, comes
        // last.
        assertEquals(listOf("000012", "000013", "000014", "000015", "000005"), numbers(app))
        app.tap("accountsOptions")
        app.tap("seeAllAccounts")
        // The second press sorts by number, so 000005 moves to the front.
        app.waitUntil { numbers(app).first() == "000005" }
        assertEquals(listOf("000005", "000012", "000013", "000014", "000015"), numbers(app))
    }

    // ---- branches -------------------------------------------------------------------------

    @Test
    fun accountInUseIsNotOpenedFromTheList() {
        // 1002 needs PIN 1234. Account 000014 is 1002's own but already in use, so only the in-use
        // dialog appears.
        val app = accounts("1002", "1234")
        app.tapText("000014")
        app.waitUntil { app.dialogTexts().contains("Cuenta en uso") }
        assertTrue(shown(app) is AccountsFragment)
    }

    @Test
    fun anotherWaitersAccountIsRefusedWithoutAuthorisation() {
        val app = accounts("1001")
        // 13 is padded to 000013, which belongs to 1002. 1001 is refused, and the server's
        // estadoEnUso for it stays 0.
        app.type("13", "number", "loginEnter")
        app.waitUntil { app.dialogTexts().contains("Cuenta abierta por el número 1002") }
        assertTrue(shown(app) is AccountsFragment)
        assertTrue(account("byID/2").contains("\"estadoEnUso\":0"))
    }

    /** Authorisation 9 opens another waiter's account, but not one in use. */
    @Test
    fun authorisationOpensAnotherWaitersAccountUnlessInUse() {
        val app = accounts("9999", "9999")
        // 14 is 1002's account and in use, so even 9999 gets the dialog; -1 is the positive
        // button, which dismisses it.
        app.type("14", "number", "loginEnter")
        app.waitUntil { app.dialogTexts().contains("Cuenta abierta por el número 1002") }
        app.dialogButton(-1)
        // 13 is another waiter's account but not in use, so 9999 opens it and the server marks it
        // in use.
        app.type("13", "number", "loginEnter")
        app.waitUntil { shown(app) is OrderTabletFragment }
        app.waitUntil { account("byID/2").contains("\"estadoEnUso\":1") }
    }

    /** POS 05 is alphanumeric: the letter keys show and "B7" is matched as typed, not padded. */
    @Test
    fun alphanumericTerminalMatchesTypedLetters() {
        // B7 is opened on the server first, so typing it finds an existing account rather than
        // creating one.
        http("POST", "cuenta/abrir", "num_cuenta=B7&num_empleado=1001")
        // The POS code is written to preferences before launch, so the app starts as terminal 05.
        val app = accounts("1001", pos = "05")
        assertTrue(app.view("btnB").isShown)
        app.type("B7", "number", "loginEnter")
        app.waitUntil { shown(app) is OrderTabletFragment }
        app.waitUntil { account("byNumCuenta/B7").contains("\"estadoEnUso\":1") }
    }

    @Test
    fun reservedNumberIsNotOpened() {
        val app = accounts("1001")
        // 777 is reserved, so nothing is created: the lookup of 000777 still gives 404.
        app.type("777", "number", "loginEnter")
        app.waitUntil { app.dialogTexts().contains("La cuenta esta reservada") }
        assertEquals(404, code("cuenta/byNumCuenta/000777"))
    }

    /** 1002 may have 3: with 2 the people dialog comes; with 3 the limit is told. */
    @Test
    fun accountLimitBlocksANewAccount() {
        val app = accounts("1002", "1234")
        // 1002 already has two open accounts, under the limit of 3, so 56 reaches the people
        // dialog. Cancelling it creates nothing.
        app.type("56", "number", "loginEnter")
        app.waitUntil { app.dialogTexts().contains(app.context.getString(R.string.ingresar_el_numero_de_personas)) }
        app.dialogs().last().cancel()
        // A third account for 1002 is opened on the server, so the next attempt hits the limit and
        // 000057 is never created.
        http("POST", "cuenta/abrir", "num_cuenta=000070&num_empleado=1002")
        app.type("57", "number", "loginEnter")
        app.waitUntil { app.dialogTexts().contains("Has alcanzado el límite de cuentas abiertas.") }
        assertEquals(404, code("cuenta/byNumCuenta/000057"))
    }

    /** Another tablet opens the same number while the waiter enters the people: 409. */
    @Test
    fun numberOpenedMeanwhileIsToldAccountExists() {
        val app = accounts("1001")
        app.type("58", "number", "loginEnter")
        app.waitUntil { app.dialogTexts().contains(app.context.getString(R.string.ingresar_el_numero_de_personas)) }
        // 000058 is opened for 1002 while the app's people dialog is still open, so the app's
        // later POST cuenta/abrir gets 409.
        http("POST", "cuenta/abrir", "num_cuenta=000058&num_empleado=1002")
        app.type("1", "mb_number", "mb_loginEnter")
        app.waitUntil { app.dialogTexts().contains("Comedor") }
        app.tapText("Comedor")
        app.waitUntil { app.dialogTexts().contains(app.context.getString(R.string.account_exists)) }
        assertTrue(shown(app) is AccountsFragment)
        // The account stays 1002's; the app did not replace the opener.
        assertTrue(account("byNumCuenta/000058").contains("\"openerEmployeeNumber\":\"1002\""))
    }

    /** The sale-type dialog lays its list four to a row and, with the server down, tells the error instead of crashing. */
    @Test
    fun saleTypeDialogWithServerDownTellsTheError() {
        val app = accounts("1001")
        // The dialog is built and shown directly, not reached through the account flow.
        val dialog = SelectTipoVentaDialog()
        // With the server down, the dialog's load fails and must show the unknown-error text.
        AppDriver.serverDown()
        try {
            dialog.show(app.activity.supportFragmentManager, "tipos")
            app.waitUntil { app.dialogTexts().contains(app.context.getString(R.string.unknown_error)) }
        } finally {
            // Restored in finally, so a timed-out wait cannot leave the server down for the
            // assertions below or for later tests.
            AppDriver.serverUp()
        }
        val list = dialog.dialog!!.findViewById<RecyclerView>(R.id.tipos_aventa_recycler)
        // Four sale types to a row.
        assertEquals(4, (list.layoutManager as GridLayoutManager).spanCount)
    }

    // ---- support --------------------------------------------------------------------------

    /** Launches (on the POS the settings screen would store) and logs in to the accounts list, once it has loaded. */
    private fun accounts(employee: String, pin: String? = null, pos: String? = null): AppDriver {
        // A fresh driver per call; the server state is shared across calls and reset only in
        // setUp.
        val app = AppDriver()
        // commit writes synchronously, so the value is stored before launch reads preferences.
        if (pos != null) app.context.getSharedPreferences(app.context.getString(R.string.app_name), Context.MODE_PRIVATE)
            .edit().putString(app.context.getString(R.string.pos_tab), pos).commit()
        app.launch()
        app.login(employee, pin)
        // The list is ready only when the accounts fragment is showing, the Entrar button has its
        // text and the recycler has an adapter; before that, taps and typing could be lost.
        app.waitUntil { shown(app) is AccountsFragment && app.texts().contains("Entrar") && (app.view("accountRecycler") as RecyclerView).adapter != null }
        return app
    }

    /**
     * null whenever the current activity is not MainActivity, such as the login screen.
     */
    private fun shown(app: AppDriver): Fragment? =
        (app.current as? MainActivity)?.supportFragmentManager?.findFragmentById(R.id.content)

    /**
     * Account numbers in the order they are laid out in the recycler's views.
     */
    private fun numbers(app: AppDriver): List<String> =
        app.all(app.view("accountRecycler")).filter { it.id == R.id.accountNumber }
            .map { (it as android.widget.TextView).text.toString() }

    /**
     * Only the body of the server's reply to cuenta/{path}.
     */
    private fun account(path: String): String = http("GET", "cuenta/$path", null).second

    /**
     * Only the HTTP status, used to prove that an account does not exist (404).
     */
    private fun code(path: String): Int = http("GET", path, null).first

    private fun http(method: String, path: String, form: String?) = AppDriver.http(method, path, form)
}
