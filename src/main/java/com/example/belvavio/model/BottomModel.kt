/*
 * Describes one item by id, name, before and after icon strings and a count; all fields are
 * mutable, carry @Expose for Gson, and the class is Java-serializable.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

import java.io.Serializable

//底部导航存储类
data class BottomModel(
        @Expose
        var id        : Int,
        @Expose
        var name      : String,
        @Expose
        var icon_before  : String,
        @Expose
        var icon_after   : String,
        @Expose
        var count     : Int
) : Serializable {
        private val serialVersionUID: Long = 1949867810643762065L
}
