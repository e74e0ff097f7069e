package com.example.belvavio.model

import com.google.gson.annotations.Expose

data class TaskPiyueModel (
    @Expose
    var Student_ID: String,
    @Expose
    var Student_Name: String,
    @Expose
    var ErrorNo: String,
    @Expose
    var Subjective_ErrorNo:String,
    @Expose
    var AnswerURL: String,
    @Expose
    var quest_total: String,
    @Expose
    val AnswerList: List<TaskStuDananModel>?,
    var publish_id: String
)
