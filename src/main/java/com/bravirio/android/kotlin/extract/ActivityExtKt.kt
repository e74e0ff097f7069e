/*
 * Switches which fragment is visible in a container of a FragmentActivity, with one overload for
 * framework fragments and one for support fragments; each builds its change inside inTransaction,
 * which begins a transaction, runs the given block on it and then commits.
 */
@file:JvmName("ActivityExtKt")

package com.bravirio.android.kotlin.extract

import android.app.Fragment
import android.app.FragmentManager
import android.app.FragmentTransaction
import android.support.v4.app.FragmentActivity

fun FragmentActivity._switchFragment(fragment: Fragment?, to: Fragment, container: Int) {
    fragmentManager.inTransaction {
        // A null current fragment means there is nothing to hide, so replace simply fills the
        // container with the target.
        if (fragment == null) {
            replace(container, to)
        } else {
            // Hiding instead of removing keeps the old fragment alive; the target is added only
            // the first time it is switched to and just shown on later switches.
            if (!to.isAdded) {
                hide(fragment).add(container, to)
            } else {
                hide(fragment).show(to)
            }
        }
    }
}

fun FragmentActivity._switchFragment(fragment: android.support.v4.app.Fragment?, to: android.support.v4.app.Fragment, container: Int) {
    supportFragmentManager.inTransaction {
        if (fragment == null) {
            replace(container, to)
        } else {
            if (!to.isAdded) {
                hide(fragment).add(container, to)
            } else {
                hide(fragment).show(to)
            }
        }
    }
}

fun FragmentManager.inTransaction(func: FragmentTransaction.() -> Unit) {
    val fragmentTransaction = beginTransaction()
    fragmentTransaction.func()
    fragmentTransaction.commit()
}

fun android.support.v4.app.FragmentManager.inTransaction(func: android.support.v4.app.FragmentTransaction.() -> Unit) {
    val fragmentTransaction = beginTransaction()
    fragmentTransaction.func()
    fragmentTransaction.commit()
}
