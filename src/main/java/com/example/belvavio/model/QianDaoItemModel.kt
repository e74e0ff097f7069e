/*
 * Holds one course entry parsed by Gson, with teacher, major, class, term and task identifiers
 * plus two integer counts.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

/**
 * Only course_code, sign_status, section_sta_end and course_pic are var, so they alone can be
 * reassigned after parsing.
 */
data class QianDaoItemModel(
    @Expose
    val course_id: String,
    @Expose
    val teacher_name: String,
    @Expose
    val course_name: String,
    @Expose
    val major_code: String,
    @Expose
    val teacher_id: String,
    @Expose
    val chuqin: Int,
    @Expose
    val class_id: String,
    @Expose
    val task_id: String,
    @Expose
    val major_name: String,
    @Expose
    val school_term_id: String,
    @Expose
    val total: Int,
    @Expose
    var course_code: String,
    @Expose
    var sign_status: String,
    @Expose
    var section_sta_end: String,
    @Expose
    var course_pic: String,
    )
