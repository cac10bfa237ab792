/*
 * Shows a four-column grid of board products taken from the fragment arguments and acts as the
 * click listener for that grid. onViewCreated reads the list stored under PRODUCTS. It then sets
 * up the RecyclerView and hands it an ItemsAdapter built from that list and this fragment.
 */
package com.mx.renmera.sierrapdv.ui.bill.items

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.model.BoardItemv2
import com.mx.renmera.sierrapdv.data.model.PLUv2

class ItemsFragment : Fragment(), ItemsAdapter.ProductClickListener {

    var onProductSetListener: OnProductSetListener? = null

    private lateinit var products: ArrayList<BoardItemv2>

    companion object {
        // Argument key under which callers store the parcelable BoardItemv2 list.
        const val PRODUCTS = "PRODUCTS"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_items, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the arguments or the PRODUCTS list are missing, the !! throws NullPointerException,
        // so callers must supply the list under PRODUCTS before the view is created.
        products = arguments?.getParcelableArrayList<BoardItemv2>(PRODUCTS)!!
        requireView().findViewById<RecyclerView>(R.id.itemsRecycler).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.itemsRecycler).layoutManager =
            GridLayoutManager(
                context,
                4
            )

        requireView().findViewById<RecyclerView>(R.id.itemsRecycler).adapter =
            ItemsAdapter(products, this)
    }

    override fun onProductClick(product: BoardItemv2) {

    }

    interface OnProductSetListener {
        fun onProductSet(product: PLUv2)
    }
}
