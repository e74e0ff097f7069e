/*
 * Notice detail with title, content, teacher info and two time strings; all fields nullable.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

data class NoticeDetailModel(
    @Expose val title: String?,
    @Expose val content: String?,
    @Expose val teacher_id: String?,
    @Expose val teacher_name: String?,
    @Expose val teacher_photo: String?,
    @Expose val date: String?,
    @Expose val createtime: String?
)
