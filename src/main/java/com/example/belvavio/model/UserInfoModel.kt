/*
 * Holds a user's profile fields plus values named for servers, URLs and an upload token, all as
 * strings; each field carries Gson's @Expose, and the class is java.io.Serializable so an instance
 * can be serialized whole.
 */
package com.example.belvavio.model

import com.google.gson.annotations.Expose
import java.io.Serializable

/**
 * Only u_email, u_avatar, tch_id and u_phone are var, so just those four can be reassigned after
 * creation.
 */
data class UserInfoModel(
    @Expose
    val file_server: String,
    @Expose
    val u_sex: String,
    @Expose
    val u_department: String,
    @Expose
    val offlineinfo_url: String,
    @Expose
    val u_school: String,
    @Expose
    val history_url: String,
    @Expose
    var u_email: String,
    @Expose
    val webim_server: String,
    @Expose
    val tch_name: String,
    @Expose
    val file_upload_server: String,
    @Expose
    val u_major: String,
    @Expose
    var u_avatar: String,
    @Expose
    var tch_id: String,
    @Expose
    var u_phone: String,
    @Expose
    val u_cls_name: String,
    @Expose
    val u_role: String,
    @Expose
    val file_upload_token: String

) : Serializable {
    private val serialVersionUID: Long = 1949867810643762065L
}
