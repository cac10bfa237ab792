/*
 * Drives an EditText from on-screen buttons. A click is mapped by button id to a digit, a letter
 * A–J, delete, clear or enter. Text reaches listener.onEnter in two ways: through the enter
 * buttons, or through the text watcher once the field length equals textWatcherLimit. In password
 * mode the real characters build up in number while the field shows asterisks, and number is what
 * gets submitted. setUser fills the field and locks the keypad except the enter/ok buttons;
 * setPassword unlocks every button again.
 */
package com.mx.renmera.sierrapdv.util

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.mx.renmera.sierrapdv.R

class NumpadController(private val editText: EditText, inputLayout: TextInputLayout?,
                                private val buttons: List<MaterialButton>, textMaxLengh: Int,
                                hintResource: Int, helperResource: String?, alfanum: Boolean,
                                textWatcherlimitVal: Int = -1)
    : View.OnClickListener,
        TextWatcher,
        View.OnLongClickListener {

    /**
     * Set this before typing starts; switching it mid-entry leaves number and the field out of
     * step.
     */
    var isPassword = false

    /**
     * Holds the real typed value in password mode; setUser also stores the user here.
     */
    var number = ""
    var listener: NumpadActionListener? = null
    /**
     * -1 turns off auto-submit. With a limit of 4, the fourth keypress calls onEnter without the
     * enter button being pressed.
     */
    var textWatcherLimit = textWatcherlimitVal

    interface NumpadActionListener {
        fun onEnter(text: String)
    }

    init {
        for (button in buttons) {
            button.setOnClickListener(this)
        }

        // The length filter also applies to text set through setText, so asterisks count toward
        // the limit.
        editText.filters = arrayOf(InputFilter.LengthFilter(textMaxLengh))
        editText.setHint(hintResource)
        // When alfanum is false the field can't take focus, so input comes only from the buttons.
        editText.isFocusable = alfanum

        if (null != helperResource) {
            inputLayout?.isHelperTextEnabled = true
            inputLayout?.setHelperText(helperResource)
        }

        editText.addTextChangedListener(this)

        // Long press on the second-to-last button clears the input
        try {
            // With fewer than two buttons the index is out of range; the exception is swallowed
            // and no long-press handler is set.
            buttons[buttons.size - 2].setOnLongClickListener(this)
        } catch (ignored: Exception) { }

    }

    override fun onClick(v: View?) {
        // Ids from several layouts map to the same action, and unknown ids are ignored.
        when (v?.id) {

            R.id.number_0, R.id.number_0_1, R.id.number0, R.id.mb_number0 -> addToText("0")
            R.id.number_1, R.id.number_1_1, R.id.number1, R.id.mb_number1 -> addToText("1")

            R.id.number_2, R.id.number_2_1, R.id.number2, R.id.mb_number2 -> addToText("2")

            R.id.number_3, R.id.number_3_1, R.id.number3, R.id.mb_number3 -> addToText("3")

            R.id.number_4, R.id.number_4_1, R.id.number4, R.id.mb_number4 -> addToText("4")

            R.id.number_5, R.id.number_5_1, R.id.number5, R.id.mb_number5 -> addToText("5")

            R.id.number_6, R.id.number_6_1, R.id.number6, R.id.mb_number6 -> addToText("6")

            R.id.number_7, R.id.number_7_1, R.id.number7, R.id.mb_number7 -> addToText("7")

            R.id.number_8, R.id.number_8_1, R.id.number8, R.id.mb_number8 -> addToText("8")

            R.id.number_9, R.id.number_9_1, R.id.number9, R.id.mb_number9 -> addToText("9")

            R.id.letra_a, R.id.btnA -> addToText("A")
            R.id.letra_b, R.id.btnB -> addToText("B")
            R.id.letra_c, R.id.btnC -> addToText("C")
            R.id.letra_d, R.id.btnD -> addToText("D")
            R.id.letra_e, R.id.btnE -> addToText("E")
            R.id.letra_f, R.id.btnF -> addToText("F")
            R.id.letra_g, R.id.btnG -> addToText("G")
            R.id.letra_h, R.id.btnH -> addToText("H")
            R.id.letra_i, R.id.btnI -> addToText("I")
            R.id.letra_j, R.id.btnJ -> addToText("J")

            R.id.delete, R.id.btn_delete, R.id.charDel, R.id.mb_charDel -> deleteChar()
            R.id.clear, R.id.btn_clear, R.id.charC, R.id.mb_charC -> clearText()
            R.id.btn_enter, R.id.ok, R.id.loginEnter, R.id.mb_loginEnter -> {
                if (isPassword)
                    listener?.onEnter(number.trim())
                else
                    listener?.onEnter(editText.text.toString().trim())
            }

            else -> {}
        }
    }

    /**
     * Returning true consumes the long press, so a click is not also delivered.
     */
    override fun onLongClick(v: View?): Boolean {
        clearText()
        return true
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Runs after every setText, including those from addToText, deleteChar, clearText and setUser.
     * Unlike the enter button, the non-password branch sends untrimmed text.
     */
    override fun afterTextChanged(s: Editable?) {
        if (null != s)
            if (textWatcherLimit != -1 && (s.length == textWatcherLimit)) {
                if (isPassword)
                    listener?.onEnter(number.trim())
                else
                    listener?.onEnter(s.toString())
            }
    }

    /**
     * Appends by replacing the whole field text; in password mode one '*' is shown per character
     * in number.
     */
    private fun addToText(text: String) {
        if (isPassword) {
            number += text
            editText.setText(editText.text.toString() + "*")
        } else
            editText.setText(editText.text.toString() + text)
    }

    /**
     * Fields holding only whitespace are left as they are. E.g. number "123" with field "***"
     * becomes "12" and "**".
     */
    private fun deleteChar() {
        if (editText.text.isNotBlank()) {
            // number first, as in addToText: setText may submit it.
            if(isPassword)
                number = number.substring(0, number.length - 1)
            editText.setText(editText.text.toString().substring(0, editText.length() - 1))
        }
    }

    /**
     * setText("") fires afterTextChanged at length 0, which submits only if the limit is 0.
     */
    fun clearText() {
        editText.setText("")
        number = ""
    }

    fun setUser(user: String) {
        editText.setText(user)
        number = user
        // The limit is cleared after setText, so a user string exactly at the limit length still
        // triggers onEnter.
        textWatcherLimit = -1
        for (button: MaterialButton in buttons) {
            // Only btn_enter and ok stay enabled; loginEnter and mb_loginEnter are disabled along
            // with the rest.
            if(button.id == R.id.btn_enter || button.id == R.id.ok)
                continue
            button.isEnabled = false
        }
    }

    /**
     * Only re-enables the buttons; isPassword, number and the field text are left unchanged.
     */
    fun setPassword() {
        for (button: MaterialButton in buttons) {
            button.isEnabled = true
        }
    }
}
