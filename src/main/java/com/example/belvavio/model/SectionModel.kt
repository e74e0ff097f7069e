package com.example.belvavio.model

import com.google.gson.annotations.Expose

/**
 * 数据实体类：课程节次时间、周次和星期
 */
data class SectionModel(
    @Expose val section_time: String,
    @Expose val weeks: String,
    @Expose val weekday: String
)
