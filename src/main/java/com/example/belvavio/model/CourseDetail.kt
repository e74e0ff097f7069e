/*
 * Describes one course with its teacher, class and student count, plus a list of SectionModel
 * entries.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

/**
 * Unlike the contact models, every field here is declared non-null, and stu_number is held as a
 * String.
 */
data class CourseDetail(@Expose val course_id: String,
                        @Expose val course_code: String,
                        @Expose val course_name: String,
                        @Expose val teacher_id: String,
                        @Expose val teacher_name: String,
                        @Expose val class_id: String,
                        @Expose val stu_number: String,
                        @Expose val section_info: List<SectionModel>)
