package com.example.belvavio.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

//教学活动-列表数据
data class JiaoxueLiebiaoModel(
        @Expose val Course_Code: String,
        @Expose @SerializedName("Course_Name") val course_Name: String,
        @Expose @SerializedName("Course_ID") val course_ID: String,
        @Expose @SerializedName("Class_ID") val class_ID: String,
        @Expose @SerializedName("Teacher_ID") val teacher_ID: String,
        @Expose @SerializedName("Class_Name") val class_Name: String,
        @Expose @SerializedName("Publish_Type") val publish_Type: String
)
