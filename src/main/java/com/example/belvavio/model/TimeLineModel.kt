/*
 * A plain timeline row: a title, an integer type and a mutable hasPoint flag.
 */
package com.example.belvavio.model

data class TimeLineModel(
    val title: String,
    val type: Int,
    var hasPoint: Boolean
)
