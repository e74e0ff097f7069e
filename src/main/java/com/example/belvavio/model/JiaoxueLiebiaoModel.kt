package com.example.belvavio.model

import com.google.gson.annotations.Expose

//教学活动-列表数据
data class JiaoxueLiebiaoModel(
        @Expose val Course_Code: String,
        @Expose val Course_Name: String,
        @Expose val Course_ID: String,
        @Expose val Class_ID: String,
        @Expose val Teacher_ID: String,
        @Expose val Class_Name: String,
        @Expose val Publish_Type: String
)
