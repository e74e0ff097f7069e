/*
 * Turns the upload response into the result of the Single that FileUploader creates. A transport
 * error, or a response whose data is null, ends the Single with an error. Otherwise the Single
 * succeeds with the file_path the server returned. The emitter is fixed at construction.
 */
package com.example.beixin.activity

import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.NormalCallBack
import com.example.beixin.model.UploadFileModel

import io.reactivex.SingleEmitter

import okhttp3.Call

class FileUploaderCallback : NormalCallBack<BaseModel<UploadFileModel>> {
    private val emitter: SingleEmitter<String>

    internal constructor(emitter: SingleEmitter<String>) : super() {
        this.emitter = emitter
    }

    override fun error(call: Call?, message: String?, code: Int?) {
        emitter.onError(Exception(message))
    }

    override fun success(response: BaseModel<UploadFileModel>, code: Int?) {
        handleResult(response, code)
    }

    internal fun handleResult(result: BaseModel<UploadFileModel>, code: Int?) {
        if (result.data != null) {
            emitter.onSuccess(result.data!!.file_path)
        } else {
            emitter.onError(Exception("error"))
        }
    }
}
