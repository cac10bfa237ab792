package com.mx.renmera.sierrapdv

import android.app.Application
import com.facebook.drawee.backends.pipeline.Fresco
import io.realm.Realm

/**
 * Initialises the libraries that the screens use before any of them starts: Realm, which
 * RealmUtils opens in the presenters' constructors, and Fresco, which the board cells'
 * SimpleDraweeView needs before they inflate.
 */
class PdvApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Realm.init(this)
        Fresco.initialize(this)
    }
}
