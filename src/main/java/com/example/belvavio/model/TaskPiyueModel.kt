/*
 * Maps one student's JSON record, with counts kept as strings and an optional per-question answer
 * list.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TaskPiyueModel (
    @Expose
    @SerializedName("Student_ID") var student_ID: String,
    @Expose
    @SerializedName("Student_Name") var student_Name: String,
    @Expose
    var ErrorNo: String,
    @Expose
    var Subjective_ErrorNo:String,
    @Expose
    var AnswerURL: String,
    @Expose
    var quest_total: String,
    @Expose
    @SerializedName("AnswerList") val answerList: List<TaskStuDananModel>?,
    var publish_id: String
)
