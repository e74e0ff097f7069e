package com.example.belvavio.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

//任务详情
data class TaskDetailModel (
    @Expose
    val operatorstatus:String?,

    @Expose
    val publish_type:String?,

    @Expose
    val course_id:String?,

    @Expose
    val teacher_name:String?,

    @Expose
    val createtime:String?,

    @Expose
    val sub_sel_total:Int?,

    @Expose
    val publish_id:String?,

    @Expose
    val teacher_id:String?,

    @Expose
    val class_name:String?,

    @Expose
    val weekday:String?,

    @Expose
    val endtime:String?,

    @Expose
    val description:String?,

    @Expose
    val starttime:String?,

    @Expose
    val title:String?,

    @Expose
    val sub_jug_total:String?,

    @Expose
    val teacher_photo:String?,

    @Expose
    val main_total:String?,

    @Expose
    val quest_total:String?,

    @Expose
    val teacher_sex:String?,

    @Expose
    val sub_total:String?,

    @Expose
    @SerializedName("EffectiveFlag") val effectiveFlag:String?,

    @Expose
    val publishdate:String?,

    @Expose
    val questions:List<TaskDetailQuesionModel>?,

    @Expose
    val details:List<TaskDetailDetailsModel>?
)
