/*
 * Part of the stand-in for the rest of com.bravirio.android.kotlin.extract (see IntentImpl.kt):
 * one SharedPreferences file, named at init, behind the sp_ functions. Objects are kept as
 * Base64 text of their Java serialization.
 */
package com.bravirio.android.kotlin.extract.sp

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

object SharedPreferenceImpl {
    private var name = "shared_preference"
    private var mode = Context.MODE_PRIVATE

    fun init(context: Context, name: String, mode: Int) {
        this.name = name
        this.mode = mode
    }

    private fun prefs(context: Context): SharedPreferences = context.getSharedPreferences(name, mode)

    fun getString(context: Context, key: String, defValue: String): String =
        prefs(context).getString(key, defValue) ?: defValue

    fun saveString(context: Context, key: String, value: String) {
        prefs(context).edit().putString(key, value).apply()
    }

    fun getObject(context: Context, key: String): Any? {
        val text = prefs(context).getString(key, null) ?: return null
        return ObjectInputStream(ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT))).use { it.readObject() }
    }

    fun saveObject(context: Context, key: String, value: Any) {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(value) }
        saveString(context, key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT))
    }

    fun clear(context: Context) {
        prefs(context).edit().clear().apply()
    }
}
