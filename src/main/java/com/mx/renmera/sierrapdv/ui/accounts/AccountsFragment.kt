/*
 * Shows the employee's accounts in a grid and an on-screen numpad for typing an account number,
 * then routes the user to an order screen through the host's OpenOrderFragmentListener. The
 * presenter supplies data through the view contract: showAccounts stores the list in
 * accountsWrapper, and onEnter matches typed text against that list, asking
 * presenter.accountExistent when it finds no match. Opening a new account can go through optional
 * steps: a people-and-notes dialog (onPeopleSelected), then a sale-type dialog
 * (accountTypeSelected), then presenter.openAccount. The alfanum flag, read in initNumpad, chooses
 * both the matching rules in onEnter and the value passed to openAccount.
 */
package com.mx.renmera.sierrapdv.ui.accounts

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.model.Account
import com.mx.renmera.sierrapdv.data.model.TipoVenta
import com.mx.renmera.sierrapdv.ui.accounts.personas.OnPersonasSelectedListener
import com.mx.renmera.sierrapdv.ui.accounts.personas.PersonasDialogFragment
import com.mx.renmera.sierrapdv.ui.accounts.table.TableListener
import com.mx.renmera.sierrapdv.ui.accounts.tipo_venta.TipoVentaAdapter
import com.mx.renmera.sierrapdv.util.NumpadController
import com.mx.renmera.sierrapdv.util.SharedPreferencesConnector

