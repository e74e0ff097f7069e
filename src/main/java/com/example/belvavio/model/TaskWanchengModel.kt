package com.example.belvavio.model

import com.google.gson.annotations.Expose

import java.io.Serializable

/**
 * @Description: 完成任务model
 */
data class TaskWanchengModel(
    @Expose val Class_ID: String?,
    @Expose val finishStatus: String?,
    @Expose val Student_Name: String?,
    @Expose val Subjective_ErrorNo: String?,
    @Expose val Student_ID: String?,
    @Expose val quest_total: Int?,
    @Expose val ErrorNo: String?,
    @Expose val Student_Score: String?,
    @Expose val Publish_Type: String?,
    @Expose val Submit_Person_Count: Int,
    @Expose val Finish_Person_Count: Int,
    @Expose val status: String?,
    @Expose val AnswerList:List<TaskWanchengAnswerModel>?
): Serializable
