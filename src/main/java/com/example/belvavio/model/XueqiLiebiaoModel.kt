/*
 * Has the same six exposed fields as XueQiXueNianModel, but each is a non-null String, so callers
 * read them without null checks.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

data class XueqiLiebiaoModel(
    @Expose
    val School_Year: String,
    @Expose
    val School_Year_ID: String,
    @Expose
    val School_Term: String,
    @Expose
    val School_Term_ID: String,
    @Expose
    val Current_Year: String,
    @Expose
    val Current_Term: String
)
