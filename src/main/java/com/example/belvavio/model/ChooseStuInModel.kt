/*
 * Describes one student with read-only nullable strings plus a mutable is_check flag, so selection
 * can change in place; Java-serializable.
 */
package com.example.belvavio.model

import java.io.Serializable

data class ChooseStuInModel(
    val student_name : String?,
    val student_class : String?,
    val student_photo : String?,
    val student_phone : String?,
    val student_id : String?,
    val student_sex : String?,
    val class_name : String?,
    var is_check : Boolean)
    : Serializable
