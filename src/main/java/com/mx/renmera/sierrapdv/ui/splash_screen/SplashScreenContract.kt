/*
 * Defines the two-way link between the splash screen and its presenter: the view supplies a
 * context and accepts the board result and navigation calls, while the presenter runs the board
 * and employee lookups and exposes stored preference values as non-null strings.
 */
package com.mx.renmera.sierrapdv.ui.splash_screen

import android.content.Context

interface SplashScreenContract {
    interface View {
        val appContext: Context?
        fun continueFlow()
        fun requestPermissions(requestCode: Int)
        fun setTableroInicial(tablero: String)
    }

    interface Presenter {
        val appContext: Context?
        fun begingProcess(tablero:String)
        fun getBoardItemsDB(boardId: String)
        fun getTableroInicial()
        fun getUserInfo(id: String, tableroInicial: String)
        val nameTag: String
        val actualPos: String
        val lastEmploy: String
        val configEmploy: String
        val configHost: String
    }
}
