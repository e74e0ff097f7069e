/*
 * Carries one session's record as Gson-mapped fields keyed by property name, with its per-student
 * entries nested as QiandaoQkNumModel items.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

/**
 * Only class_name, class_date and student_list are var, so only they can be reassigned after
 * parsing.
 */
data class QiandaoQingkuangModel (
    @Expose val student_totoal: Int,
    @Expose val course_id: String,
    @Expose val course_name: String,
    @Expose val teacher_id: String,
    @Expose val class_id: String,
    @Expose val end_time: String,
    @Expose val task_id: String,
    @Expose val start_time: String,
    @Expose val course_code: String,
    @Expose val section_sta_end: String,
    @Expose val student_checkin: Int,
    @Expose var class_name: String,
    @Expose var class_date: String,
    @Expose var student_list: MutableList<QiandaoQkNumModel>
) {

}
