/*
 * Holds one notice entry with six nullable read-only fields marked for Gson and one mutable
 * isCheck flag, and is Serializable so instances can travel whole.
 */
package com.example.beixin.model

import com.google.gson.annotations.Expose

import java.io.Serializable

data class fabuTongzhiModel(
    @Expose val Class_Name: String?,
    @Expose val Class_ID: String?,
    @Expose val Description: String?,
    @Expose val published: String?,
    @Expose val Notice_ID: String?,
    @Expose val Detail: String?,
    var isCheck: Boolean
) : Serializable {
    private val serialVersionUID = 194986781064376222L
}//@Expose  表示实体类中的字段和key相同时（如果key为空尚不明确），是否进行注入，就是是否注入数据
