/*
 * Caches the login token, the im id and the user profile in memory, backed by shared preferences.
 * Getters return the cached value and only read storage when the cache is empty; saves write
 * storage and cache together.
 */
package com.example.belvavio.data

import android.content.Context
import com.example.belvavio.model.UserInfoModel
import com.bravirio.android.kotlin.extract.sp_getObject
import com.bravirio.android.kotlin.extract.sp_getString
import com.bravirio.android.kotlin.extract.sp_saveObject
import com.bravirio.android.kotlin.extract.sp_saveString

object UserSession {
    private val tokenKey = "key_token"
    private val imidKey = "key_imid"
    private var token: String? = null
    private var userInfo: UserInfoModel? = null
    private var imid: String? = null

    fun getToken(context: Context): String? {
        // An empty cached token counts as missing, so storage is read again on each call until a
        // non-empty value is held.
        if (token.isNullOrEmpty()) {
            token = sp_getString(context.applicationContext, tokenKey, "")
        }
        return token
    }

    fun saveToken(context: Context, token: String?, imid: String?) {
        // A null or empty token saves nothing, leaving the old token and im id in place; with a
        // token present the im id must not be null.
        if(!token.isNullOrEmpty()){
            sp_saveString(context.applicationContext, tokenKey, token!!)
            this.token = token
            sp_saveString(context.applicationContext, imidKey, imid!!)
            this.imid = imid
        }
    }

    fun getUserInfo(context: Context?): UserInfoModel? {
        if (userInfo != null) {
            return userInfo
        } else {
            // With a null context and nothing cached, returns null without reading storage.
            if (context != null) {
                userInfo = sp_getObject(context, "sp_key_userinfo") as UserInfoModel?
            }
            return userInfo
        }
    }

    fun saveUserInfo(context: Context?, info: UserInfoModel?): Boolean {
        var result = false
        if (context != null && info != null) {
            userInfo = info
            sp_saveObject(context, "sp_key_userinfo", userInfo!!)
            result = true
        }
        return result
    }

    fun getImid(context: Context): String? {
        if (imid.isNullOrEmpty()) {
            imid = sp_getString(context.applicationContext, imidKey, "")
        }
        return imid
    }



}
