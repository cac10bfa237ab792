package com.mx.renmera.sierrapdv

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.mx.renmera.sierrapdv.support.AppDriver
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Launches the app as Android's launcher would (README): the splash from the manifest, storage
 * permission granted, the server address as the setting that the settings screen writes
 * (-Dpdv.server=host:port, else an in-process replacement server). Then it performs the steps of
 * -Dpdv.steps, separated by ';':
 *   login:EMPLOYEE[/PIN]   type on the login numpad and follow to the main screen
 *   keys:PREFIX:TEXT:ENTER tap the keys PREFIX<digit> (letters: btn<letter>) and then ENTER
 *   tap:ID                 tap the view with that id name (the top dialog's, else the screen's)
 *   text:LABEL             tap the view showing that text
 *   type:ID:TEXT           type TEXT into the field with that id name (the top dialog's, else the
 *                          screen's); with no ID (type::TEXT), into the first empty field there
 *   ok / cancel            a dialog's positive or negative button
 *   back                   the back key
 *   idle:SECONDS           let that much time pass untouched (Robolectric's clock)
 * and prints the screen it reached with its texts. -Dpdv.screenshot=FILE saves a PNG of it.
 * Not a test: run it with -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {

    @Test
    fun launch() {
        val app = AppDriver(System.getProperty("pdv.server")?.takeIf { it.isNotBlank() })
        app.launch()
        for (step in (System.getProperty("pdv.steps") ?: "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> $step")
            val (verb, arg) = (step.split(':', limit = 2) + "").let { it[0] to it[1] }
            when (verb) {
                "login" -> arg.split('/').let { app.login(it[0], it.getOrNull(1)) }
                "keys" -> arg.split(':').let { app.type(it[1], it[0], it.getOrNull(2)?.takeIf { e -> e.isNotEmpty() }) }
                "tap" -> app.tap(arg)
                "text" -> app.tapText(arg)
                "type" -> arg.split(':', limit = 2).let { (id, text) ->
                    val field = if (id.isNotEmpty()) app.view(id) as EditText
                    else app.all(app.root()).filterIsInstance<EditText>().first { it.isShown && it.text.isEmpty() }
                    field.requestFocus()
                    field.setText(text)
                }
                "ok" -> app.dialogButton(-1)
                "cancel" -> app.dialogButton(-2)
                "back" -> { app.current.onBackPressed(); app.idle() }
                "idle" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(arg.toLong()))
                else -> error("unknown step $step")
            }
            app.settle(1500)
            // An activity the step started (login after sending an order, say) comes on screen, and
            // the one it covers is paused and stopped, as Android does.
            while (shadowOf(app.current).peekNextStartedActivity() != null) {
                app.controller.pause().stop()
                app.follow()
            }
        }
        app.settle(1500)
        report(app)
    }

    private fun report(app: AppDriver) {
        println("== Screen: ${app.current.javaClass.simpleName}")
        (app.current as? FragmentActivity)?.supportFragmentManager?.fragments?.forEach {
            println("   fragment: ${it.javaClass.simpleName}")
        }
        println("   texts: ${app.texts(app.current.window.decorView)}")
        if (app.dialogs().isNotEmpty()) println("   dialog: ${app.dialogTexts()}")
        ShadowToast.getTextOfLatestToast()?.let { println("   toast: $it") }
        val file = System.getProperty("pdv.screenshot")?.takeIf { it.isNotBlank() } ?: return
        try {
            val view = app.root()
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            FileOutputStream(File(file)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   screenshot: $file")
        } catch (e: Throwable) {
            println("   no screenshot: native graphics did not run here ($e)")
        }
    }
}
