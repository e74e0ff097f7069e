/*
 * Attaches the stored session token to outgoing OkHttp requests and reports unauthorized results
 * through RxBus. The request URL is checked against a list of skipped fragments first. Requests
 * that are not skipped and have a non-empty token get a "token" header before the chain proceeds.
 * Whatever the path, a 401 response is posted as the integer 401 on RxBus.
 */
package com.example.beixin.common

import android.content.Context
import com.example.belvavio.bus.RxBus
import com.example.belvavio.data.UserSession
import com.bravirio.android.kotlin.extract._i
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 携带身份认证到的OkHttpInterceptor
 */
class AuthInterceptor(context: Context) : Interceptor {
    private val appContext: Context? = context
    private val unauthorizedCode = 401
    /**
     * A getter, so the list is rebuilt and ApiUrls.obsUploadUrl is re-read on every check; upload
     * requests therefore go out without the token header.
     */
    private val skipPaths get() = listOf("area/list", "school/list", "user/login", ApiUrls.obsUploadUrl)

    private fun isSkipPath(path: String): Boolean {
        skipPaths.forEach { if (path.contains(it)) return true }
        return false
    }

    override fun intercept(chain: Interceptor.Chain?): Response? {
        var response: Response?
        if (chain != null) {
            if (appContext != null) {
                val path = chain.request().url().toString()

                if (!isSkipPath(path)) {
                    val token = UserSession.getToken(appContext)
                    // A null or empty token sends the original request unchanged, with no token
                    // header.
                    response = if (!token.isNullOrEmpty()) {
                        _i("token", "Token")
                        val request = chain.request().newBuilder()
                            .header("token", token)
                            .build()
                        chain.proceed(request)
                    } else {
                        chain.proceed(chain.request())
                    }
                } else {
                    //通过跳过认证
                    response = chain.proceed(chain.request())
                }
            } else {
                response = chain.proceed(chain.request())
            }
            //推送状态码信息
            if (response.code() == unauthorizedCode) {
                // The event is the bare integer 401, not the response, so subscribers only learn
                // that some call was unauthorized.
                RxBus.post(unauthorizedCode)
            }
        } else {
            // A null chain is treated like an unauthorized result: 401 is posted and null is
            // returned without any request being made.
            RxBus.post(unauthorizedCode)
            response = null
        }
        return response
    }
}
