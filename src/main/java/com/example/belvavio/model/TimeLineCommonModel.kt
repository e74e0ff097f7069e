/*
 * Carries one timeline entry that links a teacher, class and course to its publish, start and end
 * times, all kept as strings; only type is a non-nullable Int.
 */
package com.example.belvavio.model

data class TimeLineCommonModel(
    val id: String?,
    val class_id: String?,
    val course_id: String?,
    val avator: String?,
    val teacher_name: String?,
    val teacher_id: String?,
    val publish_time: String?,
    val title: String?,
    val content: String?,
    val start_time: String?,
    val end_time: String?,
    val course_name: String?,
    val teacher_sex: String?,
    val status: String?,
    val effectiveflag: String?,
    val type: Int
)
