/*
 * Holds six exposed school year and term strings; all are nullable, so a value missing from parsed
 * data reads as null.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

data class XueQiXueNianModel(
    @Expose
    val School_Year: String?,
    @Expose
    val School_Year_ID: String?,
    @Expose
    val School_Term: String?,
    @Expose
    val School_Term_ID: String?,
    @Expose
    val Current_Year: String?,
    @Expose
    val Current_Term: String?
)
