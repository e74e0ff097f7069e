package com.example.belvavio.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * 请求token后返回的数据
 */
data class RequestTokenModel(
    @SerializedName("credential") @Expose val credential: String,
    @SerializedName("date") @Expose val date: String,
    @SerializedName("pol") @Expose val policy: String,
    @SerializedName("sig") @Expose val signature: String,
    @Expose val school_code: String
)
