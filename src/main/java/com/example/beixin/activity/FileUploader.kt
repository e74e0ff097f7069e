package com.example.beixin.activity

import android.text.TextUtils

import com.example.beixin.common.ApiUrls
import com.example.belvavio.common.CommonString
import com.example.beixin.common.UploadInterceptor
import com.bravirio.okhttptask.OkHttpTask

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * Single source that resolves to the remote path of the file.
 */
class FileUploader internal constructor(private val filePath: String) : SingleOnSubscribe<String> {
    override fun subscribe(emitter: SingleEmitter<String>) {
        // Calling onError or onSuccess here does not return, so the upload below still starts. Any
        // second result from it is dropped by the emitter, since a Single delivers only one
        // result.
        if (TextUtils.isEmpty(filePath)) {
            emitter.onError(Exception("empty"))
        } else if (filePath.startsWith("http:")) {
            //此处是网络地址，直接作为结果发出

            emitter.onSuccess(filePath)
        }
        OkHttpTask.upload()
                .url(ApiUrls.obsUploadUrl)
                .file(filePath)
                .header("token", CommonString.jwtToken)
                .header(UploadInterceptor.headerFromKey, UploadInterceptor.imType)
                .build()
                .queue(FileUploaderCallback(emitter)
                )
    }
}
