/*
 * Carries the fields Gson reads from a JSON object into this type.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

data class KeChengModel(
    @Expose
    val Class_Name:String?,

    @Expose
    val Class_ID:String?,

    @Expose
    val Department_ID:String?,

    @Expose
    val Teacher_ID:String?,

    @Expose
    val Course_Name:String?,

    @Expose
    val School_Term:String?,

    @Expose
    val Major_Code:String?,

    @Expose
    val Major_Name:String?,

    @Expose
    val School_Term_ID:String?,

    @Expose
    val Course_ID:String?,

    @Expose
    val Teacher_Name:String?,

    @Expose
    val Teacher_Sex:String?,

    @Expose
    val Course_Code:String?,

    @Expose
    val Credit:String?,

    @Expose
    val Department_Name:String?,

    @Expose
    val Class_Hour:String?,


    )
