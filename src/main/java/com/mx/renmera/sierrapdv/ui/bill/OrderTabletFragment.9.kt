package com.mx.renmera.sierrapdv.ui.bill

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.model.Bill
import com.mx.renmera.sierrapdv.data.model.BoardTestObjectv2
import com.mx.renmera.sierrapdv.data.model.PLUv2
import com.mx.renmera.sierrapdv.ui.bill.itemrecycler.OnClickCascadaItemListener
import com.mx.renmera.sierrapdv.ui.bill.items.ItemsFragment
import com.mx.renmera.sierrapdv.ui.bill.notesrecycler.NotasAdapter
import com.mx.renmera.sierrapdv.ui.bill.notesrecycler.OnNoteSelectedListener
import com.mx.renmera.sierrapdv.ui.bill.recyclermotivos.OnClickMotivosItemListener
import com.mx.renmera.sierrapdv.util.ViewCommonFunctions

class OrderTabletFragment : Fragment(), OrderTabletContract.View,
    ItemsFragment.OnProductSetListener,
    View.OnClickListener, OrderAdapter.PluListener, OnClickCascadaItemListener,
    OnClickMotivosItemListener, OnNoteSelectedListener {

    companion object

    private val products = ArrayList<PLUv2>()
    lateinit var adapter: BoardAdapter
    private val bill = Bill(showingProducts, showingQuantitiesArray)
    private var itemQuantity: Double = -1.0
    private var cantidad = 1.0
    private var accountNotes: Int = -1
    private var tableroARegresar = ""
    private var comboName = ""
    private var autoComboProcess: Int = 0
    private var comboProcess: Int = 0
    private var comboCubetaProcess: Boolean = false
    private var comboSencilloProcess: Boolean = false
    private lateinit var presenter: OrderTabletPresenter
    private var promoSegundoPlatoProcess: Boolean = false
    private var listener: OnOrderSentListener? = null
    private var staWeb = 0
    private var isCombo = false
    private var preModificador: PLUv2? = null

    private fun agregarTablero(boardTestItem: BoardTestObjectv2, view: View) {
        with(boardTestItem) {

        // While staWeb is nonzero the account is being charged, so nothing may be added to the
        // note and the order list is left as it is.
        if (staWeb != 0) {
            ViewCommonFunctions.showAlertDialogInformative(
                context!!,
                "Aviso",
                "La cuenta esta en proceso de cobro, no se pueden agregar mas productos a la nota"
            )
            return
        }

        // A board item without a PLU has nothing to add or open.
        if (itemAspecto?.plu == null) return

        val plu: PLUv2? = itemAspecto?.plu

        // Both -1.0 (no quantity entered) and 0.0 fall back to a quantity of 1.
        if (itemQuantity == -1.0) {
            plu?.quantity = 1.00
            cantidad = 1.00
        } else if (itemQuantity == 0.0) {
            plu?.quantity = 1.00
            cantidad = 1.00
        } else {
            // While a combo or auto-combo is running, the entered quantity is ignored and both
            // plu.quantity and cantidad keep their earlier values.
            if (comboProcess == 0 && autoComboProcess == 0) {
                plu?.quantity = itemQuantity
                cantidad = itemQuantity
            }
        }

        // Plain products only: the PLU opens no further board and no combo or promo flow is
        // active.
        if (plu?.tablaSig == null && comboProcess == 0 && autoComboProcess == 0 && !comboCubetaProcess && !comboSencilloProcess && !promoSegundoPlatoProcess) {

            if (!presenter.filterDailyRestrictionPLU(plu)) {
                ViewCommonFunctions.showSnackBar(
                    requireView()
                        .findViewById<LinearLayoutCompat>(R.id.orderMainView),
                    R.string.not_today_plu,
                    Snackbar.LENGTH_SHORT
                )
            } else if (presenter.isModificator(plu)) {
                //Es modificador
                preModificador = plu
            } else {
                // With more than one note the user first picks a note. isCombo = true makes
                // onClickNote send the chosen PLU to isCombo().
                if (accountNotes > 1) {
                    isCombo = true
                    when {
                        // 88991 goes back to the board saved in tableroARegresar. With nothing
                        // saved, the tap does nothing.
                        plu?.id == "88991" -> {
                            if (tableroARegresar.length > 0) {
                                actualBoard = tableroARegresar
                                presenter.getNextBoard(tableroARegresar)
                            }
                        }
                        // Ids with these four prefixes only show a "not available on tablets"
                        // notice and add nothing.
                        plu!!.id!!.startsWith("8893") -> {
                            ViewCommonFunctions.showAlertDialogInformative(
                                getAppContext(),
                                "Aviso",
                                "Función no disponible en tabletas"
                            )
                        }
                        plu!!.id!!.startsWith("8894") -> {
                            ViewCommonFunctions.showAlertDialogInformative(
                                getAppContext(),
                                "Aviso",
                                "Función no disponible en tabletas"
                            )
                        }
                        plu!!.id!!.startsWith("8897") -> {
                            ViewCommonFunctions.showAlertDialogInformative(
                                getAppContext(),
                                "Aviso",
                                "Función no disponible en tabletas"
                            )
                        }
                        plu!!.id!!.startsWith("8898") -> {
                            ViewCommonFunctions.showAlertDialogInformative(
                                getAppContext(),
                                "Aviso",
                                "Función no disponible en tabletas"
                            )
                        }
                        else -> {
                            // Mostramos un dialog para elegir el numero de nota
                            showNotesDialog(plu!!)
                        }

                    }

                } else {
                    isCombo(plu!!)
                }
            }

        } else {
            // Only the first active flow gets the PLU, in this order. Each receives a copy whose
            // quantity is cantidad.
            when {
                comboSencilloProcess -> {
                    comboSencilloProcess(copiarPlu(plu!!))
                }
                comboProcess == 1 -> {
                    comboMacroProcess(copiarPlu(plu!!))
                }
                autoComboProcess == 1 -> {
                    autoComboMacroProcess(copiarPlu(plu!!))
                }
                comboCubetaProcess -> {
                    comboCubetaProcess(copiarPlu(plu!!))
                }
                promoSegundoPlatoProcess -> {
                    comboSegundoPlatilloProcess(copiarPlu(plu!!))
                }
                else -> {

                    // A PLU id beginning with "89" opens its next board. The current board is kept
                    // in tableroARegresar so the 88991 item can return to it.
                    if (itemAspecto?.pluId != null && itemAspecto?.pluId!![0] == '8'
                        && itemAspecto?.pluId!![1] == '9'
                    ) {
                        //seteamos tablero para posterior usar el apuntador de regreso
                        tableroARegresar = actualBoard
                        actualBoard = itemAspecto?.plu?.tablaSig!!

                        //limpiar
                        activeButton = itemAspecto?.plu?.id!!
                        limpiarCantidades()

                        presenter.getNextBoard(itemAspecto?.plu?.tablaSig)
                    } else {

                        // Other PLUs with a next board are added, and the next board is remembered
                        // in tableroSiguiente. With several notes, onClickNote adds the PLU and
                        // then switches actualBoard to it.
                        tableroSiguiente = itemAspecto?.plu?.tablaSig!!
                        //seteamos el activeButton
                        activeButton = itemAspecto?.plu?.id!!
                        val pluActual: PLUv2 = copiarPlu(plu!!)
                        if (accountNotes > 1) {
                            isCombo = false
                            showNotesDialog(plu)
                        } else {
                            justAPlu(pluActual, tableroSiguiente)
                        }
                    }
                }
            }
        }
        // The order list is rebuilt after every tap that gets past the early returns, even when
        // nothing was added.
        val adapter = OrderAdapter(
            bill.products,
            false,
            comboName,
            this@OrderTabletFragment,
            requireContext()
        )
        // swapAdapter(adapter, true) drops the existing item views, so rows are redrawn from the
        // new adapter.
        if (requireView().findViewById<RecyclerView>(R.id.orderRecycler).adapter != null) {
            requireView().findViewById<RecyclerView>(R.id.orderRecycler)
                .swapAdapter(adapter, true)
        } else {
            requireView().findViewById<RecyclerView>(R.id.orderRecycler).adapter = adapter
        }
        }
    }

    /**
     * Board that opens after a plain PLU; "001" until a PLU with tablaSig is tapped.
     */
    private var tableroSiguiente = "001"
    private var activeButton = ""
    private var actualBoard = ""
    private var notaActual = 1

    private fun showNotesDialog(plu: PLUv2) {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.nota_plu_dialog, null)
        alertDialog.setView(dialogView)
        dialogView.findViewById<RecyclerView>(R.id.nota_plu_recycler).setHasFixedSize(true)
        dialogView.findViewById<RecyclerView>(R.id.nota_plu_recycler).layoutManager =
            GridLayoutManager(requireContext(), 3)
        val dialog: AlertDialog = alertDialog.create()
        var datos = mutableListOf<Int>()
        // Notes are numbered from 1. With accountNotes = 4 the list is [1, 2, 3, 4], shown in a
        // 3-column grid.
        for (i in 1..accountNotes) {
            datos.add(i)
        }
        var adapter = NotasAdapter(datos, dialog, 0)
        adapter.setListener(this)
        adapter.setPlu(plu)
        dialogView.findViewById<RecyclerView>(R.id.nota_plu_recycler).adapter = adapter
        dialog.show()
    }

    /**
     * The PLU is copied again so each note chosen gets its own object. Its quantity comes from the
     * current cantidad.
     */
    override fun onClickNote(nota: Int, plu: PLUv2) {
        notaActual = nota
        var pluActual = copiarPlu(plu)
        pluActual.nota = nota
        if (isCombo)
            isCombo(pluActual)
        else if (!isCombo) {
            justAPlu(pluActual, tableroSiguiente)
            actualBoard = tableroSiguiente
        }
    }

    /**
     * Prints account id for the chosen note, passed as text, e.g. note 2 becomes "2".
     */
    override fun onClickNote(nota: Int, id: String) {
        presenter.printAccount(id, "${nota}")
    }

    /**
     * Field-by-field copy. quantity comes from cantidad, not from plu.quantity.
     */
    private fun copiarPlu(plu: PLUv2): PLUv2 {
        val pluCopia = PLUv2()

        pluCopia.id = plu.id
        pluCopia.longName = plu.longName
        pluCopia.shortName = plu.shortName
        pluCopia.price1 = plu.price1
        pluCopia.price2 = plu.price2
        pluCopia.price3 = plu.price3
        pluCopia.price4 = plu.price4
        pluCopia.price5 = plu.price5
        pluCopia.price6 = plu.price6
        pluCopia.price7 = plu.price7
        pluCopia.price8 = plu.price8
        pluCopia.price9 = plu.price9
        pluCopia.tabIva = plu.tabIva
        pluCopia.tablaSig = plu.tablaSig
        pluCopia.vec = plu.vec
        pluCopia.mod = plu.mod
        pluCopia.cantidadCubeta = plu.cantidadCubeta
        pluCopia.txt = plu.txt
        pluCopia.todaysPrice = plu.todaysPrice
        pluCopia.quantity = cantidad
        pluCopia.canceled = plu.canceled
        pluCopia.tablerosObligatorios = plu.tablerosObligatorios
        pluCopia.nota = plu.nota

        return pluCopia
    }

    /**
     * Looks only at this fragment's products list.
     */
    fun isOrderEmpty(): Boolean {
        return products.size == 0
    }

    override fun enabledLogOutOnError() {
        // Throws if no OnOrderSentListener has been set.
        listener!!.enabledLogOutBtn()
    }

    interface OnOrderSentListener {
        fun onOrderSent(bill: Bill)

        fun enabledLogOutBtn()
    }

    override fun noConnectionError() {
        // Even after a connection error, accepting the dialog passes the current bill to
        // onOrderSent.
        val listener =
            DialogInterface.OnClickListener { _, _ -> this.listener!!.onOrderSent(bill) }
        ViewCommonFunctions.showAlertDialogAccept(
            getAppContext(),
            "Error de conexión",
            "Hubo un error al conectarse con el servidor, verifique su conexión a internet o el estado del servidor",
            "Aceptar", listener
        )
    }

    override fun showRestriction() {

    }
}
