/*
 * Splits sale-type selection into two roles. The View supplies a Context, shows and hides progress
 * and receives a TipoVenta list. The Presenter exposes a Context and a getTiposDeVenta request.
 */
package com.mx.renmera.sierrapdv.ui.accounts.tipo_venta

import android.content.Context

import com.mx.renmera.sierrapdv.data.model.TipoVenta

interface SelectTipoVentaContract {
    interface View {
        val appContext: Context?
        fun setTiposDeVenta(tipos:List<TipoVenta>)
        fun showProgressBar()
        fun hideProgressBar()
        fun initRecycler()
    }

    interface Presenter {
        val appContext: Context?
        fun getTiposDeVenta()
    }
}
