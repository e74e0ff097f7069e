/*
 * Gson maps one JSON object into these fields, using each property name as its JSON key.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

/**
 * video_url is the only nullable property, and file_size and sort are held as text.
 */
data class KechengMainItemModel(
    @Expose
    val file_size:String,

    @Expose
    val type:String,

    @Expose
    val file_suffix:String,

    @Expose
    val resource_preview_url:String,

    @Expose
    val file_url:String,

    @Expose
    val publish_details_id:String,

    @Expose
    val publish_id:String,

    @Expose
    val file_type:String,

    @Expose
    val video_url: String?,

    @Expose
    val sort:String,

    @Expose
    val dtitle:String,
)
