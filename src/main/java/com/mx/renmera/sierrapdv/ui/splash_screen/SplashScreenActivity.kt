/*
 * Acts as the app's launch screen: it tags crash reports with values read from stored preferences,
 * checks external storage permission, then has the presenter look up the initial board for this
 * terminal. The presenter answers through setTableroInicial, which saves the board, starts
 * LoginActivity and finishes this screen. Order in onCreate matters: the presenter is built first
 * because the crash keys come from its getters, and the connector must be set before any callback
 * can write to it.
 */
package com.mx.renmera.sierrapdv.ui.splash_screen

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.WindowInsets
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.crashlytics.ktx.setCustomKeys
import com.google.firebase.ktx.Firebase
import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.ui.login.LoginActivity
import com.mx.renmera.sierrapdv.util.SharedPreferencesConnector
import com.mx.renmera.sierrapdv.util.ViewCommonFunctions

class SplashScreenActivity : AppCompatActivity(), SplashScreenContract.View {

    private lateinit var presenter: SplashScreenPresenter
    /**
     * Assigned in onCreate before checkPermission runs, so presenter callbacks that reach
     * setTableroInicial find it initialized.
     */
    lateinit var connector: SharedPreferencesConnector
    private val storagePermisionCode = 101
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = SplashScreenPresenter(this)
        connector = SharedPreferencesConnector.getInstances(appContext)
        Firebase.crashlytics.setCustomKeys {
            key("restaurant_name",presenter.nameTag)
            key("pos_key",presenter.actualPos)
            key("last_employee_key",presenter.lastEmploy)
            key("config_employee_key",presenter.configEmploy)
            key("config_host_key",presenter.configHost)
        }
        checkPermission()
        // The insets controller API exists only from Android 11 (API 30), so older devices keep
        // the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.decorView.windowInsetsController!!.hide(WindowInsets.Type.statusBars())
        }
    }

    override val appContext: Context
        get() = this

    /**
     * Persists the resolved board before navigating; the presenter also calls this with "001" on
     * its failure paths.
     */
    override fun setTableroInicial(tablero: String) {
        connector.writeString(R.string.initial_board,data = tablero)
        continueFlow()
    }

    /**
     * When the system says a rationale should be shown, only a toast is displayed and no request
     * or navigation follows from this path.
     */
    override fun requestPermissions(requestCode: Int) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Ha denegado permisos, cambie la configuracion", Toast.LENGTH_SHORT).show()
        } else {
            pedirPermiso(requestCode)
        }
    }

    /**
     * Both read and write storage are requested under the same code; the result handler inspects
     * only the first entry, the read grant.
     */
    private fun pedirPermiso(requestCode: Int) {
        ActivityCompat.requestPermissions(this,
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
    }

    override fun continueFlow() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    /**
     * With write permission held the lookup starts at once; an exception thrown while starting it
     * shows an error and falls back to board "001", while failures reported later by the network
     * call are handled inside the presenter.
     */
    private fun checkPermission(){
        // Only the write permission is checked here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            requestPermissions(storagePermisionCode)
        } else  {
            try {
                presenter.getTableroInicial()
            } catch (e: Exception) {
                e.printStackTrace()
                ViewCommonFunctions.showUnknowError(this)
                setTableroInicial("001")
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == storagePermisionCode) {
            // A denial leaves the user on this screen with only a toast; a grant follows the same
            // path as checkPermission.
            if (grantResults.isNotEmpty() && grantResults[0] ==
                PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Storage Permission Granted", Toast.LENGTH_SHORT).show()
                try {
                    presenter.getTableroInicial()
                } catch (e: Exception) {
                    e.printStackTrace()
                    ViewCommonFunctions.showUnknowError(this)
                    setTableroInicial("001")
                }
            } else {
                Toast.makeText(this, "Storage Permission Denied", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
