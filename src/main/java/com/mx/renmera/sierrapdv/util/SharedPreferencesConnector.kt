/*
 * Wraps one SharedPreferences file for reading and writing booleans, strings and Gson-serialized
 * objects. Every key is a string resource id, resolved through context.getString before use, so
 * readers and writers must pass the same resource id. getInstances opens the private file named
 * after the app_name string.
 */
package com.mx.renmera.sierrapdv.util

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.mx.renmera.sierrapdv.R

/**
 * <h1>SharedPreferencesConnector</h1>
 * SharedPreferencesConnector handles common shared preferences queries without repeating code.
 */
class SharedPreferencesConnector(private val sharedPreferences: SharedPreferences, val context: Context) {
    /**
     * commit writes synchronously and returns whether the write succeeded; writeString and
     * writeJSON behave the same way.
     */
    fun writeBoolean(key: Int, value: Boolean): Boolean {
        val sharedPreferencesEditor = sharedPreferences.edit()
        sharedPreferencesEditor.putBoolean(this.context.getString(key), value)
        return sharedPreferencesEditor.commit()
    }

    /**
     * Returns false when the key was never written.
     */
    fun readBoolean(key: Int): Boolean {
        return sharedPreferences.getBoolean(this.context.getString(key), false)
    }

    /**
     * apply saves in the background and reports no result, unlike the write methods; deleteString
     * does the same.
     */
    fun removeValue(key: Int) {
        val sharedPreferencesEditor = sharedPreferences.edit()
        sharedPreferencesEditor.remove(this.context.getString(key))
        sharedPreferencesEditor.apply()
    }

    fun writeString(key: Int, data: String): Boolean {
        val sharedPreferencesEditor = sharedPreferences.edit()
        sharedPreferencesEditor.putString(this.context.getString(key), data)
        return sharedPreferencesEditor.commit()
    }

    /**
     * Returns null when the key was never written.
     */
    fun readString(key: Int): String? {
        return sharedPreferences.getString(this.context.getString(key), null)
    }

    fun writeJSON(key: Int, value: Any): Boolean {
        val sharedPreferencesEditor = sharedPreferences.edit()
        val json = Gson().toJson(value)
        sharedPreferencesEditor.putString(this.context.getString(key), json)
        return sharedPreferencesEditor.commit()
    }

    /**
     * If the key is absent, the JSON is null and Gson returns null, which an inferred non-null T
     * does not reveal to the caller.
     */
    fun <T> readJSON(type: Class<T>, key: Int): T {
        val json = sharedPreferences.getString(context.getString(key), null)
        return Gson().fromJson(json, type)
    }

    /**
     * Clears every key in the file, not only the values stored through writeJSON.
     */
    fun clearJSON(): Boolean {
        val sharedPreferencesEditor = sharedPreferences.edit()
        sharedPreferencesEditor.clear()
        return sharedPreferencesEditor.commit()
    }

    fun deleteString(key: Int) {
        sharedPreferences.edit().remove(context.getString(key)).apply()
    }

    companion object {
        fun getInstances(context: Context): SharedPreferencesConnector {
            val sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
            return SharedPreferencesConnector(sharedPreferences, context)
        }
    }
}
