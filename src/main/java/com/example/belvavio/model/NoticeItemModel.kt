/*
 * Holds one notice record parsed by Gson, pairing the notice text with teacher details and create
 * and update stamps.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field is a nullable String, so callers must handle null values.
 */
data class NoticeItemModel(
    @Expose
    val Class_ID: String?,
    @Expose
    val Description: String?,
    @Expose
    val UpdateUID: String?,
    @Expose
    val CreateUID: String?,
    @Expose
    val UpdateTime: String?,
    @Expose
    @SerializedName("CreateTime")
    val CreateTime: String?,
    @Expose
    val Notice_ID: String?,
    @Expose
    val Teacher_Photo: String?,
    @Expose
    val Teacher_Name: String?,
    @Expose
    val Teacher_Sex: String?,
    @Expose
    val Detail: String?,
    )
