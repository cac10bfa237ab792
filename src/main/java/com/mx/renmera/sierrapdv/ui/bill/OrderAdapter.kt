package com.mx.renmera.sierrapdv.ui.bill

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.model.PLUv2
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * OrderAdapter is the adapter that tells the order RecyclerView the current products and information
 * to be rendered
 *
 * @param products The list of products in the given order
 * @param descriptionNeeded Wether to add or not the description to the name of the product, if there is a combo conflict
 * @param comboName The description of the combo
 * @param listener The listener that also saves the position of the element on the list
 * @param context The [Context] that allows the [Resources] use through string resources.
 * */
class OrderAdapter(private val products: List<PLUv2>, private val descriptionNeeded:Boolean,
                   private val comboName:String, private val listener: PluListener,
                    private val context: Context) : RecyclerView.Adapter<OrderAdapter.ProductViewHolder>() {

    /**
     *  Infalte the view corresponding to the order item view holder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the XML layout params apply.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.order_item_layout, parent, false)
        return ProductViewHolder(v)
    }

    /**
     *  items in the order count
     */
    override fun getItemCount(): Int {
        return products.size
    }

    /**
     *  Assing the values to the view holder fields
     */
    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        // The Context is passed down only to format string resources.
        holder.assignateData(products[position], descriptionNeeded, comboName, context)

        holder.itemView.setOnClickListener {
            listener.removeNewPlu(position)
        }
    }

    /**
     *  Class containing all the fields
     */
    class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder, so rebinding a recycled row does no view-tree
         * search.
         */
        val nombre = itemView.findViewById<AppCompatTextView>(R.id.productName)
        val precioUnitario = itemView.findViewById<AppCompatTextView>(R.id.productUnitPrice)
        val precioTotal = itemView.findViewById<AppCompatTextView>(R.id.productTotalPrice)
        val numNota = itemView.findViewById<AppCompatTextView>(R.id.productNote)
        val hora = itemView.findViewById<AppCompatTextView>(R.id.producthora)

        /**
         *  Assing the values tp the object fields
         */
        fun assignateData(product: PLUv2, descriptionNeeded:Boolean, comboName:String, context: Context) {
            // A longName containing ';' or parsing as an integer is replaced by shortName.
            // Otherwise, when descriptionNeeded, the combo name is appended in lowercase, e.g.
            // "Taco  *combo*".
            val nameTrimmed = if (product.longName?.contains(';')!! || product.longName?.toIntOrNull() != null)  product.shortName else if(descriptionNeeded) "${product.longName}" + "  *${comboName.toLowerCase()}*" else product.longName

            val spannableName = SpannableString("$nameTrimmed X${product.quantity}")
            // Colors from the last "X" to the end, i.e. only the quantity suffix, even if the name
            // holds an X. For "Taco X2" only "X2" is red.
            spannableName.setSpan(ForegroundColorSpan(Color.RED), spannableName.lastIndexOf("X"),
                    spannableName.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            nombre.text = spannableName

            // Both branches set a color because holders are recycled; without the else, a reused
            // row would stay yellow.
            if (product.canceled == "V") { //if the products is already canceled then its background willchange to yellow
                itemView.setBackgroundColor(Color.YELLOW)
            } else {
                itemView.setBackgroundColor(Color.WHITE)
            }
            val unitPrice = BigDecimal(product.todaysPrice).setScale(2, RoundingMode.HALF_EVEN) //Round the unit price
            // The product is taken before rounding, so HALF_EVEN applies once to the total: 0.125
            // x 3 gives 0.38, not 3 x 0.12 = 0.36.
            val total = BigDecimal(product.todaysPrice * product.quantity).setScale(2, RoundingMode.HALF_EVEN) //Round the total price

            precioUnitario.text = context.getString(R.string.total_string, unitPrice) //Unit price
            precioTotal.text = context.getString(R.string.total_string, total) //Total price
            numNota.text = context.getString(R.string.nota_string, "${product.nota}") //Note number
            if (!product.hora.isNullOrEmpty()) { //Time when the PLU was added (if available)
                hora.text = context.getString(R.string.hora_string, "${product.hora}")
            } else {
                // Cleared so a recycled row does not keep the previous product's time.
                hora.text = ""
            }
        }
    }

    /**
     *  Interface that saves the position of the element on the Plu Listener
     */
    interface PluListener {
        fun removeNewPlu(position: Int)
    }
}
