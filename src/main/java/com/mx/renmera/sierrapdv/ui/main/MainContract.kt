/*
 * Declares the callbacks that link the main screen, its presenter and its inactivity timer: the
 * view supplies a context, and the presenter handles the session and account status.
 */
package com.mx.renmera.sierrapdv.ui.main

import android.content.Context

interface MainContract {

    interface View {
        fun getAppContext(): Context?
    }

    interface Presenter{
        fun getAppContext(): Context?
        fun checkSomeonesLogged(): Boolean
        fun logout()
        fun login(employeeId:String)
        fun deleteAccount(id: Int)
        fun changeStatus(accountId: Int, status: String)
    }

    interface InteractionTimer{
        fun onTimeOutInteration()
    }

}