class AccountsFragment : Fragment(),
    NumpadController.NumpadActionListener,
    TableListener.TableViewListener,
    AccountsContract.View,
    AccountsAdapter2.AccountListener,
    OnAccountTypeSelectedListener,
    View.OnClickListener, OnPersonasSelectedListener {

    /**
     * Created in onCreateView; because it is lateinit, any use before that throws.
     */
    lateinit var presenter: AccountsPresenter
    lateinit var connector: SharedPreferencesConnector
    /**
     * Set by the host; every navigation to the order screen goes through it, so while it is null
     * those actions do nothing.
     */
    var listener: OpenOrderFragmentListener? = null

    /**
     * Stays false until initNumpad reads the preference, so onEnter before that takes the numeric
     * path.
     */
    private var alfanum = false
    /**
     * Set by the first "see all" press and cleared in onPause, so the first press after resuming
     * reloads open accounts and later presses re-sort.
     */
    private var openAccountsShown = false
    /**
     * Holds the last list given to showAccounts, in adapter order, so openOrderFragment(position)
     * and onEnter can look accounts up.
     */
    private var accountsWrapper: ArrayList<Account> =  ArrayList()
    private var sortedAccounts = false

    interface OpenOrderFragmentListener {
        /**
         * Existing accounts are opened with newAccountFlag false and type -1; personas and notas
         * default to 1.
         */
        fun openOrderFragment(accountId: String, newAccountFlag: Boolean, type: Int, personas: Int = 1, notas: Int = 1)
        fun enabledLogOutBtn()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Both connector and presenter must exist before onViewCreated, which reads preferences
        // and asks the presenter for accounts.
        connector = SharedPreferencesConnector.getInstances(requireContext())
        presenter = AccountsPresenter(this)
        return inflater.inflate(R.layout.fragment_accounts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageButton>(R.id.accountsOptions).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.posName).text =  getString(R.string.pos_name,connector.readString(R.string.employee_num),connector.readString(R.string.employee_name))
        // The options button stays in the layout but is invisible when the presenter reports that
        // automatic accounts are off.
        if (!presenter.showAutomaticAcc()) {
            requireView().findViewById<ImageButton>(R.id.accountsOptions).visibility = View.INVISIBLE
        }
        presenter.getAccounts()
    }

    override fun initNumpad() {
        val listButtons: ArrayList<MaterialButton> = ArrayList()
        listButtons.add(requireView().findViewById(R.id.charC))
        listButtons.add(requireView().findViewById(R.id.number1))
        listButtons.add(requireView().findViewById(R.id.number2))
        listButtons.add(requireView().findViewById(R.id.number3))
        listButtons.add(requireView().findViewById(R.id.number4))
        listButtons.add(requireView().findViewById(R.id.number5))
        listButtons.add(requireView().findViewById(R.id.number6))
        listButtons.add(requireView().findViewById(R.id.number7))
        listButtons.add(requireView().findViewById(R.id.number8))
        listButtons.add(requireView().findViewById(R.id.number9))
        listButtons.add(requireView().findViewById(R.id.number0))
        listButtons.add(requireView().findViewById(R.id.btnA))
        listButtons.add(requireView().findViewById(R.id.btnB))
        listButtons.add(requireView().findViewById(R.id.btnC))
        listButtons.add(requireView().findViewById(R.id.btnD))
        listButtons.add(requireView().findViewById(R.id.btnE))
        listButtons.add(requireView().findViewById(R.id.btnF))
        listButtons.add(requireView().findViewById(R.id.btnG))
        listButtons.add(requireView().findViewById(R.id.btnH))
        listButtons.add(requireView().findViewById(R.id.btnI))
        listButtons.add(requireView().findViewById(R.id.btnJ))
        listButtons.add(requireView().findViewById(R.id.charDel))
        listButtons.add(requireView().findViewById(R.id.loginEnter))

        // A text length of 6 matches the six-character zero padding that onEnter applies in
        // numeric mode.
        alfanum = connector.readBoolean(R.string.alphanum)
        val numpad = NumpadController(
            editText = requireView().findViewById<TextInputEditText>(R.id.loginNumberText),
            inputLayout = requireView().findViewById<TextInputLayout>(R.id.loginNumber),
            buttons = listButtons,
            textMaxLengh = 6,
            hintResource = R.string.accounts_hint,
            helperResource = getString(R.string.accounts_helper),
            alfanum = alfanum

        )

        // The extra keys in include3 are shown only in alphanumeric mode.
        if (alfanum) requireView().findViewById<View>(R.id.include3).visibility = View.VISIBLE else requireView().findViewById<View>(R.id.include3).visibility = View.GONE

        numpad.listener = this

        // Logout is enabled only once the numpad is ready.
        listener?.enabledLogOutBtn()
    }

    private fun hideKeyboard() {
        val imm =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // view!! throws if the fragment's view has already been destroyed.
        imm.hideSoftInputFromWindow(view!!.windowToken, 0)
    }

    override fun showAccounts(accounts: List<Account>, openAccounts: Boolean, sortedByName: Boolean) {
        requireView().findViewById<RecyclerView>(R.id.accountRecycler).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.accountRecycler).layoutManager = GridLayoutManager(appContext, 4)
        sortedAccounts = sortedByName
        val adapter =
            AccountsAdapter2(
                accounts = accounts,
                listener = this, openAccounts = openAccounts
            )
        requireView().findViewById<RecyclerView>(R.id.accountRecycler).adapter = adapter
        // Kept as a copy, so later changes to the caller's list do not shift the positions used by
        // openOrderFragment.
        accountsWrapper =  ArrayList(accounts)
    }

    override fun openAccountWithId(accountId: String) {
        // The presenter checks the account and calls back through the view contract.
        presenter.checkAccount(accountId)
    }

    override fun openAccount(accountId: String) {
        listener?.openOrderFragment(accountId, false, -1)
    }

    override fun showTiposVenta(
        list: List<TipoVenta>,
        accountId: String,
        personas: Int,
        notas: Int
    ) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        // Inflated with no parent because the AlertDialog owns the view.
        val dialogView = layoutInflater.inflate(R.layout.tipo_venta_dialog, null)
        builder.setView(dialogView)
        dialogView.findViewById<RecyclerView>(R.id.tipos_aventa_recycler).setHasFixedSize(true)
        dialogView.findViewById<RecyclerView>(R.id.tipos_aventa_recycler).layoutManager = GridLayoutManager(requireContext(), 3)

        // The dialog is created before the adapter because the adapter receives it.
        val dialog = builder.create()

        // Choosing a type calls accountTypeSelected on this fragment through its listener.
        val adapter = TipoVentaAdapter(list, accountId,dialog)
        adapter.listener = this
        // Counts chosen earlier in the people dialog are carried to accountTypeSelected through
        // the adapter.
        adapter.personas = personas
        adapter.notas = notas

        dialogView.findViewById<RecyclerView>(R.id.tipos_aventa_recycler).adapter = adapter
        dialog.show()
    }

    /**
     * Without automatic mode, the order is: people dialog if enabled, otherwise the sale-type
     * dialog if enabled, otherwise open with type -1 and 1/1. In automatic mode both dialogs are
     * skipped, and sale types are shown only if askForTypeAuto is set. Example: isAutomatic true
     * and askForTypeAuto false leads to openAccount(id, -1, alfanum, 1, 1).
     */
    override fun triggerOpenAccount(accountId: String, isAutomatic: Boolean) {
        if (presenter.preguntarPersonasYNotas() && !isAutomatic) {
            abrirPersonasYNotas(accountId, isAutomatic)
        } else {
            if (presenter.askTypesCheck() && !isAutomatic) {
                presenter.getTiposVentas(accountId)
            } else {
                if (isAutomatic && presenter.askForTypeAuto()) {
                    presenter.getTiposVentas(accountId)
                } else {
                    presenter.openAccount(accountId, tipoVenta = -1, alfanum = alfanum, 1, 1)
                }
            }
        }
    }

    /**
     * When a maximum-accounts check is required, the presenter takes over the whole flow. Unlike
     * triggerOpenAccount, this path has no automatic sale-type branch.
     */
    override fun openNewAccount(accountId: String, isAutomatic: Boolean) {
        if (presenter.needsMaxAccsValidation()) {
            presenter.checkForMax(accountId = accountId, isAutomatic)
        } else {
            if (presenter.preguntarPersonasYNotas() && !isAutomatic) {
                abrirPersonasYNotas(accountId, isAutomatic)
            } else {
                if (presenter.askTypesCheck() && !isAutomatic) {
                    presenter.getTiposVentas(accountId)
                } else {
                    presenter.openAccount(accountId, tipoVenta = -1, alfanum = alfanum, 1, 1)
                }
            }
        }
    }

    /**
     * The dialog keeps accountId and isAutomatic so they come back unchanged in onPeopleSelected.
     */
    private fun abrirPersonasYNotas(accountId: String, isAutomatic: Boolean) {
        val personasFragment = PersonasDialogFragment()
        personasFragment.accountId = accountId
        personasFragment.isAutomatic = isAutomatic
        personasFragment.listener = this
        personasFragment.show(childFragmentManager, PersonasDialogFragment::class.java.name)
    }

    override fun onPeopleSelected(
        quantityPeople: Int,
        quantityNotes: Int,
        accountId: String,
        isAutomatic: Boolean
    ) {
        // This path opens with sale type 1, not -1, together with the chosen counts.
        if (presenter.askTypesCheck() && !isAutomatic) {
            presenter.getTiposVentas(accountId, quantityPeople, quantityNotes)
        } else {
            presenter.openAccount(
                accountId = accountId,
                tipoVenta = 1,
                alfanum = alfanum,
                quantityPeople,
                quantityNotes
            )
        }
    }

    override fun showProgress() {
        requireView().findViewById<ContentLoadingProgressBar>(R.id.accountsProgress)?.show()
    }

    override fun hideProgress() {
        requireView().findViewById<ContentLoadingProgressBar>(R.id.accountsProgress)?.hide()
    }

    override val appContext: Context
        get() = requireContext()

    /**
     * position must index the same list that showAccounts last displayed, otherwise the wrong
     * account id is opened.
     */
    override fun openOrderFragment(position: Int) {
        listener?.openOrderFragment(accountsWrapper[position]
            .id
            .toString(), false, -1)
    }

    /**
     * Sums the digit values and returns true only when they total 0, e.g. "000" gives 0 and true
     * while "010" gives 1 and false. Integer.parseInt throws on a non-digit character, so this is
     * only called on the numeric path.
     */
    private fun validateZeros(text: String): Boolean {
        var total = 0
        for (i in text.indices) {
            total += Integer.parseInt(text[i].toString())
        }
        if (total == 0) return true
        return false
    }

    /**
     * In alphanumeric mode the text is trimmed and matched. In numeric mode it is left-padded with
     * zeros to six characters before matching. A local match opens the existing account directly;
     * otherwise the presenter decides.
     */
    override fun onEnter(text: String) {
        var textCopy = text
        if (alfanum) {
            hideKeyboard()
                if (accountsWrapper.isNotEmpty()) {
                    var found = false
                    var id = -1
                    for (account in accountsWrapper) {
                        // Trimming happens only for inputs shorter than 6 characters, so a
                        // 6-character entry with spaces is compared as typed.
                        if (text.length < 6) {
                            textCopy = text.trim()
                        }
                        // accountNum!! throws if any account listed before the match has a null
                        // number; the stored number is trimmed before comparing.
                        if (account.accountNum!!.trim() == textCopy) {
                            found = true
                            id = account.id
                            break
                        }
                    }

                    if (found) {
                        listener?.openOrderFragment(id.toString(), false, -1)
                    } else {
                        presenter.accountExistent(textCopy)
                    }
                } else {
                    // With no accounts loaded, the raw, untrimmed text goes to the presenter.
                    presenter.accountExistent(text)
                }
                // The input is cleared on every alphanumeric Enter, whether or not a match was
                // found.
                requireView().findViewById<TextInputEditText>(R.id.loginNumberText).setText("")
        } else {
            // Empty or all-zero input is ignored and the field is not cleared.
            if (text.isNotEmpty() && !validateZeros(text)) {
                if (accountsWrapper.isNotEmpty()) {
                    var found = false
                    var id = -1
                    val builder = StringBuilder()
                    // Pads with 6 - length zeros, e.g. "42" becomes "000042"; input of 6 or more
                    // characters is unchanged.
                    if (text.length < 6) {
                        for (i in (6-text.length) downTo 1) {
                            builder.append(0)
                        }
                    }
                    textCopy = builder.append(text).toString()

                    for (account in accountsWrapper) {
                        // Exact comparison with no trimming, unlike the alphanumeric branch.
                        if (account.accountNum == textCopy) {
                            found = true
                            id = account.id
                            break
                        }
                    }
                    if (found) {
                        listener?.openOrderFragment(id.toString(), false, -1)
                    } else {
                        presenter.accountExistent(textCopy)
                    }
                } else {
                    // Same padding as above, so the presenter always receives a six-character
                    // number here.
                    textCopy = reformatTextAccount(text)
                    presenter.accountExistent(textCopy)
                }
                requireView().findViewById<TextInputEditText>(R.id.loginNumberText).setText("")
            }
        }
    }

    private fun reformatTextAccount(text: String): String {
        val builder = StringBuilder()
        if (text.length < 6) {
            for (i in (6-text.length) downTo 1) {
                builder.append(0)
            }
        }
        return  builder.append(text).toString()
    }

    override fun accountTypeSelected(
        type: Int,
        accountId: String,
        personas: Int,
        notas: Int
    ) {
        // With reservations active, the presenter checks for a reservation before opening;
        // otherwise it opens immediately with the chosen type.
        if (presenter.isReservationActivated()) {
            presenter.checkForReservationInAccountType(accountId, type, personas, notas)
        } else {
            presenter.openAccount(accountId, type, alfanum, personas, notas)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.accountsOptions -> openAccountsOptionsDialog()
        }
    }

    private fun openAccountsOptionsDialog() {
        val builder = AlertDialog.Builder(appContext)
        val view = layoutInflater.inflate(R.layout.dialog_account_options, null)
        val folioButton = view.findViewById<Button>(R.id.accountsOption1)
        val seeAllButton = view.findViewById<Button>(R.id.seeAllAccounts)
        builder.setView(view)
        val dialog = builder.create()
        // This listener is replaced by the lambda set below, so the fragment's onClick never
        // receives this button.
        folioButton.setOnClickListener(this)
        dialog.show()

        folioButton.setOnClickListener {
            dialog.dismiss()
            presenter.getAutomaticFolio(dialog)
        }

        // "See all" appears only when the presenter reports employee authorization "1".
        if (presenter.checkForEmployeeAuth() == "1") {
            seeAllButton.visibility = View.VISIBLE
            seeAllButton.setOnClickListener {
                dialog.dismiss()
                // The first press loads open accounts using the same builder. Later presses
                // re-sort accountsWrapper with the current sortedAccounts flag, and both branches
                // make the same call.
                if (!openAccountsShown) {
                    openAccountsShown = true
                    presenter.getOpenAccounts(builder)
                } else {
                    if (sortedAccounts) {
                        presenter.ordenarPorNombre(accountsWrapper, sortedAccounts)
                    } else {
                        presenter.ordenarPorNombre(accountsWrapper, sortedAccounts)
                    }
                }
            }
        }
    }

    override fun openAccounts(accountId: String) {
        listener?.openOrderFragment(accountId, false, -1)
    }

    override fun openNewAccounts(accountId: String, newAccount: Boolean, type: Int, personas: Int, notas: Int) {
        listener?.openOrderFragment(accountId, newAccount, type, personas, notas)
    }

    override fun onPause() {
        // Cleared so the next "see all" after resuming reloads open accounts instead of
        // re-sorting.
        openAccountsShown = false
        super.onPause()
    }

    /**
     * Lets the presenter re-enable logout when an error interrupts the flow.
     */
    override fun enableLogOutBtnOnError() {
        listener?.enabledLogOutBtn()
    }

}
