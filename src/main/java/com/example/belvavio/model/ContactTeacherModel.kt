/*
 * Holds one teacher contact record as nullable strings, with class, course and pinyin fields that
 * Gson fills from matching property names.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

import java.io.Serializable

/**
 * It implements Serializable so instances can be written with Java serialization, and teacher_id
 * is the only var, so it can change after construction.
 */
data class ContactTeacherModel(@Expose var teacher_id: String?,
                               @Expose val im_teacher_id: String?,
                               @Expose val teacher_name: String?,
                               @Expose val teacher_photo: String?,
                               @Expose val teacher_phone: String?,
                               @Expose val teacher_sex: String?,
                               @Expose val class_id: String?,
                               @Expose val class_name: String?,
                               @Expose val course_code: String?,
                               @Expose val course_name: String?,
                               @Expose val fristPinyin: String?,
                               @Expose val pinyin: String?): Serializable
