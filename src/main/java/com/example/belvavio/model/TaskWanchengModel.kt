package com.example.belvavio.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * @Description: 完成任务model
 */
data class TaskWanchengModel(
    @Expose val Class_ID: String?,
    @Expose val finishStatus: String?,
    @Expose @SerializedName("Student_Name") val student_Name: String?,
    @Expose @SerializedName("Subjective_ErrorNo") val subjective_ErrorNo: String?,
    @Expose @SerializedName("Student_ID") val student_ID: String?,
    @Expose val quest_total: Int?,
    @Expose @SerializedName("ErrorNo") val errorNo: String?,
    @Expose @SerializedName("Student_Score") val student_Score: String?,
    @Expose @SerializedName("Publish_Type") val publish_Type: String?,
    @Expose val Submit_Person_Count: Int,
    @Expose val Finish_Person_Count: Int,
    @Expose val status: String?,
    @Expose val AnswerList:List<TaskWanchengAnswerModel>?
): Serializable
