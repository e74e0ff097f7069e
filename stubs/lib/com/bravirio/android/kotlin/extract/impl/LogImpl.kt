/*
 * Part of the stand-in for the rest of com.bravirio.android.kotlin.extract (see IntentImpl.kt):
 * the switch and tag behind _d and _i.
 */
package com.bravirio.android.kotlin.extract.impl

import android.util.Log

object LogImpl {
    var debug = false
        private set
    var tag = "LogImpl"
        private set

    fun init(debug: Boolean, tag: String) {
        this.debug = debug
        this.tag = tag
    }

    fun d(tag: String?, msg: String) {
        if (debug) Log.d(tag ?: this.tag, msg)
    }

    fun i(tag: String?, msg: String) {
        if (debug) Log.i(tag ?: this.tag, msg)
    }
}
