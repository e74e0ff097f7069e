/*
 * Turns requests aimed at the upload URL into signed multipart form uploads; all other requests
 * pass through untouched. For an upload, it first makes a synchronous GET to an authorization
 * endpoint and parses the body into RequestTokenModel. It then builds an object key from the
 * school code and the file name, and replaces the request body with a form holding the signing
 * fields and the file. The file name and path come from request headers. A 204 reply is rewritten
 * into a 200 carrying JSON shaped like a normal API result. If the authorization call fails or
 * returns an empty body, the original request proceeds as is.
 */
package com.example.beixin.common

import android.content.Context
import com.example.belvavio.data.CommonUtils
import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.RequestTokenModel
import com.example.beixin.model.UploadFileModel
import com.bravirio.okhttptask.OkHttpTask
import com.bravirio.okhttptask.builder.PostFileBuilder
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.File
import java.util.UUID

/**
 * 文件上传的Interceptor
 * 1. 请求授权接口, 获取参数
 * 2. 用参数构建Request, 将文件上传
 */
class UploadInterceptor(context: Context) : Interceptor {
    private val appContext = context
    /**
     * A getter, so a change to ApiUrls.obsUploadUrl takes effect on the next request.
     */
    private val uploadUrl get() = ApiUrls.obsUploadUrl

    companion object UploadConfig {
        /**
         * Callers set a header with this name to choose the storage folder; the value "im" puts
         * the file under an im subfolder, and any other or missing value uses the plain school
         * folder.
         */
        var headerFromKey = "header_from"
        var imType = "im"
        var otherType = "other"
        var signingAlgorithm = "AWS4-HMAC-SHA256"

        /**
         * Returns octet-stream for every name; the filename argument does not change the result.
         */
        fun getContentType(filename: String): String {
            return "application/octet-stream"
        }
    }

    /**
     * Fakes a successful API reply so callers can parse the upload result like other BaseModel
     * responses. The object key is stored as file_key, file_path and url alike.
     */
    private fun buildJsonBody(key: String): String {
        val wrapper = BaseModel<UploadFileModel>()
        wrapper.data = UploadFileModel().apply {
            file_key = key
            file_path = key
            setSuccess(true)
            url = key
        }
        return CommonUtils.getGson().toJson(wrapper)
    }

    /**
     * Example: school code "S1", filename "a.jpg", header_from "im" gives "S1/im/<uuid>a.jpg"; any
     * other header_from gives "S1/<uuid>a.jpg". The UUID and name are joined with no separator,
     * and a null value is written as the text null.
     */
    private fun buildObjectKey(schoolCode: String?, filepath: String?, filename: String?, header_from: String): String {
        return when (header_from) {
            imType -> {
                "$schoolCode/im/${UUID.randomUUID()}$filename"
            }
            else -> {
                "$schoolCode/${UUID.randomUUID()}$filename"
            }
        }
    }

    private fun proceedRequest(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }

    /**
     * Precondition: the filename header must be present, or the !! throws. The signing fields all
     * come from tokenModel and are sent as plain form parts. The file part streams the file at
     * filepath.
     */
    private fun buildUploadRequest(objectKey: String, filename: String?, filepath: String?, tokenModel: RequestTokenModel): RequestBody {
        return MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("Content-Disposition", "attachment;filename=$filename")
            .addFormDataPart("Content-Type", UploadConfig.getContentType(filename!!))
            .addFormDataPart("x-amz-algorithm", signingAlgorithm)
            .addFormDataPart("x-amz-credential", tokenModel.credential)
            .addFormDataPart("signature", tokenModel.signature)
            .addFormDataPart("policy", tokenModel.policy)
            .addFormDataPart("x-amz-date", tokenModel.date)
            .addFormDataPart("name", filename)
            .addFormDataPart("key", objectKey)
            .addFormDataPart("file", filename, PostFileBuilder.MEDIA_TYPE_STREAM.let {
                RequestBody.create(it, File(filepath))
            })
            .build()
    }

    override fun intercept(chain: Interceptor.Chain?): Response? {
        if (chain == null) {
            return null
        }
        // The condition is negated, so true means "not an upload URL" and the request simply
        // proceeds.
        return when (!chain.request().url().toString().contains(uploadUrl)) {
            true -> proceedRequest(chain)
            else -> {
                // This runs synchronously on the interceptor's thread, so every upload waits for
                // the authorization round trip before the file is sent.
                val response = OkHttpTask.get()
                    .url("https://onlineapi.campus.example/sms/getauthorization")
                    .build()
                    .execute()
                if (!response.isSuccessful) {
                    response.close()
                    return proceedRequest(chain)
                }
                // The body string can be read only once, so it is captured before the response is
                // closed.
                val body = response.body()?.string()
                response.close()
                if (body.isNullOrEmpty()) {
                    return proceedRequest(chain)
                }

                val tokenModel = CommonUtils.getGson().fromJson(body, RequestTokenModel::class.java)
                val filename = chain.request().headers()[PostFileBuilder.KEY_NAME]
                val filepath = chain.request().headers()[PostFileBuilder.KEY_PATH]
                // When the header is absent, the value falls back to "other", which selects the
                // plain school folder in buildObjectKey.
                val header_from: String = when {
                    chain.request().headers().toMultimap().containsKey(headerFromKey) ->
                        chain.request().headers()[headerFromKey]
                    else ->
                        otherType
                }
                val objectKey: String = buildObjectKey(tokenModel.school_code, filepath, filename, header_from)

                // The URL and headers of the original request are kept; only the method and body
                // change, to a multipart POST.
                val request = chain.request().newBuilder()
                    .post(
                        this.buildUploadRequest(
                            objectKey = objectKey,
                            filename = filename,
                            filepath = filepath,
                            tokenModel = tokenModel
                        )
                    )
                    .build()

                val uploadResponse = chain.proceed(request)
                // Only 204 counts as success. Any other code, even 200, becomes 400 with a fixed
                // message and keeps the storage service's original body.
                if (uploadResponse.code() != 204) {
                    return uploadResponse.newBuilder()
                        .code(400)
                        .message("请求失败，请重试")
                        .build()
                }
                val json = buildJsonBody(objectKey)
                // On success the empty 204 body is replaced with the synthetic JSON, and the
                // status is set to 200 so callers see an ordinary successful response.
                val responseBody = ResponseBody.create(MediaType.parse("application/json;charset=UTF-8"), json)
                return uploadResponse.newBuilder()
                    .code(200)
                    .body(responseBody)
                    .build()
            }
        }
    }

}
