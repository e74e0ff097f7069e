/*
 * Holds one class in a course schedule, with Gson-exposed time, course, date, weekday and teacher
 * fields. The section and sectionSpan fields are transient, which Gson skips by default, so their
 * values do not come from JSON.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

/**
 * weekday is the only exposed number; every other exposed field is a String.
 */
data class CourseListModel(

    @Expose
    var start_time: String,

    @Expose
    var section_sta_end: String,

    @Expose
    var end_time: String,

    @Expose
    var cou_code: String,

    @Expose
    var cou_name: String,

    @Expose
    var cls_date: String,


    @Expose
    var weekday: Int,

    @Expose
    var cou_id: String,

    @Expose
    var teacher_id: String,

    @Transient
    var section: Int,

    @Transient
    var sectionSpan: Int
)
