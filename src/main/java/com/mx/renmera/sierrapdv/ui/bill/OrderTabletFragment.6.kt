package com.mx.renmera.sierrapdv.ui.bill

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.model.Bill
import com.mx.renmera.sierrapdv.data.model.PLUv2
import com.mx.renmera.sierrapdv.ui.bill.itemrecycler.OnClickCascadaItemListener
import com.mx.renmera.sierrapdv.ui.bill.items.ItemsFragment
import com.mx.renmera.sierrapdv.ui.bill.notesrecycler.OnNoteSelectedListener
import com.mx.renmera.sierrapdv.ui.bill.recyclermotivos.OnClickMotivosItemListener
import com.mx.renmera.sierrapdv.util.ViewCommonFunctions

class OrderTabletFragment : Fragment(), OrderTabletContract.View,
    ItemsFragment.OnProductSetListener, View.OnClickListener, OrderAdapter.PluListener,
    OnClickCascadaItemListener, OnClickMotivosItemListener, OnNoteSelectedListener {

    private lateinit var presenter: OrderTabletPresenter
    private var pluAdded = false
    private val products = ArrayList<PLUv2>()
    private val newProducts = ArrayList<PLUv2>()
    private var quantitiesArray = ArrayList<Double>()
    private var preModificador: PLUv2? = null
    private lateinit var listener: OnOrderSentListener
    private val bill = Bill(showingProducts, showingQuantitiesArray)
    lateinit var adapter: BoardAdapter
    //Combos sencillos
    private var isCombo = false
    private var itemQuantity = -1.0
    private var cantidad: Double = 1.0
    private var comboSencilloContador: Int = -1
    private var tablerosComboSencillo: ArrayList<String> = arrayListOf()

    //Comboss basicos
    private var comboProcess = 0
    private var comboSencilloProcess = false
    private var comboCubetaProcess = false
    private var promoSegundoPlatoProcess = false
    private var promoName: String = ""
    private var pluToGiveAway: String = ""
    private var plusToGiveAway: ArrayList<String> = arrayListOf()
    private var comboCubetaCantidad: Double = 1.0
    private var tablerosObligatorios: List<String>? = null
    private var promoSPDescuento: Double = 0.0
    private var tableroARegresar: String = ""

    //Promociones
    private var promocionImporte: Double = 1.0
    private var comboName: String = ""
    private var actualBoard: String = ""
    private var promocionListener: Boolean = false

    //Auto combo
    private var autoComboProcess = 0

    //Orden de las promociones
    private fun isCombo(plu: PLUv2){
        if(presenter.isCombo(plu)){
            //Combo sencillo
            tablerosComboSencillo.addAll(presenter.getTablerosCombo(plu))
            if(!tablerosComboSencillo.isNullOrEmpty()) {
                presenter.filterPrices(plu)
                plu.quantity = cantidad
                plu.hora = getHour()
                newProducts.add(plu)
                bill.products.add(plu)
                quantitiesArray.add(cantidad)
                comboName = plu.longName!!
                comboSencilloProcess = true
                comboSencilloContador++
                updateTotal()
                view!!.findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size -1)
                presenter.getNextBoard(tablerosComboSencillo[comboSencilloContador])
            }
        }
        else{
            val containsBoard = presenter.isMacroAndLongNameContainsBoard(plu)
            if(containsBoard){
                if(presenter.isMacroComboAutomatico(plu)) {
                    preModificador = plu
                    presenter.filterPrices(plu)
                    comboName = plu.shortName!!
                    tablerosObligatorios = plu.longName?.split(*charArrayOf())
                    plu.quantity = cantidad
                    plu.longName = plu.shortName!!
                    plu.hora = getHour()
                    newProducts.add(plu)
                    bill.products.add(plu)
                    quantitiesArray.add(cantidad)
                    autoComboProcess = 1
                    tablerosObligatorios?.let { list ->
                        if (!list.isNullOrEmpty()) {
                            showNextBoardforMacroCombo(list)
                        }
                    }
                    updateTotal()
                    view!!.findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size -1)
                }
                else{
                    //Caso normal
                    presenter.filterPrices(plu)
                    comboName = plu.shortName!!
                    tablerosObligatorios = plu.longName?.split(*charArrayOf())
                    plu.quantity = cantidad
                    plu.longName = plu.shortName!!
                    plu.hora = getHour()
                    newProducts.add(plu)
                    bill.products.add(plu)
                    quantitiesArray.add(cantidad)
                    comboProcess = 1
                    updateTotal()
                    tablerosObligatorios?.let { list ->
                        if(!list.isNullOrEmpty()) {
                            showNextBoardforMacroCombo(list)
                        }
                    }
                    view!!.findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size -1)
                }
            }
            else{
                if(presenter.isComboSegundoPlatillo(plu)){
                    if(presenter.isComboCubeta(plu)){
                        if(presenter.isComboCubetaPromo(plu)){
                            if(presenter.isPluZeroAllowed(plu)){
                                val arreglo = plu.longName!!.split(*charArrayOf())
                                presenter.filterPrices(plu)
                                comboName = plu.shortName!!
                                plu.longName = plu.shortName!!
                                plu.quantity = cantidad
                                plu.hora = getHour()
                                newProducts.add(plu)
                                bill.products.add(plu)
                                quantitiesArray.add(cantidad)
                                promoSegundoPlatoProcess = true
                                tableroARegresar = arreglo[0]
                                comboCubetaCantidad = arreglo[1].toDouble()
                                promoSPDescuento = arreglo[2].toDouble()
                                updateTotal()
                                view!!.findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size -1)
                                presenter.getNextBoard(tableroARegresar)
                                return
                            }
                        }
                    }
                }
                if(!plu.id.isNullOrEmpty() && plu.id!!.length <= 3 && plu.mod == "0"){
                    presenter.getPlusCategoria(plu.id!!, "0")
                    return
                }
                else{
                    if(plu.mod == "1" && !plu.longName!!.contains(';')){
                        //Agregar 3 espacios antes del modificador si no tiene 3 espacios antes agregarlos
                        if(preModificador == null && plu.id != "88990") {
                            if (!plu.longName!!.startsWith("   ")) {
                                plu.longName = "   ${plu.longName}"
                            }
                            plu.hora = getHour()
                            bill.products.add(plu)
                            newProducts.add(plu)
                            quantitiesArray.add(0.0)
                        } else {
                            if(plu.id=="88990"){
                                showCreateCategoryDialog()
                            }
                            else {
                                val pluCopia = copiarPlu(plu)
                                if (presenter.isModificator(preModificador)) {
                                    if (plu.longName!!.startsWith("   ")) {
                                        pluCopia.longName =
                                            "${preModificador?.longName} ${plu.longName}"
                                    } else {
                                        pluCopia.longName =
                                            "   ${preModificador?.longName} ${plu.longName}"
                                    }
                                } else {
                                    //Auto combo
                                    if (!plu.longName!!.startsWith("   ")) {
                                        pluCopia.longName = "   ${plu.longName}"
                                    } else {
                                        pluCopia.longName = plu.longName
                                    }
                                }
                                pluCopia.hora = getHour()
                                bill.products.add(pluCopia)
                                newProducts.add(pluCopia)
                                quantitiesArray.add(cantidad)
                                preModificador = null
                            }
                        }
                    }
                    else{
                        if(presenter.isMacroPaquete(plu)){
                            presenter.getPLUSforMacroPaquete(plu, itemQuantity)
                        }
                        else {
                            if (presenter.isMacroAndLongNameContainsPLUS(plu)) {
                                //Obtener PLUs
                                presenter.getPLUSforMacro(plu, itemQuantity)
                            } else {
                                if (presenter.isOpenPLU(plu)) {
                                    showOpenPLUDialog(plu)
                                } else {
                                    if(presenter.isOpenModificador(plu)){
                                        showCreateCategoryDialog()
                                    }
                                    else {
                                        if (presenter.isComboCubeta(plu)) {
                                            limpiarCantidades()
                                            if (presenter.isComboCubetaPromo(plu)) {
                                                //Promo de cubeta <tabButton> <MaxQty> <PLUGratis> <Pago> <NombrePromo> <PLUExtra1> <PLUExtra2>
                                                val arreglo = plu.longName!!.split(*charArrayOf())
                                                preModificador = plu
                                                presenter.filterPrices(plu)
                                                pluAdded = false
                                                plu.quantity = cantidad
                                                plu.longName = plu.shortName!!
                                                plu.hora = getHour()
                                                newProducts.add(plu)
                                                bill.products.add(plu)
                                                quantitiesArray.add(cantidad)
                                                promocionListener = true
                                                comboCubetaProcess = true
                                                val tableroDestino = arreglo[0]
                                                comboCubetaCantidad = arreglo[1].toDouble()
                                                pluToGiveAway = arreglo[2]
                                                plusToGiveAway.add(arreglo[2])
                                                when (arreglo.size) {
                                                    7 -> {
                                                        promocionImporte = arreglo[3].toDouble()
                                                        promoName = arreglo[4]
                                                        plusToGiveAway.add(arreglo[5])
                                                        plusToGiveAway.add(arreglo[6])
                                                    }
                                                    6 -> {
                                                        promocionImporte = arreglo[3].toDouble()
                                                        promoName = arreglo[4]
                                                        plusToGiveAway.add(arreglo[5])
                                                    }
                                                    5 -> {
                                                        promocionImporte = arreglo[3].toDouble()
                                                        promoName = arreglo[4]
                                                    }
                                                    4 -> {
                                                        promocionImporte = arreglo[3].toDouble()
                                                        promoName = ""
                                                    }
                                                    3 -> {
                                                        promocionImporte = 0.0
                                                        promoName = ""
                                                    }
                                                }
                                                presenter.getNextBoard(tableroDestino)
                                            } else {
                                                preModificador = plu
                                                presenter.filterPrices(plu)
                                                val tableroDestino = plu.longName!!.split(*charArrayOf())[0]
                                                comboCubetaCantidad =
                                                    plu.longName!!.split(*charArrayOf())[1].toDouble()
                                                plu.longName = plu.shortName!!
                                                plu.quantity = cantidad
                                                plu.hora = getHour()
                                                newProducts.add(plu)
                                                bill.products.add(plu)
                                                quantitiesArray.add(cantidad)
                                                comboCubetaProcess = true
                                                presenter.getNextBoard(tableroDestino)
                                            }
                                        } else {
                                            if (presenter.isPLUporPeso(plu)) {
                                                presenter.filterPrices(plu)
                                                showPLUporPesoDialog(plu)
                                            } else {
                                                if(plu.id == "88991"){
                                                    if(tableroARegresar.isNotEmpty()) {
                                                        actualBoard = tableroARegresar
                                                        presenter.getNextBoard(tableroARegresar)
                                                    }
                                                }
                                                else {
                                                    if(plu.id!!.startsWith("8893") || plu.id!!.startsWith("8894") || plu.id!!.startsWith("8897") || plu.id!!.startsWith("8898")){
                                                        ViewCommonFunctions.showAlertDialogInformative(getAppContext(), "Aviso", "Función no disponible en tabletas")
                                                    }
                                                    else {
                                                        presenter.filterPrices(plu)
                                                        if (plu.todaysPrice == 0.0) {
                                                            if (presenter.validatePrice(plu)) {
                                                                plu.quantity = cantidad
                                                                plu.hora = getHour()
                                                                bill.products.add(plu)
                                                                newProducts.add(plu)
                                                                quantitiesArray.add(cantidad)
                                                                preModificador = null
                                                            }
                                                        } else {
                                                            plu.quantity = cantidad
                                                            plu.hora = getHour()
                                                            bill.products.add(plu)
                                                            newProducts.add(plu)
                                                            quantitiesArray.add(cantidad)
                                                            preModificador = null
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                val adapter = OrderAdapter(bill.products, false, comboName, this , requireContext())
                if(view!!.findViewById<RecyclerView>(R.id.orderRecycler).adapter != null){
                    view!!.findViewById<RecyclerView>(R.id.orderRecycler).swapAdapter(adapter, true)
                }
                else{
                    view!!.findViewById<RecyclerView>(R.id.orderRecycler).setAdapter(adapter)
                }
                updateTotal()
                view!!.findViewById<RecyclerView>(R.id.orderRecycler).scrollToPosition(bill.products.size -1)
            }
        }
    }

}
