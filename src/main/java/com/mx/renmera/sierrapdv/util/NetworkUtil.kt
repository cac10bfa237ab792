package com.mx.renmera.sierrapdv.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * Every server call asks this first; false means no request is made and the no-internet dialog is
 * shown instead.
 */
object NetworkUtil {

    fun checkInternetConnection(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
