package com.example.belvavio.model

import com.google.gson.annotations.Expose

//版本更新接口相关Model
data class UpdateAppModel(
        @Expose
        var v_status: String,
        @Expose
        var version_no: String,
        @Expose
        var app_url: String,
        @Expose
        var force_status: String
)
