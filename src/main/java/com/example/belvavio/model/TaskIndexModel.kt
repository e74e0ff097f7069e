package com.example.belvavio.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson fills these by JSON key: the property name, or the @SerializedName given for it. Every
 * field is nullable because any key may be absent. Counts and times stay strings, unparsed.
 */
data class TaskIndexModel(
    @Expose val Class_Name: String?,
    @Expose @SerializedName("Class_ID") val class_ID: String?,
    @Expose @SerializedName("Description") val description: String?,
    @Expose @SerializedName("EndTime") val endTime: String?,
    @Expose @SerializedName("Submit_Person_Count") val submit_Person_Count: String?,
    @Expose @SerializedName("CreateTime") val createTime: String?,
    @Expose val Teacher_ID: String?,
    @Expose @SerializedName("StartTime") val startTime: String?,
    @Expose @SerializedName("U_Avatar") val u_Avatar: String?,
    @Expose @SerializedName("New_Uid") val new_Uid: String?,
    @Expose @SerializedName("Title") val title: String?,
    @Expose val Time_To: String?,
    @Expose val Course_ID: String?,
    @Expose val Course_Name: String?,
    @Expose @SerializedName("Teacher_Name") val teacher_Name: String?,
    @Expose val Time_From: String?,
    @Expose val WeekDay: String?,
    @Expose @SerializedName("Teacher_Sex") val teacher_Sex: String?,
    @Expose @SerializedName("StartStatus") val startStatus: String?,
    @Expose val Finish_Person_Count: String?,
    @Expose @SerializedName("EffectiveFlag") val effectiveFlag: String?,
    @Expose val UpdateTime: String?,
    @Expose @SerializedName("Unsubmit_Person_Count") val unsubmit_Person_Count: String?
)
