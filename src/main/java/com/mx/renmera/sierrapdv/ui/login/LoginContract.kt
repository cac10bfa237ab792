/*
 * Defines the login screen's two sides. The View side receives login outcomes and progress
 * changes. The Presenter side runs login by employee id, reads and saves device settings, and ends
 * the session.
 */
package com.mx.renmera.sierrapdv.ui.login

import android.content.Context

interface LoginContract {
    interface View {

        fun onLoginSuccessful()
        fun onLoginNOTSuccessful()
        fun showProgress()
        fun hideProgress()
        /**
         * May be null, so any code that uses the context has to handle null.
         */
        val appContext: Context?
        fun restartApp()
        fun incorrectVersion()
        fun showPasswordPath()
        fun onPasswordWrong()
    }

    interface Presenter {

        fun login(employeeId: String)
        fun getRestaurantName(): String
        fun getAppContext(): Context?
        fun getEmployNumber(): String?
        fun getEmployName(): String
        fun isManager(): Boolean
        fun getSecondaryPos(): String?
        fun getPrincipalPosTag(): String?
        fun getSecondaryPosTag(): String?
        fun getIP(): String?
        fun getSelectedPos(): Boolean
        /**
         * Pairs with getPassword and deletePasswordConfig; together they control whether a
         * password is asked for.
         */
        fun getPassDecision(): Boolean
        fun getPassword(): String?
        fun getPos(): String?
        /**
         * All settings are passed in one call. An empty secondPos or secondPosTag is not saved.
         */
        fun saveSettings(
            ip: String,
            pos: String,
            secondPos: String,
            posTag: String,
            secondPosTag: String,
            selectedPos: Boolean,
            passwordSelection: Boolean,
            password: String,
            employNumber: String,
            restaurant: String
        )
        fun deletePasswordConfig()
        /**
         * Updates only the selected-pos flag, unlike saveSettings, which writes everything at
         * once.
         */
        fun setSelectedPos(selection: Boolean)
        fun isEmploySet(): Boolean
        fun isTarjetaNecesaria(): Boolean
        fun isHuellaNecesaria(): Boolean
        /**
         * Returns Boolean?, so the result can be unknown as well as true or false.
         */
        fun isTabletAutorizada(): Boolean?
        fun getGeneralParams()
        fun logout()
    }
}
