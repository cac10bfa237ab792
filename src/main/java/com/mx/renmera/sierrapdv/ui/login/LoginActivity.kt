/*
 * Login screen in two steps: an employee number typed on a NumpadController, then, if the
 * presenter asks for one, a PIN on the same pad. The pad's isPassword flag decides where each
 * Enter goes: to presenter.login or to presenter.checkPassword. The presenter answers through the
 * LoginContract.View callbacks, which start MainActivity, clear the pad or switch it into PIN
 * mode. The settings dialog fills its fields from the presenter, sends the edited values back
 * through saveSettings, and restartApp relaunches the splash in a new process.
 */
package com.mx.renmera.sierrapdv.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.ContentLoadingProgressBar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.ui.main.MainActivity
import com.mx.renmera.sierrapdv.ui.splash_screen.SplashScreenActivity
import com.mx.renmera.sierrapdv.util.NumpadController
import com.mx.renmera.sierrapdv.util.ViewCommonFunctions

/**
 * Login screen. The employee number is typed on the numpad; an employee with a PIN types it next,
 * with the pad in password mode. The settings button opens the terminal configuration.
 */
class LoginActivity : AppCompatActivity(), LoginContract.View, NumpadController.NumpadActionListener {

    /**
     * Built in onCreate with this activity as its view; it must exist before any numpad or button
     * callback runs.
     */
    private lateinit var presenter: LoginPresenter
    /**
     * Owns the typed text and the isPassword flag that onEnter and setPadMode read and change.
     */
    private lateinit var numpad: NumpadController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // The presenter is created before the numpad, so getGeneralParams and every later callback
        // already have it.
        presenter = LoginPresenter(this)
        presenter.getGeneralParams()

        // Delete is second to last, so a long press on it clears the input.
        val buttons = ArrayList<MaterialButton>()
        // The list order is clear, digits 1 to 9, then 0, delete and enter; the controller gets
        // the buttons in this order.
        for (id in listOf(R.id.btn_clear, R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4, R.id.number_5,
                R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9, R.id.number_0, R.id.btn_delete, R.id.btn_enter))
            buttons.add(findViewById(id))
        // Numeric only, at most 10 characters, with no helper text.
        numpad = NumpadController(
            editText = findViewById<TextInputEditText>(R.id.loginEmployeeText),
            inputLayout = findViewById<TextInputLayout>(R.id.loginEmployeeLayout),
            buttons = buttons,
            textMaxLengh = 10,
            hintResource = R.string.login_employee_hint,
            helperResource = null,
            alfanum = false
        )
        // Without the listener, Enter on the pad would never reach onEnter.
        numpad.listener = this

