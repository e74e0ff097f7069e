/*
 * Pairs a nullable title and an id with a mutable hasPoint flag.
 */
package com.example.belvavio.model

data class DetailTitleModel(
    val title: String?,
    val id: Int,
    var hasPoint: Boolean
)
