package com.mx.renmera.sierrapdv.support

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.mx.renmera.sierrapdv.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/**
 * Drives the app as a user would, under Robolectric, against the replacement server: the launcher
 * starts the splash, the storage permission is granted at its request, each activity that the app
 * starts is started in turn, and views are tapped by their id names.
 */
class AppDriver(serverAddress: String? = null) {

    val context: Context = RuntimeEnvironment.getApplication()

    /** The activity on screen: the last one the app started. */
    lateinit var current: Activity

    /** Its lifecycle (pause, stop, resume as Android would when another activity covers it). */
    lateinit var controller: org.robolectric.android.controller.ActivityController<Activity>

    init {
        last = this
        val address = serverAddress ?: "127.0.0.1:${server().port()}"
        val prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
        // What the settings screen writes (LoginPresenter.saveSettings).
        prefs.edit().clear()
            .putString(context.getString(R.string.ip_pdv_pure), address)
            .putString(context.getString(R.string.ip_pdv), "http://$address/api/")
            .commit()
    }

    /** Starts the app from its launcher entry and answers the storage permission request. */
    fun launch(grant: Boolean = true): AppDriver {
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        start(launch)
        val request = shadowOf(current).nextStartedActivity
        if (request != null && request.action == PackageManager.ACTION_REQUEST_PERMISSIONS) {
            val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (grant) shadowOf(current.application).grantPermissions(*permissions)
            val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            current.onRequestPermissionsResult(101, permissions, intArrayOf(result, result))
        }
        if (grant) follow()
        return this
    }

    /** Waits for the app to start its next activity, then starts it. */
    fun follow(timeoutMs: Long = 15000): Activity {
        var next: Intent? = null
        waitUntil(timeoutMs) { next = shadowOf(current).nextStartedActivity; next != null }
        return start(next!!)
    }

    private fun start(intent: Intent): Activity {
        val name = intent.component!!.className
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(name) as Class<Activity>
        controller = Robolectric.buildActivity(type, intent).setup()
        current = controller.get()
        idle()
        return current
    }

    /** Types the employee number (and PIN) on the login numpad and follows to the main screen. */
    fun login(employee: String, pin: String? = null): Activity {
        type(employee, "number_", "btn_enter")
        if (pin != null) {
            waitUntil { dialogs().isNotEmpty() || hint("loginEmployeeLayout") == context.getString(R.string.pin_hint) }
            type(pin, "number_", "btn_enter")
        }
        return follow()
    }

    /** Taps the keys for each character (ids prefix + digit, or the letter button), then enter. */
    fun type(text: String, digitPrefix: String, enter: String?, letterPrefix: String = "btn") {
        for (c in text) tap(if (c.isDigit()) "$digitPrefix$c" else "$letterPrefix$c", root())
        if (enter != null) tap(enter, root())
    }

    /** The order screen has today's price level (GET plu/{pos}): before it a tap cannot be priced. */
    fun priceLevelLoaded(): Boolean =
        context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
            .getString(context.getString(R.string.todays_price), null) != null

    fun hint(layoutId: String): String? =
        (view(layoutId) as com.google.android.material.textfield.TextInputLayout).hint?.toString()

    /** The view with that id name in the given root: the top dialog's, else the screen's. */
    fun view(idName: String, root: View = root()): View {
        val id = context.resources.getIdentifier(idName, "id", context.packageName)
        check(id != 0) { "no id $idName" }
        return root.findViewById<View>(id) ?: error("no view $idName on screen ${texts(root)}")
    }

    fun tap(idName: String, root: View = root()) {
        view(idName, root).performClick()
        idle()
    }

    /** Taps the first shown view whose text is [text] (a button, a list row, a dialog button). */
    fun tapText(text: String, root: View = root()) {
        val target = all(root).firstOrNull { it is TextView && it.isShown && it.text.toString() == text }
            ?: error("no '$text' on screen ${texts(root)}")
        var clickable: View? = target
        while (clickable != null && !clickable.isClickable) clickable = clickable.parent as? View
        (clickable ?: target).performClick()
        idle()
    }

    /** The top showing dialog's window, else the activity's. */
    fun root(): View = dialogs().lastOrNull()?.window?.decorView ?: current.window.decorView

    fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    fun dialogTexts(): List<String> = dialogs().lastOrNull()?.let { texts(it.window!!.decorView) } ?: emptyList()

    /** Presses a dialog's positive (-1) or negative (-2) button. */
    fun dialogButton(which: Int) {
        val dialog = dialogs().last()
        val button = (dialog as? androidx.appcompat.app.AlertDialog)?.getButton(which)
            ?: (dialog as android.app.AlertDialog).getButton(which)
        button.performClick()
        idle()
    }

    fun texts(root: View = root()): List<String> =
        all(root).filter { it is TextView && it.isShown && it.text.isNotEmpty() }.map { (it as TextView).text.toString() }

    fun all(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { all(root.getChildAt(it)) } else listOf(root)

    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper until the condition holds: server replies arrive on other threads. */
    fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out on screen ${current.javaClass.simpleName}: ${texts()}" }
            Thread.sleep(20)
        }
    }

    /** Lets pending server calls finish: the main looper is run for the given time. */
    fun settle(ms: Long = 600) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
    }

    val activity: AppCompatActivity get() = current as AppCompatActivity

    companion object {
        private var shared: StubServer? = null
        private var last: AppDriver? = null

        /** After a test: the last app's server replies still on their way land now, not in the next test's start. */
        fun settleLast() {
            last?.settle()
            last = null
        }
        private var port = 0

        /** One replacement server per JVM, on one port. */
        @JvmStatic
        @Synchronized
        fun server(): StubServer = shared ?: StubServer.start(port).also { shared = it; port = it.port() }

        /** A request to the replacement server: (code, body); a form is sent url-encoded. */
        fun http(method: String, path: String, form: String? = null): Pair<Int, String> {
            val c = java.net.URL("http://127.0.0.1:${server().port()}/api/$path").openConnection() as java.net.HttpURLConnection
            c.requestMethod = method
            if (form != null) {
                c.doOutput = true
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                c.outputStream.use { it.write(form.toByteArray()) }
            }
            val code = c.responseCode
            return code to ((if (code < 400) c.inputStream else c.errorStream)?.bufferedReader()?.readText() ?: "")
        }

        /** A fresh state from the seed, on the same port. */
        fun resetServer() = server().reset()

        /** Takes the server off its port, as if it were down, until [serverUp]. */
        fun serverDown() {
            server().stop()
            shared = null
        }

        fun serverUp() {
            server()
        }
    }
}
