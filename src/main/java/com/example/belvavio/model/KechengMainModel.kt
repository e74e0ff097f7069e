/*
 * Holds one course record read through Gson, with times, counts and identifiers kept as strings
 * except quest_total, plus a replaceable list of item entries.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose

data class KechengMainModel(
    @Expose val operatorstatus:String,
    @Expose val starttime:String,
    @Expose val endtime:String,
    @Expose val publish_type:String,
    @Expose val course_id:String,
    @Expose val errorno:String?,
    @Expose val subjective_errorno:String?,
    @Expose val teacher_name:String,
    @Expose val status:String,
    @Expose val student_score:String?,
    @Expose val teacher_photo:String,
    @Expose val title:String,
    @Expose val description:String,
    @Expose val weekday:String,
    @Expose val publishdate:String,
    @Expose val createtime:String,
    @Expose val teacher_id:String,
    @Expose val publish_id:String,
    @Expose val sub_total:String,
    @Expose val sub_sel_total:String,
    @Expose val sub_jug_total:String,
    @Expose val main_total:String,
    @Expose val answerurl:String,
    @Expose val student_id:String?,
    @Expose val anspublish_id:String?,
    @Expose var details:List<KechengMainItemModel> = arrayListOf(),
    @Expose val teacherurl:String,
    @Expose val quest_total:Int,
)
