/*
 * Holds one item's name, id, teacher_id, icon text, an optional colour Int and an indicator flag.
 */
package com.example.belvavio.model

data class KeChengLocalModel(
    val name: String,
    val id: String,
    val teacher_id: String,
    val icon: String,
    val iconBgColor: Int?,
    val indicator: Boolean
)
