package com.mx.renmera.sierrapdv

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import com.google.gson.JsonParser
import com.mx.renmera.sierrapdv.support.AppDriver
import com.mx.renmera.sierrapdv.ui.bill.OrderTabletFragment
import com.mx.renmera.sierrapdv.ui.login.LoginActivity
import com.mx.renmera.sierrapdv.ui.main.MainActivity
import com.mx.renmera.sierrapdv.ui.splash_screen.SplashScreenActivity
import com.mx.renmera.sierrapdv.util.SharedPreferencesConnector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import stubserver.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import java.time.Duration

/** Start and session: splash, settings, server version, login, PIN, logout, inactivity. */
@RunWith(RobolectricTestRunner::class)
class StartSessionTest {

    @Before
    fun setUp() {
        AppDriver.resetServer()
    }

    @After
    fun tearDown() = AppDriver.settleLast()

    private fun prefs(app: AppDriver) = SharedPreferencesConnector.getInstances(app.context)

    private fun http(method: String, path: String, form: String? = null) = AppDriver.http(method, path, form)

    private fun inUse(accountId: Int): Int? = http("GET", "cuenta/byID/$accountId").let { (code, body) ->
        if (code == 404) null else JsonParser.parseString(body).asJsonObject["estadoEnUso"].asInt
    }

    private fun sessions() = AppDriver.server().sessions()

    private fun loggedIn(employee: String = "1001"): AppDriver {
        val app = AppDriver().launch()
        app.login(employee)
        app.waitUntil { app.texts().contains("000012") || app.texts().contains("000013") }
        return app
    }

    private fun openOrder(app: AppDriver, number: String, waitForLines: Boolean = true): OrderTabletFragment {
        app.tapText(number)
        var order: OrderTabletFragment? = null
        app.waitUntil {
            order = app.activity.supportFragmentManager.findFragmentByTag("ORDER_FRAGMENT") as? OrderTabletFragment
            order != null && (!waitForLines || !order!!.isOrderEmpty())
        }
        return order!!
    }

