/*
 * Builds an AlertDialog around an inflated layout whose RecyclerView is set up as a four-column
 * grid. It creates its presenter inside onCreateDialog. The presenter is asked for sale types on
 * every resume. Its subscription is cancelled on pause, so results stop arriving once the dialog
 * leaves the foreground.
 */
package com.mx.renmera.sierrapdv.ui.accounts.tipo_venta

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mx.renmera.sierrapdv.R
import com.mx.renmera.sierrapdv.data.model.TipoVenta

class SelectTipoVentaDialog : DialogFragment(), View.OnClickListener, SelectTipoVentaContract.View{

    private lateinit var progressDialog: ProgressDialog
    private var presenter: SelectTipoVentaPresenter? = null
    private lateinit var mainView:android.view.View

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!)
        val inflater = activity!!.layoutInflater
        // mainView has to be assigned before initRecycler runs, because initRecycler looks the
        // RecyclerView up through it.
        mainView = inflater.inflate(R.layout.tipo_venta_dialog, null)
        // Build the presenter here, after the fragment is attached, because its initializers read
        // appContext with !!.
        presenter = SelectTipoVentaPresenter(this)
        initRecycler()
        builder.setView(mainView)
        return builder.create()
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecycler()
    }

    override fun onResume() {
        super.onResume()
        presenter?.getTiposDeVenta()
    }

    override fun onPause() {
        super.onPause()
        presenter?.subscription?.unsubscribe()
    }

    override fun onClick(v: android.view.View?) {
        TODO("Not yet implemented")
    }

    override fun setTiposDeVenta(list: List<TipoVenta>) {

    }

    override fun showProgressBar() {
        progressDialog = ProgressDialog(context)
        if (progressDialog.isShowing) {
            hideProgressBar()
        }
        progressDialog.setTitle("Espere...")
        progressDialog.setMessage("Espere...")
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        // The dialog cannot be cancelled, so only hideProgressBar removes it.
        progressDialog.setCancelable(false)
        progressDialog.show()
    }

    override fun hideProgressBar() {
        // The isInitialized guard lets hideProgressBar run safely when showProgressBar never ran,
        // for example from the presenter's onError.
        if (::progressDialog.isInitialized) progressDialog.dismiss()
    }

    override val appContext: Context?
        get() = context

    override fun initRecycler() {
        mainView.findViewById<RecyclerView>(R.id.tipos_aventa_recycler).setHasFixedSize(true)
        // The RecyclerView is searched in mainView because the dialog's content is this inflated
        // layout.
        mainView.findViewById<RecyclerView>(R.id.tipos_aventa_recycler).layoutManager = GridLayoutManager(context!!, 4)
    }


}
