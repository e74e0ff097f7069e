/*
 * Describes one answered question as nullable strings; it is Serializable, which
 * TaskWanChakanModel needs because it is Serializable and holds a list of these.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * rightOrWrong is the only var; every other field stays fixed once built.
 */
data class TaskStuDananModel (
    @Expose
    val Publish_Details_ID: String?,
    @Expose
    val StudentAnswer:String?,
    @Expose
    @SerializedName("RightOrWrong") var rightOrWrong:String?,
    @Expose
    @SerializedName("Sort") val sort: String?,
    @Expose
    val Exercise_Type: String?
) : Serializable
