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
        // An empty path or a network address is the whole result: no upload follows, since a
        // second result from it would reach a Single that has already delivered one.
        if (TextUtils.isEmpty(filePath)) {
            emitter.onError(Exception("empty"))
            return
        } else if (filePath.startsWith("http:") || filePath.startsWith("https:")) {
            //此处是网络地址，直接作为结果发出

            emitter.onSuccess(filePath)
            return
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
