/*
 * Carries one class session record (course, section time and range, teacher, class, weekday, task
 * and date) as read-only String fields, each marked @Expose so Gson includes it when filtering.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

data class BuQianModel(
    @Expose
    val course_id : String,
    @Expose
    val section_time : String,
    @Expose
    val section_start_end : String,
    @Expose
    val course_code : String,
    @Expose
    val course_name : String,
    @Expose
    val teacher_id : String,
    @Expose
    val class_id : String,
    @Expose
    val weekday : String,
    @Expose
    val task_id : String,
    @Expose
    val cls_date : String
)