    private fun touch(app: AppDriver) {
        val now = SystemClock.uptimeMillis()
        app.current.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        app.current.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10f, 10f, 0))
    }

    private fun clock(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun nextActivity(app: AppDriver): String? = shadowOf(app.current).peekNextStartedActivity()?.component?.className

    /** The splash stores the terminal's vector and flags and the board, Login stores the parameters; 10573 is no warning. */
    @Test
    fun launchStoresTerminalAndOpensLogin() {
        val app = AppDriver().launch()
        val p = prefs(app)
        assertTrue(app.current is LoginActivity)
        app.waitUntil { p.readString(R.string.param_vector) != null }
        assertEquals('1', p.readString(R.string.param_vector)!![106])
        assertEquals('1', p.readString(R.string.pos_vector)!![12])
        assertTrue(p.readBoolean(R.string.allow_autoacc_type))
        assertFalse(p.readBoolean(R.string.alphanum))
        assertFalse(p.readBoolean(R.string.is_manager))
        assertEquals("001", p.readString(R.string.initial_board))
        assertTrue("no warning at 10573: ${app.dialogTexts()}", app.dialogs().isEmpty())
    }

    /** Server down: the error dialog, no terminal vector, board "001", and Login still opens. */
    @Test
    fun splashWithServerDownGoesOnWithBoard001() {
        val app = AppDriver()
        AppDriver.serverDown()
        try {
            app.launch()
            assertTrue(app.current is LoginActivity)
            assertTrue(app.dialogs().any { d -> app.texts(d.window!!.decorView).contains("No hay conexión al servidor") })
            assertEquals("001", prefs(app).readString(R.string.initial_board))
            assertNull(prefs(app).readString(R.string.pos_vector))
        } finally {
            AppDriver.serverUp()
        }
    }

    /**
     * A server address that is no URL (port "80a"): the error is told and Login opens, where the settings
     * show the address to mend; saved again, the splash (permission granted now) opens Login again.
     */
    @Test
    fun malformedServerAddressStillOpensLogin() {
        val app = AppDriver("127.0.0.1:80a").launch()
        for (start in 1..2) {
            assertTrue(app.current is LoginActivity)
            assertTrue(app.dialogTexts().contains(app.context.getString(R.string.unknown_error)))
            app.dialogButton(-1)
            app.tap("loginSettings", app.current.window.decorView)
            assertEquals("127.0.0.1:80a", (app.view("settingsIp") as EditText).text.toString())
            if (start == 1) {
                app.dialogButton(-1)
                app.follow()   // the relaunched splash
                app.follow()
            }
        }
    }

    /**
     * The settings dialog is prefilled, Save writes the settings and relaunches
     * the splash on a cleared task in a new process; the splash then asks the new server for the new POS and the
     * configured employee.
     */
    @Test
    fun settingsSaveAndRestart() {
        val app = AppDriver().launch()
        app.tap("loginSettings")
        assertEquals("127.0.0.1:${AppDriver.server().port()}", (app.view("settingsIp") as EditText).text.toString())
        val other = StubServer.start(0)
        (app.view("settingsIp") as EditText).setText("127.0.0.1:${other.port()}")
        (app.view("settingsPos") as EditText).setText("05")
        (app.view("settingsEmployee") as EditText).setText("9999")
        (app.view("settingsRestaurant") as EditText).setText("La Fonda")
        (app.view("settingsPasswordSelection") as SwitchCompat).isChecked = true
        (app.view("settingsPassword") as EditText).setText("4321")
        app.dialogButton(-1)

        val restart = shadowOf(app.current).peekNextStartedActivity()
        assertEquals(SplashScreenActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
        val p = prefs(app)
        assertEquals("http://127.0.0.1:${other.port()}/api/", p.readString(R.string.ip_pdv))
        assertEquals("05", p.readString(R.string.pos_tab))
        assertEquals("La Fonda", p.readString(R.string.restaurant_name))
        assertEquals("4321", p.readString(R.string.configuration_pass))
        assertTrue(p.readBoolean(R.string.password_selection))

        AppDriver.serverDown()   // only the new address answers
        try {
            app.follow()   // the relaunched splash
            app.follow()   // Login
            assertTrue(p.readBoolean(R.string.alphanum))   // the seed's POS 05 is alphanumeric
            assertEquals("GER", p.readString(R.string.config_name_employee_number))
            assertTrue(p.readBoolean(R.string.is_manager))
        } finally {
            other.stop()
            AppDriver.serverUp()
        }
    }

    /** With protection on, a wrong configuration password is told; the right one opens settings; switching protection off deletes the password. */
    @Test
    fun settingsProtectedByPassword() {
        val app = AppDriver()
        prefs(app).writeBoolean(R.string.password_selection, true)
        prefs(app).writeString(R.string.configuration_pass, "4321")
        app.launch()
        for (password in listOf("0000", "4321")) {
            app.tap("loginSettings")
            assertTrue(app.dialogTexts().contains(app.context.getString(R.string.settings_password)))
            app.all(app.root()).filterIsInstance<EditText>().single().setText(password)
            app.dialogButton(-1)
            if (password == "0000") {
                assertTrue(app.dialogTexts().contains(app.context.getString(R.string.wrong_password)))
                app.dialogButton(-1)
            }
        }
        assertEquals("4321", (app.view("settingsPassword") as EditText).text.toString())
        (app.view("settingsPasswordSelection") as SwitchCompat).isChecked = false
        app.dialogButton(-1)
        assertNull(prefs(app).readString(R.string.configuration_pass))
        assertFalse(prefs(app).readBoolean(R.string.password_selection))
        assertEquals(SplashScreenActivity::class.java.name, nextActivity(app))
    }

    /** A server softversion below x.x.x.10573 is warned about on the login screen. */
    @Test
    fun oldServerVersionIsWarned() {
        AppDriver.server().seed().getAsJsonArray("parametrosGenerales")[0].asJsonObject.addProperty("softversion", "1.3.23.10572")
        val app = AppDriver().launch()
        app.waitUntil { app.dialogTexts().contains(app.context.getString(R.string.incorrect_version)) }
    }

    /** The employee number on the numpad logs in on the server and opens my accounts. */
    @Test
    fun loginOpensAccounts() {
        val app = loggedIn()
        assertTrue(app.current is MainActivity)
        assertTrue(app.texts().contains("Mesero 1001 - Mesero Uno"))
        assertEquals("04", sessions()["1001"])
    }

    /** On a terminal that the server has not authorised (POS 06, vec[71] '0') no employee logs in. */
    @Test
    fun unauthorisedTabletRefusesLogin() {
        assertLoginRefused(launchOnPos("06"), R.string.tablet_not_authorized)
    }

    /** A POS the server does not know (404): the splash's dialog, no terminal data, and login is refused. */
    @Test
    fun noTerminalDataRefusesLogin() {
        val app = launchOnPos("77")
        assertTrue(app.dialogTexts().contains("No hay conexión al servidor"))
        assertNull(prefs(app).readString(R.string.pos_vector))
        app.dialogButton(-1)
        assertLoginRefused(app, R.string.terminal_data_missing)
    }

    private fun launchOnPos(pos: String): AppDriver {
        val app = AppDriver()
        prefs(app).writeString(R.string.pos_tab, pos)
        return app.launch()
    }

    private fun assertLoginRefused(app: AppDriver, message: Int) {
        app.type("1001", "number_", "btn_enter")
        assertTrue(app.dialogTexts().contains(app.context.getString(message)))
        app.settle()
        assertTrue(app.current is LoginActivity)
        assertNull(nextActivity(app))
        assertTrue(sessions().isEmpty())
    }

    /** An unknown employee gets the server's message, the pad is cleared and Login stays. */
    @Test
    fun unknownEmployeeIsToldAndPadCleared() {
        val app = AppDriver().launch()
        app.type("5555", "number_", "btn_enter")
        app.waitUntil { app.dialogTexts().contains("El empleado 5555 no existe") }
        assertEquals("", (app.view("loginEmployeeText", app.current.window.decorView) as EditText).text.toString())
        assertNull(nextActivity(app))
        assertTrue(sessions().isEmpty())
    }

    /** An employee with a PIN types it: a wrong PIN is told and the pad cleared, the right one goes on. */
    @Test
    fun pinWrongThenRight() {
        val app = AppDriver().launch()
        app.type("1002", "number_", "btn_enter")
        app.waitUntil { app.hint("loginEmployeeLayout") == app.context.getString(R.string.pin_hint) }
        app.type("9999", "number_", "btn_enter")
        assertTrue(app.dialogTexts().contains(app.context.getString(R.string.wrong_pin)))
        app.dialogButton(-1)
        assertEquals("", (app.view("loginEmployeeText") as EditText).text.toString())
        assertNull(nextActivity(app))
        app.type("1234", "number_", "btn_enter")
        app.follow()
        app.waitUntil { app.texts().contains("Mesero 1002 - Mesero Dos") }
    }

    /** Logout with an order open sets status "0" and goes to Login; leaving Main logs out on the server, coming back logs in. */
    @Test
    fun logoutFromOrderThenComeBack() {
        val app = loggedIn()
        openOrder(app, "000012")
        app.waitUntil { inUse(1) == 1 }
        val main = app.controller
        app.tap("logout", app.current.window.decorView)
        assertEquals(LoginActivity::class.java.name, nextActivity(app))
        main.pause().stop()
        app.waitUntil { inUse(1) == 0 && !sessions().containsKey("1001") }
        app.follow()
        main.restart().resume()
        app.waitUntil { sessions().containsKey("1001") }
    }

    /** Logout with an empty order open deletes its account on the server. */
    @Test
    fun logoutFromEmptyOrderDeletesAccount() {
        val (code, body) = http("POST", "cuenta/abrir", "num_cuenta=000099&num_empleado=1001&num_personas=1&num_notas=1")
        assertEquals(200, code)
        val id = JsonParser.parseString(body).asJsonObject["id"].asInt
        val app = loggedIn()
        openOrder(app, "000099", waitForLines = false)
        app.waitUntil { inUse(id) == 1 }
        app.tap("logout", app.current.window.decorView)
        app.waitUntil { inUse(id) == null }
        assertEquals(LoginActivity::class.java.name, nextActivity(app))
    }

    /** 20 s untouched on the accounts list → Login; a touch restarts the count, also after Back from an order. */
    @Test
    fun inactivityOnAccountsListGoesToLogin() {
        val app = loggedIn()
        clock(19)
        touch(app)
        clock(19)
        assertNull(nextActivity(app))
        openOrder(app, "000012")
        app.current.onBackPressed()
        app.waitUntil { inUse(1) == 0 && app.texts().contains("000012") }
        clock(15)
        touch(app)
        clock(15)
        assertNull(nextActivity(app))
        clock(6)
        assertEquals(LoginActivity::class.java.name, nextActivity(app))
    }
}
