// Stand-in for Firebase Crashlytics (crashlytics-ktx): a crash reporter that sends nothing; it
// keeps the custom keys that the app sets, with only the members the splash uses.
package com.google.firebase.crashlytics.ktx

import com.google.firebase.ktx.Firebase

class FirebaseCrashlytics internal constructor() {
    val customKeys = LinkedHashMap<String, String?>()

    companion object {
        internal val instance = FirebaseCrashlytics()
    }
}

class KeyValueBuilder internal constructor(private val crashlytics: FirebaseCrashlytics) {
    fun key(key: String, value: String?) {
        crashlytics.customKeys[key] = value
    }
}

val Firebase.crashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics.instance

fun FirebaseCrashlytics.setCustomKeys(init: KeyValueBuilder.() -> Unit) {
    KeyValueBuilder(this).init()
}
