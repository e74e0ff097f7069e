package com.example.belvavio.model

import com.google.gson.annotations.Expose

/**
 * Gson fills these by exact property name, so the mixed-case names must match the JSON keys. Every
 * field is nullable because any key may be absent. Counts and times stay strings, unparsed.
 */
data class TaskIndexModel(
    @Expose val Class_Name: String?,
    @Expose val Class_ID: String?,
    @Expose val Description: String?,
    @Expose val EndTime: String?,
    @Expose val Submit_Person_Count: String?,
    @Expose val CreateTime: String?,
    @Expose val Teacher_ID: String?,
    @Expose val StartTime: String?,
    @Expose val U_Avatar: String?,
    @Expose val New_Uid: String?,
    @Expose val Title: String?,
    @Expose val Time_To: String?,
    @Expose val Course_ID: String?,
    @Expose val Course_Name: String?,
    @Expose val Teacher_Name: String?,
    @Expose val Time_From: String?,
    @Expose val WeekDay: String?,
    @Expose val Teacher_Sex: String?,
    @Expose val StartStatus: String?,
    @Expose val Finish_Person_Count: String?,
    @Expose val EffectiveFlag: String?,
    @Expose val UpdateTime: String?,
    @Expose val Unsubmit_Person_Count: String?
)
