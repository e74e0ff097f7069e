/*
 * Immutable value pairing an integer id with a name; equality compares both fields.
 */
package com.example.belvavio.model

data class MModule(val id: Int, val name: String)