        findViewById<MaterialButton>(R.id.loginSettings).setOnClickListener { openSettings() }
    }

    /**
     * The presenter gets its Context through the view contract rather than holding the activity
     * itself.
     */
    override val appContext: Context
        get() = this

    /** An employee number logs in only on a tablet that the terminal's data authorises. */
    override fun onEnter(text: String) {
        // In PIN mode the typed text is the PIN, so returning here keeps it from being sent as an
        // employee number.
        if (numpad.isPassword) {
            presenter.checkPassword(text)
            return
        }
        // isTabletAutorizada gives a nullable Boolean. Only true logs in; false and null each show
        // a different error, and null means the terminal's data is missing.
        when (presenter.isTabletAutorizada()) {
            true -> presenter.login(text)
            false -> ViewCommonFunctions.showAlertDialogInformative(this, R.string.error, R.string.tablet_not_authorized)
            null -> ViewCommonFunctions.showAlertDialogInformative(this, R.string.error, R.string.terminal_data_missing)
        }
    }

    override fun showProgress() {
        findViewById<ContentLoadingProgressBar>(R.id.loginProgress).show()
    }

    override fun hideProgress() {
        findViewById<ContentLoadingProgressBar>(R.id.loginProgress).hide()
    }

    /**
     * Putting the pad back into employee mode with a cleared field means returning to this screen
     * starts again at the number, not the PIN.
     */
    override fun onLoginSuccessful() {
        startActivity(Intent(this, MainActivity::class.java))
        setPadMode(false, R.string.login_employee_hint)
    }

    override fun onLoginNOTSuccessful() {
        // The presenter has already shown the error.
        numpad.clearText()
    }

    /**
     * setPadMode clears the typed number first, so the PIN field starts empty. With isPassword
     * true, the next onEnter goes to checkPassword.
     */
    override fun showPasswordPath() {
        setPadMode(true, R.string.pin_hint)
        numpad.setPassword()
    }

    /**
     * The pad stays in PIN mode, so the employee retypes only the PIN.
     */
    override fun onPasswordWrong() {
        ViewCommonFunctions.showAlertDialogInformative(this, R.string.error, R.string.wrong_pin)
        numpad.clearText()
    }

    override fun incorrectVersion() {
        ViewCommonFunctions.showAlertDialogInformative(this, R.string.notice, R.string.incorrect_version)
    }

    /**
     * Shared by the success path and the PIN path: it clears the text, sets the mode that onEnter
     * tests, and swaps the hint.
     */
    private fun setPadMode(password: Boolean, hint: Int) {
        numpad.clearText()
        numpad.isPassword = password
        findViewById<TextInputLayout>(R.id.loginEmployeeLayout).hint = getString(hint)
    }

    /**
     * With password protection on, the configuration password is asked first.
     */
    private fun openSettings() {
        // Protection off opens the settings straight away.
        if (!presenter.getPassDecision()) {
            showSettingsDialog()
            return
        }
        // A null stored password counts as "", so an empty entry opens the settings when no
        // password is stored.
        val input = EditText(this)
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        AlertDialog.Builder(this)
            .setTitle(R.string.settings_password)
            .setView(input)
            .setPositiveButton(R.string.accept) { _, _ ->
                if (input.text.toString() == (presenter.getPassword() ?: "")) showSettingsDialog()
                else ViewCommonFunctions.showAlertDialogInformative(this, R.string.error, R.string.wrong_password)
            }
            .setNegativeButton(android.R.string.cancel, ViewCommonFunctions.getCommonCancelDialogListener())
            .show()
    }

    /**
     * Each field starts from the presenter's current value, so saving an untouched dialog writes
     * the same values back.
     */
    private fun showSettingsDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_settings, null)
        val ip = view.findViewById<EditText>(R.id.settingsIp)
        val pos = view.findViewById<EditText>(R.id.settingsPos)
        val secondPos = view.findViewById<EditText>(R.id.settingsSecondPos)
        val posTag = view.findViewById<EditText>(R.id.settingsPosTag)
        val secondPosTag = view.findViewById<EditText>(R.id.settingsSecondPosTag)
        val employee = view.findViewById<EditText>(R.id.settingsEmployee)
        val restaurant = view.findViewById<EditText>(R.id.settingsRestaurant)
        val password = view.findViewById<EditText>(R.id.settingsPassword)
        val selectedPos = view.findViewById<SwitchCompat>(R.id.settingsSelectedPos)
        val passwordSelection = view.findViewById<SwitchCompat>(R.id.settingsPasswordSelection)
        ip.setText(presenter.getIP())
        pos.setText(presenter.getPos())
        secondPos.setText(presenter.getSecondaryPos())
        posTag.setText(presenter.getPrincipalPosTag())
        secondPosTag.setText(presenter.getSecondaryPosTag())
        employee.setText(presenter.getEmployNumber())
        restaurant.setText(presenter.getRestaurantName())
        password.setText(presenter.getPassword())
        selectedPos.isChecked = presenter.getSelectedPos()
        passwordSelection.isChecked = presenter.getPassDecision()

        AlertDialog.Builder(this)
            .setTitle(R.string.settings)
            .setView(view)
            .setPositiveButton(R.string.save) { _, _ ->
                // saveSettings skips an empty password, so turning protection off must delete it.
                if (!passwordSelection.isChecked) presenter.deletePasswordConfig()
                // With protection off, "" is passed as the password, and the password was already
                // deleted just above.
                presenter.saveSettings(ip.text.toString(), pos.text.toString(), secondPos.text.toString(),
                    posTag.text.toString(), secondPosTag.text.toString(), selectedPos.isChecked, passwordSelection.isChecked,
                    if (passwordSelection.isChecked) password.text.toString() else "", employee.text.toString(),
                    restaurant.text.toString())
            }
            .setNegativeButton(android.R.string.cancel, ViewCommonFunctions.getCommonCancelDialogListener())
            .show()
    }

    /**
     * A new Retrofit base URL and the splash's values only take effect in a new process.
     */
    override fun restartApp() {
        // NEW_TASK with CLEAR_TASK starts the splash in a fresh task with nothing left behind it.
        val intent = Intent(this, SplashScreenActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        // startActivity has already handed the intent to the system, so the splash comes up in a
        // new process after this one is killed.
        android.os.Process.killProcess(android.os.Process.myPid())
    }
}
