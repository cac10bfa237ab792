package com.mx.renmera.sierrapdv.ui.bill

import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.gridlayout.widget.GridLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.card.MaterialCardView
import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.model.Bill
import com.mx.renmera.sierrapdv.data.model.BoardTestObjectv2
import com.mx.renmera.sierrapdv.data.model.PLUv2
import com.mx.renmera.sierrapdv.ui.bill.itemrecycler.OnClickCascadaItemListener
import com.mx.renmera.sierrapdv.ui.bill.items.ItemsFragment
import com.mx.renmera.sierrapdv.ui.bill.notesrecycler.OnNoteSelectedListener
import com.mx.renmera.sierrapdv.ui.bill.recyclermotivos.OnClickMotivosItemListener
import com.mx.renmera.sierrapdv.util.FileUtils

class OrderTabletFragment : Fragment(), OrderTabletContract.View, ItemsFragment.OnProductSetListener, View.OnClickListener,
    OrderAdapter.PluListener, OnClickCascadaItemListener, OnClickMotivosItemListener, OnNoteSelectedListener {

    private var comboCubetaProcess = false

    private var preModificador: PLUv2? = null

    private lateinit var presenter: OrderTabletPresenter

    private var promoSegundoPlatoProcess = false

    private var promocionListener = false

    private val newProducts: ArrayList<PLUv2> = arrayListOf()

    private var quantitiesArray: ArrayList<Double> = arrayListOf()

    private var pluAdded = false

    private val bill = Bill(showingProducts, showingQuantitiesArray)

    private var itemQuantity: Double = -1.0

    private var itemQuantityTxt: String = ""

    private var cantidad: Double = 1.0

    private var comboCubetaCantidad: Double = 1.0

    private var tableroARegresar: String = ""

    private var arregloDescuento: ArrayList<PLUv2> = arrayListOf()

    private var arregloDescuentoPosicion: ArrayList<Int> = arrayListOf()

    private var promocionImporte: Double = 1.0

    private var actualBoard: String = ""

    private var pluToGiveAway = ""

    private var plusToGiveAway: ArrayList<String> = arrayListOf()

    private var notaActual = 1

    /**
     * Handles a tap while a bucket combo is open. comboCubetaCantidad is the number of pieces
     * still allowed, and each product uses part of it. Modifiers never use it: 88990 opens the
     * category dialog, a presenter modifier becomes preModificador, and mod "1" goes to
     * isModificator.
     */
    private fun comboCubetaProcess(plu: PLUv2) {
        if (!presenter.isModificator(plu) && plu.mod != "1") {
            if (!presenter.isModificator(plu) && plu.mod != "1") {
                if (presenter.isOpenPLU(plu)) {
                    showOpenPLUDialog(plu)
                } else if (presenter.isOpenModificador(plu)) {
                    plu.nota = notaActual
                    showCreateCategoryDialog()
                } else if (plu.cantidadCubeta != null && plu.cantidadCubeta != "0") {
                    // Each unit of this product counts as several pieces of the bucket
                    val descuento = cantidad * plu.cantidadCubeta!!.toDouble()
                    // 88998 is checked again outside this branch, so the combo can be closed
                    // whether or not that PLU has a cantidadCubeta.
                    if (plu.id == "88998") {
                        // 88998 closes the combo
                        if (comboCubetaCantidad <= 0.0) {
                            if (promocionListener) {
                                // pluAdded keeps the give-away from being requested twice if 88998
                                // is pressed again.
                                if (!pluAdded) {
                                    presenter.triggerAddGiveAwayPlu(pluToGiveAway, plusToGiveAway)
                                }
                            } else {
                                irTableroInicial()
                            }
                        } else {
                            Toast.makeText(appContext, "Debe acabar el combo", Toast.LENGTH_LONG).show()
                        }
                    } else if (comboCubetaCantidad - descuento >= 0.0) {
                        // Short ids of plain products are categories: load their products instead
                        if (!plu.id.isNullOrEmpty() && plu.id!!.length <= 3 && plu.mod == "0") {
                            presenter.getPlusCategoria(plu.id!!, promocionImporte.toString())
                        } else {
                            preModificador = plu
                            if (promocionListener) {
                                presenter.filterPrices(plu)
                            }
                            // Character 42 of vec must exist, or this throws. When it is '1', txt
                            // is put before the name, or "*C*" when txt is null. The prefix is
                            // added before the indent so the indent ends up in front of it.
                            if (plu.vec!![42] == '1') {
                                if (plu.txt != null) {
                                    plu.longName = plu.txt!!.trim().toString() + " " + plu.longName
                                } else {
                                    plu.longName = "*C* " + plu.longName
                                }
                            }
                            // Long names get three leading spaces and short names six. The
                            // startsWith checks keep the indent from stacking when the same PLUv2
                            // instance is added again.
                            if (!plu.longName!!.startsWith("   ")) {
                                plu.longName = "   " + plu.longName
                            }
                            if (!plu.shortName!!.startsWith("      ")) {
                                plu.shortName = "      " + plu.shortName
                            }
                            plu.nota = notaActual
                            plu.quantity = cantidad
                            plu.hora = getHour()
                            // The PLUv2 object itself is stored in bill.products and newProducts,
                            // so later edits to it show in both. quantitiesArray grows in step
                            // with newProducts, so the same index gives a product's quantity.
                            bill.products.add(plu)
                            newProducts.add(plu)
                            quantitiesArray.add(cantidad)
                            comboCubetaCantidad -= descuento
                            updateTotal()
                            // The comparison is exact. Without a promotion, the combo returns to
                            // the first board once it is exactly filled. With a promotion it stays
                            // open until 88998 is pressed, so the give-away can be added.
                            if (comboCubetaCantidad == 0.0 && !promocionListener) {
                                irTableroInicial()
                            }
                        }
                    } else {
                        Toast.makeText(appContext, "Excedes los plus autorizados", Toast.LENGTH_LONG).show()
                    }
                } else if (plu.id == "88998") {
                    // 88998 closes the combo
                    if (comboCubetaCantidad <= 0.0) {
                        if (promocionListener) {
                            if (!pluAdded) {
                                presenter.triggerAddGiveAwayPlu(pluToGiveAway, plusToGiveAway)
                            }
                        } else {
                            irTableroInicial()
                        }
                    } else {
                        Toast.makeText(appContext, "Debe acabar el combo", Toast.LENGTH_LONG).show()
                    }
                } else if (comboCubetaCantidad - cantidad >= 0.0) {
                    // Short ids of plain products are categories: load their products instead
                    if (!plu.id.isNullOrEmpty() && plu.id!!.length <= 3 && plu.mod == "0") {
                        presenter.getPlusCategoria(plu.id!!, promocionImporte.toString())
                    } else {
                        preModificador = plu
                        if (promocionListener) {
                            presenter.filterPrices(plu)
                        }
                        if (plu.vec!![42] == '1') {
                            if (plu.txt != null) {
                                plu.longName = plu.txt!!.trim().toString() + " " + plu.longName
                            } else {
                                plu.longName = "*C* " + plu.longName
                            }
                        }
                        if (!plu.longName!!.startsWith("   ")) {
                            plu.longName = "   " + plu.longName
                        }
                        if (!plu.shortName!!.startsWith("      ")) {
                            plu.shortName = "      " + plu.shortName
                        }
                        plu.nota = notaActual
                        plu.quantity = cantidad
                        plu.hora = getHour()
                        bill.products.add(plu)
                        newProducts.add(plu)
                        quantitiesArray.add(cantidad)
                        comboCubetaCantidad -= cantidad
                        if (comboCubetaCantidad == 0.0 && !promocionListener) {
                            irTableroInicial()
                        }
                        updateTotal()
                    }
                } else {
                    Toast.makeText(appContext, "Excedes los plus autorizados", Toast.LENGTH_LONG).show()
                }
                // The typed quantity is reset after every product tap, including refused ones, so
                // it never carries over to the next tap.
                itemQuantity = -1.0
                itemQuantityTxt = ""
            }
        } else if (plu.id == "88990") {
            showCreateCategoryDialog()
        } else if (presenter.isModificator(plu)) {
            preModificador = plu
        } else if (plu.mod == "1") {
            isModificator(plu)
        }
    }

    /**
     * Handles a tap during the second-dish promotion. Each dish counts as one piece whatever
     * cantidad holds, because quantity is forced to 1.0.
     */
    private fun comboSegundoPlatilloProcess(plu: PLUv2) {
        if (!presenter.isModificator(plu) && plu.mod != "1") {
            if (plu.id == "88998") {
                // 88998 closes the combo and discounts the cheapest dish
                if (comboCubetaCantidad <= 0.0) {
                    // The promotion flag is cleared before the cheapest dish is discounted and the
                    // first board is shown.
                    promoSegundoPlatoProcess = false
                    descontarPlatilloMasBarato()
                    irTableroInicial()
                } else {
                    Toast.makeText(appContext, "Debe acabar el combo", Toast.LENGTH_LONG).show()
                }
            } else if (plu.id == "88991") {
                // 88991 goes back to the previous board
                if (tableroARegresar.isNotEmpty()) {
                    presenter.getNextBoard(tableroARegresar)
                }
            } else if (comboCubetaCantidad - 1 >= 0.0) {
                presenter.filterPrices(plu)
                plu.quantity = 1.0
                // The size is read before the add, so it is the index this dish will have in
                // newProducts. That keeps arregloDescuentoPosicion matched with arregloDescuento
                // entry by entry.
                arregloDescuentoPosicion.add(newProducts.size)
                if (!plu.longName!!.startsWith("   ")) {
                    plu.longName = "   " + plu.longName
                }
                plu.nota = notaActual
                plu.hora = getHour()
                arregloDescuento.add(plu)
                newProducts.add(plu)
                bill.products.add(plu)
                quantitiesArray.add(1.0)
                preModificador = plu
                comboCubetaCantidad -= 1
                updateTotal()
                // A dish with tablaSig moves straight to its next board. actualBoard remembers
                // which board that is.
                if (plu.tablaSig != null) {
                    actualBoard = plu.tablaSig!!
                    presenter.getNextBoard(plu.tablaSig)
                }
            } else {
                Toast.makeText(appContext, "Excedes los plus autorizados", Toast.LENGTH_LONG).show()
            }
        } else if (plu.id == "88990") {
            plu.nota = notaActual
            showCreateCategoryDialog()
        } else if (presenter.isModificator(plu)) {
            preModificador = plu
        } else if (plu.mod == "1") {
            isModificator(plu)
        }
    }

    /**
     * Rebuilds the 10 x 10 board grid. Each item is placed by its own row, column, span and
     * weight.
     */
    private fun agregarTablero(board: List<BoardTestObjectv2>, gridLayout: GridLayout) {
        // Removing the old views first makes a redraw replace the board instead of adding to it.
        gridLayout.removeAllViews()
        gridLayout.columnCount = 10
        gridLayout.rowCount = 10

        for (boardTestItem in board) {
            val view: View =
                when (boardTestItem.viewTye) {
                    1 -> {
                        View.inflate(context, R.layout.item_layout_type1, null).apply {
                            // In types 1 and 3, colorImage is read as an image path. In types 2
                            // and 4 it is read as a color.
                            if (boardTestItem.colorImage != null) {
                                findViewById<SimpleDraweeView>(R.id.itemImage).run {
                                    setImageURI(FileUtils.getImageUrl(boardTestItem.colorImage!!), null)
                                }
                            }

                            // The label falls back to shortName. If itemAspecto is null, the label
                            // is null.
                            if (boardTestItem.itemAspecto?.name != null) {
                                findViewById<AppCompatTextView>(R.id.itemName2).run {
                                    text = boardTestItem.itemAspecto!!.name
                                }
                            } else {
                                findViewById<AppCompatTextView>(R.id.itemName2).run {
                                    text = boardTestItem.itemAspecto?.shortName
                                }
                            }

                            // Color and typeface are set in both cases, so the layout's defaults
                            // never decide them.
                            if (boardTestItem.isWhiteLetter) {
                                findViewById<AppCompatTextView>(R.id.itemName2).run {
                                    setTextColor(
                                        ContextCompat.getColor(appContext, android.R.color.white)
                                    )
                                }
                            } else {
                                findViewById<AppCompatTextView>(R.id.itemName2).run {
                                    setTextColor(
                                        ContextCompat.getColor(appContext, android.R.color.black)
                                    )
                                }
                            }

                            if (boardTestItem.isBoldLetter) {
                                findViewById<AppCompatTextView>(R.id.itemName2).run {
                                    setTypeface(null, Typeface.BOLD)
                                }
                            } else {
                                findViewById<AppCompatTextView>(R.id.itemName2).run {
                                    setTypeface(null, Typeface.NORMAL)
                                }
                            }

                            findViewById<AppCompatTextView>(R.id.itemName2).run {
                                // The name shrinks from 15 dp down to 10 dp, 1 dp at a time, to
                                // fit the cell.
                                setAutoSizeTextTypeUniformWithConfiguration(
                                    10,
                                    15,
                                    1,
                                    TypedValue.COMPLEX_UNIT_DIP
                                )
                            }


                        }
                    }

                    2 -> {
                        View.inflate(context, R.layout.item_layout_type2, null).apply {
                            if (boardTestItem.colorImage != null) {
                                if (boardTestItem.colorImage!!.isNotEmpty()) {
                                    // Color.parseColor throws on text it does not recognise. The
                                    // catch leaves the card with its layout color.
                                    try {
                                        findViewById<MaterialCardView>(R.id.productCardView).run {
                                            setCardBackgroundColor(
                                                Color.parseColor(
                                                    boardTestItem.colorImage
                                                )
                                            )
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }

                            if (boardTestItem.itemAspecto?.name != null) {
                                findViewById<AppCompatTextView>(R.id.itemName).run {
                                    text = boardTestItem.itemAspecto!!.name
                                }
                            } else {
                                findViewById<AppCompatTextView>(R.id.itemName).run {
                                    text = boardTestItem.itemAspecto?.shortName
                                }
                            }

                            if (boardTestItem.isWhiteLetter) {
                                findViewById<AppCompatTextView>(R.id.itemName).run {
                                    setTextColor(
                                        ContextCompat.getColor(appContext, android.R.color.white)
                                    )
                                }
                            } else {
                                findViewById<AppCompatTextView>(R.id.itemName).run {
                                    setTextColor(
                                        ContextCompat.getColor(appContext, android.R.color.black)
                                    )
                                }
                            }

                            if (boardTestItem.isBoldLetter) {
                                findViewById<AppCompatTextView>(R.id.itemName).run {
                                    setTypeface(null, Typeface.BOLD)
                                }
                            } else {
                                findViewById<AppCompatTextView>(R.id.itemName).run {
                                    setTypeface(null, Typeface.NORMAL)
                                }
                            }

                        }
                    }

                    3 -> {
                        View.inflate(context, R.layout.item_layout_type3, null).apply {
                            if (boardTestItem.colorImage != null) {
                                findViewById<SimpleDraweeView>(R.id.itemImage2).run {
                                    setImageURI(FileUtils.getImageUrl(boardTestItem.colorImage!!), null)
                                }
                            }
                        }
                    }

                    4 -> {
                        View.inflate(context, R.layout.item_layout_type2, null).apply {
                            if (boardTestItem.colorImage != null) {
                                if (boardTestItem.colorImage!!.isNotEmpty()) {
                                    findViewById<MaterialCardView>(R.id.productCardView).run {
                                        setCardBackgroundColor(Color.parseColor(boardTestItem.colorImage))
                                    }
                                }
                            }
                            findViewById<AppCompatTextView>(R.id.itemName).run {
                                visibility = View.GONE
                            }
                        }
                    }

                    5 -> {
                        View.inflate(context, R.layout.item_layout_type2, null).apply {
                            findViewById<MaterialCardView>(R.id.productCardView).run {
                                setCardBackgroundColor(Color.TRANSPARENT)
                            }
                        }
                    }

                    else -> {
                        View.inflate(context, R.layout.item_layout_type3, null)
                    }
                }

            gridLayout.addView(view)
            val layoutParams = GridLayout.LayoutParams().apply {
                marginStart = 4
                topMargin = 8
                marginEnd = 8
                leftMargin = 2
                val rowSpec = GridLayout.spec(
                    boardTestItem.row,
                    boardTestItem.rowSpan,
                    boardTestItem.rowWeight
                )
                val columnSpec = GridLayout.spec(
                    boardTestItem.column,
                    boardTestItem.columnSpan,
                    boardTestItem.columnWeight
                )

                // Zero width and height let GridLayout share the cell space by the row and column
                // weights.
                height = 0
                width = 0

                this.rowSpec = rowSpec
                this.columnSpec = columnSpec
            }

            view.layoutParams = layoutParams
            // Empty cells are INVISIBLE rather than GONE, so they still hold their place in the
            // grid, and their clicks are ignored below.
            if (!boardTestItem.hasItem) {
                view.visibility = View.INVISIBLE
            }

            view.setOnClickListener {
                if (boardTestItem.hasItem) {
                    if (boardTestItem.noShowClass) {
                        when (boardTestItem.itemAspecto?.type) {
                        }
                    } else {
                        when (boardTestItem.itemAspecto?.type) {
                        }
                    }
                }
            }
        }
    }
}
