package com.example.belvavio.model

import java.io.Serializable

/**
 * One answer option of an objective question: its letter (or digit) and whether it is ticked.
 */
data class KeguanOpitonModel(var option: Char = ' ', var isChecked: Boolean = false) : Serializable
