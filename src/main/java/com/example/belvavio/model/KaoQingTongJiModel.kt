package com.example.belvavio.model

import com.google.gson.annotations.Expose

//考勤统计model
data class KaoQingTongJiModel(
        @Expose val course_code: String?,
        @Expose val course_name: String?,
        @Expose val sign_percent: String?,
        @Expose val class_id: String?,
        @Expose val class_name: String?
)
