/*
 * Holds one student's entry, and is Serializable so it can go through Java serialization.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose
import java.io.Serializable

/**
 * Only sign_status is var, so it can change after parsing while the other fields stay fixed.
 */
data class QiandaoQkNumModel (
    @Expose val student_name: String,
    @Expose val sign_id: String,
    @Expose var sign_status: String,
    @Expose val student_id: String
) : Serializable {
    private val serialVersionUID = 1949867845756867587L
}
