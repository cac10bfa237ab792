/*
 * Loads sale types for a SelectTipoVentaContract.View. When the connection check passes, it
 * subscribes to the data manager's list on an IO thread and delivers it on the main thread to
 * setTiposDeVenta. Otherwise it shows a no-internet dialog. The Subscription sits in a public
 * field so the owning dialog can unsubscribe it. Errors hide the view's progress bar and show a
 * generic error dialog.
 */
package com.mx.renmera.sierrapdv.ui.accounts.tipo_venta

import android.content.Context
import android.util.Log

import com.mx.renmera.sierrapdv.data.manager.DataManager
import com.mx.renmera.sierrapdv.data.model.TipoVenta
import com.mx.renmera.sierrapdv.util.NetworkUtil
import com.mx.renmera.sierrapdv.util.SharedPreferencesConnector
import com.mx.renmera.sierrapdv.util.ViewCommonFunctions

import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SelectTipoVentaPresenter (val view:SelectTipoVentaContract.View) : SelectTipoVentaContract.Presenter {
    /**
     * These initializers read the view's context with !!, so building the presenter before the
     * view has a context throws.
     */
    val dataManager = DataManager(appContext!!)
    private val connector = SharedPreferencesConnector.getInstances(view.appContext!!)

    val tipos = ArrayList<TipoVenta>()
    var subscription: Subscription? = null

    override val appContext: Context?
        get() = view.appContext

    override fun getTiposDeVenta() {
        if (NetworkUtil.checkInternetConnection(appContext!!)) {
            subscription = dataManager.getAllTiposVenta()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<List<TipoVenta>>() {
                    override fun onCompleted() {
                        Log.d("getAccounts", "Completed")
                    }

                    override fun onError(e: Throwable?) {
                        view.hideProgressBar()
                        e?.printStackTrace()
                        appContext?.let { ViewCommonFunctions.showUnknowError(it) }
                    }

                    override fun onNext(t: List<TipoVenta>?) {
                        // A null list throws here instead of reaching the view.
                        view.setTiposDeVenta(t!!)
                    }
                })
        } else {
            appContext?.let { ViewCommonFunctions.showNoInternetDialog(it) }
        }
    }

}
