/*
 * Renders BoardItemv2 products in one of three row layouts and forwards a tap on a row to a
 * ProductClickListener. The layout is chosen by which of the image and name fields are present.
 * getItemViewType picks a code, and onCreateViewHolder inflates the matching layout and holder.
 * onBindViewHolder casts the holder back by that same code before filling it, so the three codes
 * must stay in step across these methods.
 */
package com.mx.renmera.sierrapdv.ui.bill.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.card.MaterialCardView
import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.model.BoardItemv2

class ItemsAdapter(
    private val products: List<BoardItemv2>,
    private val productClickListener: ProductClickListener
) :
    RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val view: View
        return when (viewType) {
            1 -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_layout_type1, parent, false)
                ItemViewHolder(view)
            }
            2 -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_layout_type2, parent, false)
                ImagelessItemViewHolder(view)
            }
            else -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_layout_type3, parent, false)
                ItemViewHolderNoName(view)
            }
        }
    }

    /**
     * With img and name both set the result is 1, an image with a name. With img set but name null
     * the result is 3, an image only. With img null the result is 2 whatever name holds, so a
     * product with neither field still takes the text-and-colour layout with an empty name.
     */
    override fun getItemViewType(position: Int): Int {
        if (products[position].img!=null){
            if (products[position].name != null){
                return 1
            }else{
                return 3
            }
        }else{
            return 2
        }
    }

    override fun getItemCount(): Int {
        return products.size
    }

    override fun onBindViewHolder(
        holder: androidx.recyclerview.widget.RecyclerView.ViewHolder,
        position: Int
    ) {
        holder.itemView.setOnClickListener {
            productClickListener.onProductClick(products[position])
        }
        // Each cast matches the holder built in onCreateViewHolder for the same view type;
        // changing one mapping without the other throws ClassCastException.
        when (holder.itemViewType) {
            1 ->
                (holder as ItemViewHolder).assignateData(products[position])
            2 ->
                (holder as ImagelessItemViewHolder).assignateData(products[position])
            else ->
                (holder as ItemViewHolderNoName).assignateData(products[position])
        }
    }

    class ItemViewHolder(itemView: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(
            itemView
        ) {
        fun assignateData(product: BoardItemv2) {
            val itemName: AppCompatTextView = itemView.findViewById(R.id.itemName2)
            // A null name leaves the label empty; trim only drops surrounding whitespace.
            itemName.text = product.name?.trim()
            itemView.findViewById<SimpleDraweeView>(R.id.itemImage).setImageURI(product.img)
        }
    }

    class ImagelessItemViewHolder(itemView: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        fun assignateData(product: BoardItemv2) {
            val itemName: AppCompatTextView = itemView.findViewById(R.id.itemName)
            itemName.text = product.name?.trim()
            val productCard: MaterialCardView = itemView.findViewById(R.id.productCardView)
            // color is passed straight to the card as a colour int, which becomes the background
            // for rows without an image.
            productCard.setCardBackgroundColor(product.color)
        }
    }

    class ItemViewHolderNoName(itemView: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        fun assignateData(product: BoardItemv2) {
            val itemImage: SimpleDraweeView = itemView.findViewById(R.id.itemImage2)
            itemImage.setImageURI(product.img)
        }
    }

    interface ProductClickListener {
        fun onProductClick(product: BoardItemv2)
    }
}
