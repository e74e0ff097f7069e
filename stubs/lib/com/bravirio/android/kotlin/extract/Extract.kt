/*
 * Part of the stand-in for the rest of com.bravirio.android.kotlin.extract (see impl/IntentImpl.kt):
 * the top-level toast, log, size and preference helpers, and starting an activity by its type.
 */
@file:JvmName("Extract")

package com.bravirio.android.kotlin.extract

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import android.widget.Toast
import com.bravirio.android.kotlin.extract.impl.IntentImpl
import com.bravirio.android.kotlin.extract.impl.LogImpl
import com.bravirio.android.kotlin.extract.sp.SharedPreferenceImpl

/** Shows nothing for null or empty text. */
fun _toast(context: Context?, msg: String?) {
    if (context != null && !msg.isNullOrEmpty()) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

@JvmName("toastHere")
fun Context._toast(msg: String?) = _toast(this, msg)

fun Fragment._toast(msg: String?) = _toast(activity, msg)

fun _d(msg: String, tag: String? = null) = LogImpl.d(tag, msg)

fun _i(tag: String?, msg: String) = LogImpl.i(tag, msg)

fun Context._dip2px(dip: Int): Int = (dip * resources.displayMetrics.density + 0.5f).toInt()

fun sp_getString(context: Context, key: String, defValue: String): String? =
    SharedPreferenceImpl.getString(context, key, defValue)

fun sp_saveString(context: Context, key: String, value: String) = SharedPreferenceImpl.saveString(context, key, value)

fun sp_getObject(context: Context, key: String): Any? = SharedPreferenceImpl.getObject(context, key)

fun sp_saveObject(context: Context, key: String, value: Any) = SharedPreferenceImpl.saveObject(context, key, value)

fun sp_clear(context: Context) = SharedPreferenceImpl.clear(context)

inline fun <reified T : Activity> Context?.startAcivity(vararg extras: Pair<String, Any?>) {
    IntentImpl.startAcivity(this, T::class.java, *extras)
}

inline fun <reified T : Activity> Fragment.startAcivity(vararg extras: Pair<String, Any?>) {
    IntentImpl.startAcivity(activity, T::class.java, *extras)
}
