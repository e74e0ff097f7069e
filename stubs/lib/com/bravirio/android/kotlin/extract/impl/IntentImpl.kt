/*
 * Part of the stand-in for the rest of com.bravirio.android.kotlin.extract, which no registry
 * serves: written here from the app's calls. Starts activities with extras given as pairs.
 */
package com.bravirio.android.kotlin.extract.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import java.io.Serializable

object IntentImpl {

    fun startAcivity(context: Context?, clazz: Class<*>, vararg extras: Pair<String, Any?>) {
        context?.startActivity(intentOf(context, clazz, extras))
    }

    @JvmName("startAcivityWithArray")
    fun startAcivity(context: Context?, clazz: Class<*>, extras: Array<out Pair<String, Any?>>) {
        startAcivity(context, clazz, *extras)
    }

    fun startActivityForResult(activity: Activity, clazz: Class<*>, requestCode: Int, vararg extras: Pair<String, Any?>) {
        activity.startActivityForResult(intentOf(activity, clazz, extras), requestCode)
    }

    @JvmName("startActivityForResultWithArray")
    fun startActivityForResult(activity: Activity, clazz: Class<*>, requestCode: Int, extras: Array<out Pair<String, Any?>>) {
        startActivityForResult(activity, clazz, requestCode, *extras)
    }

    fun startActivityForResult(fragment: Fragment, clazz: Class<*>, requestCode: Int, extras: Array<out Pair<String, Any?>>) {
        fragment.startActivityForResult(intentOf(fragment.requireContext(), clazz, extras), requestCode)
    }

    /**
     * Lists of strings travel as string array lists; other lists and every other Serializable go
     * in as Serializable.
     */
    fun intentOf(context: Context, clazz: Class<*>, extras: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(context, clazz)
        for ((key, value) in extras) {
            when {
                value == null -> intent.putExtra(key, null as String?)
                value is String -> intent.putExtra(key, value)
                value is Int -> intent.putExtra(key, value)
                value is Long -> intent.putExtra(key, value)
                value is Boolean -> intent.putExtra(key, value)
                value is Bundle -> intent.putExtra(key, value)
                value is List<*> && value.all { it is String } ->
                    intent.putStringArrayListExtra(key, ArrayList(value.map { it as String }))
                value is List<*> -> intent.putExtra(key, ArrayList(value) as Serializable)
                value is Serializable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Extra $key of type ${value.javaClass.name} cannot go into an Intent")
            }
        }
        return intent
    }
}
