/*
 * Shows a numeric keypad dialog in two steps: it asks for a number of people and, when that is
 * more than one, a number of notes, then reports both to a listener. onCreateDialog inflates the
 * layout, and initListeners wires thirteen keypad buttons into a NumpadController with this
 * fragment as its action listener, so confirmed text arrives in onEnter. The controller's
 * isPassword flag marks the step: it is false while people are entered and true while notes are.
 * listener, accountId and isAutomatic must be set before the user confirms, because onEnter
 * dereferences the last two with !!.
 */
package com.mx.renmera.sierrapdv.ui.accounts.personas

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.util.NumpadController

class PersonasDialogFragment() : DialogFragment(), NumpadController.NumpadActionListener {

    var listener: OnPersonasSelectedListener? = null

    var accountId: String? = null

    var isAutomatic: Boolean? = null

    /**
     * Both default to 1. notas keeps this value when the people count is 1 or less and the notes
     * step is skipped.
     */
    private var personas = 1
    private var notas = 1

    private lateinit var mainView: View
    /**
     * Filled in initListeners in the order clear, 1–9, 0, delete, enter, then handed to
     * NumpadController.
     */
    private lateinit var buttons: ArrayList<MaterialButton>
    private lateinit var numpadController: NumpadController

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity(), R.style.WideDialog)
        mainView = View.inflate(context, R.layout.fragment_personas_dialog, null)

        builder.setView(mainView)
        // Must exist before initListeners adds the buttons to it.
        buttons = ArrayList()

        initListeners()

        return builder.create()
    }

    private fun initListeners() {
        buttons.add(mainView.findViewById(R.id.mb_charC))
        buttons.add(mainView.findViewById(R.id.mb_number1))
        buttons.add(mainView.findViewById(R.id.mb_number2))
        buttons.add(mainView.findViewById(R.id.mb_number3))
        buttons.add(mainView.findViewById(R.id.mb_number4))
        buttons.add(mainView.findViewById(R.id.mb_number5))
        buttons.add(mainView.findViewById(R.id.mb_number6))
        buttons.add(mainView.findViewById(R.id.mb_number7))
        buttons.add(mainView.findViewById(R.id.mb_number8))
        buttons.add(mainView.findViewById(R.id.mb_number9))
        buttons.add(mainView.findViewById(R.id.mb_number0))
        buttons.add(mainView.findViewById(R.id.mb_charDel))
        buttons.add(mainView.findViewById(R.id.mb_loginEnter))

        numpadController = NumpadController(
                mainView.findViewById<TextInputEditText>(R.id.tiet_loginNumberText),
                mainView.findViewById<TextInputLayout>(R.id.ti_loginNumber),
                buttons,
                3,
                R.string.personas_hint,
                getString(R.string.ingresar_el_numero_de_personas),
                false,
                4
        )
        // Registers this fragment so that text confirmed through the controller reaches onEnter.
        numpadController.listener = this
    }

    /**
     * Empty text only sets an error on the input layout and keeps the dialog open. Otherwise the
     * text is parsed with toInt, so it must hold only digits.
     */
    override fun onEnter(text: String) {
        if (text.isNotEmpty()) {
            // Password mode marks the second step, where the number of notes is entered
            if (!numpadController.isPassword) {
                personas = text.toInt()
                // Example: entering 4 stores personas = 4 and moves to the notes step, while
                // entering 1 or 0 skips that step.
                if (personas > 1) {
                    clearNumberField()
                    numpadController.clearText()
                    // The notes step allows one digit. The text field, its layout and the clear,
                    // zero, delete and enter keys are hidden, leaving only 1–9.
                    numpadController.textWatcherLimit = 1
                    numpadController.isPassword = true
                    (mainView.findViewById<TextView>(R.id.tv_titulo_personas)).text = getString(R.string.ingresar_el_numero_de_notas)
                    changeNumpadInstruction(1, R.string.notas_hint, getString(R.string.ingresar_el_numero_de_notas), InputType.TYPE_CLASS_NUMBER)
                    hideTotalKeyboard()
                } else {
                    // People are reported as 1 even if 0 was typed, and notes as the default 1.
                    if (listener != null) listener!!.onPeopleSelected(1, notas, accountId!!, isAutomatic!!)
                    dismiss()
                }
            } else {
                notas = text.toInt()
                // A typed 0 becomes 1, so at least one note is reported.
                if (notas < 1) notas = 1
                clearNumberField()
                numpadController.clearText()
                // Restores the people-step settings (limit 4, max length 3, all keys visible)
                // before reporting. The title text stays as the notes step changed it.
                numpadController.textWatcherLimit = 4
                numpadController.isPassword = false
                changeNumpadInstruction(3, R.string.personas_hint, getString(R.string.ingresar_el_numero_de_personas), InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
                showTotalKeyboard()
                if (listener != null) listener!!.onPeopleSelected(personas, notas, accountId!!, isAutomatic!!)
                dismiss()
            }
        } else {
            (mainView.findViewById<TextInputLayout>(R.id.ti_loginNumber)).error = "Campo vacio"
        }
    }

    /**
     * Clears both the controller's buffered number and the visible field, so the next step starts
     * empty.
     */
    private fun clearNumberField() {
        numpadController.number = ""
        mainView.findViewById<TextInputEditText>(R.id.tiet_loginNumberText).text?.clear()
    }

    /**
     * Replaces every existing input filter with one length filter, so any other filters on the
     * field are dropped.
     */
    private fun changeNumpadInstruction(textMaxLengh: Int, hintResource: Int, helperResource: String, inputTypeET: Int) {
        mainView.findViewById<TextInputEditText>(R.id.tiet_loginNumberText).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(textMaxLengh))
        mainView.findViewById<TextInputEditText>(R.id.tiet_loginNumberText).setHint(hintResource)
        mainView.findViewById<TextInputEditText>(R.id.tiet_loginNumberText).inputType = inputTypeET
        (mainView.findViewById<TextInputLayout>(R.id.ti_loginNumber)).helperText = helperResource
    }

    /**
     * Hides the input field and its layout plus the clear, zero, delete and enter keys. Digits 1–9
     * stay visible.
     */
    private fun hideTotalKeyboard() {
        mainView.findViewById<TextInputLayout>(R.id.ti_loginNumber).visibility = View.GONE
        mainView.findViewById<TextInputEditText>(R.id.tiet_loginNumberText).visibility = View.GONE
        mainView.findViewById<MaterialButton>(R.id.mb_charC).visibility = View.GONE
        mainView.findViewById<MaterialButton>(R.id.mb_number0).visibility = View.GONE
        mainView.findViewById<MaterialButton>(R.id.mb_charDel).visibility = View.GONE
        (mainView.findViewById<MaterialButton>(R.id.mb_loginEnter)).visibility = View.GONE
    }

    /**
     * Reverses hideTotalKeyboard for the same six views.
     */
    private fun showTotalKeyboard() {
        mainView.findViewById<TextInputLayout>(R.id.ti_loginNumber).visibility = View.VISIBLE
        mainView.findViewById<TextInputEditText>(R.id.tiet_loginNumberText).visibility = View.VISIBLE
        mainView.findViewById<MaterialButton>(R.id.mb_charC).visibility = View.VISIBLE
        mainView.findViewById<MaterialButton>(R.id.mb_number0).visibility = View.VISIBLE
        mainView.findViewById<MaterialButton>(R.id.mb_charDel).visibility = View.VISIBLE
        (mainView.findViewById<MaterialButton>(R.id.mb_loginEnter)).visibility = View.VISIBLE
    }
}
