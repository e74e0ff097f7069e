package com.example.belvavio.model

import com.google.gson.annotations.Expose

/**
 * 数据实体类：学校信息
 */
data class SchoolModel(
    @Expose val schoolid: String,
    @Expose val schoolname: String
)
