package com.example.belvavio.model

import com.google.gson.annotations.Expose

//更新篇数
data class TaskFenshuGengxin (
    @Expose
    val uptCount:Int?
)
