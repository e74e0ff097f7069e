package com.example.belvavio.model

import com.google.gson.annotations.Expose

/*附件信息*/
data class TaskDetailDetailsModel (
    @Expose
    val file_url:String?,

    @Expose
    val video_url:String?,

    @Expose
    val publish_id:String?,

    @Expose
    val file_suffix:String?,

    @Expose
    val file_type:String?,

    @Expose
    val publish_details_id:String?,

    @Expose
    val sort:Int?,

    @Expose
    val type:String?,

    @Expose
    val resource_preview_url:String?,

    @Expose
    val dtitle:String?,

    @Expose
    val file_size:String?
)
