/*
 * Holds one student contact record as Gson-annotated nullable strings, so any field absent from
 * the data stays null.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

/**
 * Only student_id is a var, so it alone can be reassigned after the record is built.
 */
data class ContactStuInModel(@Expose val student_name: String?,
                             @Expose val student_class: String?,
                             @Expose val student_photo: String?,
                             @Expose val student_phone: String?,
                             @Expose var student_id: String?,
                             @Expose val im_student_id: String?,
                             @Expose val student_sex: String?,
                             @Expose val class_name: String?)
