/*
 * Holds one timeline entry that Gson fills from JSON. It pairs a teacher's name, photo and sex
 * with a class or course, its dates, start and end times, title, description, type and status.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

/**
 * Only id and teacher_name are non-null. Every other field may be absent, and all times and codes
 * stay raw strings.
 */
data class TimeLineLastedModel(@Expose val id: String,
                               @Expose val teacher_name: String,
                               @Expose val teacher_photo: String?,
                               @Expose val teacher_sex: String?,
                               @Expose val date: String?,
                               @Expose val createtime: String?,
                               @Expose val title: String?,
                               @Expose val class_name: String?,
                               @Expose val description: String?,
                               @Expose val starttime: String?,
                               @Expose val endtime: String?,
                               @Expose val type: String?,
                               @Expose val course_id: String?,
                               @Expose val course_name: String?,
                               @Expose val status: String?)
