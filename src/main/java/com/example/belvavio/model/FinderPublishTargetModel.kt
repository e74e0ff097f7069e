package com.example.belvavio.model

import com.google.gson.annotations.Expose

//发布目标
data class FinderPublishTargetModel(
        @Expose val Class_Name: String?,
        @Expose val Class_ID: String?,
        @Expose val Assist_Teacher_ID: String?,
        @Expose val Teacher_ID: String?,
        @Expose val Published: String?,
        @Expose val Course_ID: String?,
        var selected:Boolean=false
)
