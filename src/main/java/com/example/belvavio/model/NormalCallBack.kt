/*
 * Turns an OkHttp response into exactly one of success with a Gson-parsed T, empty, or error, each
 * posted to OkHttpTask's shared mHandler. Callbacks therefore run on that handler's thread, never
 * inside onResponse. The parse type T is not passed in but read back from the runtime class of the
 * subclass.
 */
package com.example.belvavio.model

import com.example.belvavio.data.CommonUtils
import com.bravirio.okhttptask.OkHttpTask
import com.bravirio.okhttptask.callback.CallBack
import com.bravirio.okhttptask.type.ReflectType
import okhttp3.Call
import okhttp3.Response
import org.json.JSONObject

abstract class NormalCallBack<T> : CallBack<T>() {

    // HTTP status the server uses to signal an empty result
    val CODE_EMPTY = 220

    private fun errorCallBack(call: Call?, msg: String?, id: Int?) {
        OkHttpTask.instance().mHandler.post { error(call, msg, id) }
    }

    private fun successCallBack(t: T, id: Int?) {
        OkHttpTask.instance().mHandler.post { success(t, id) }
    }

    private fun emptyCallBack(id: Int?) {
        OkHttpTask.instance().mHandler.post { empty(id) }
    }

    override fun onResponse(call: Call?, response: Response?, id: Int?) {
        try {
            if (response == null) {
                errorCallBack(call, "response is null", id)
            } else if (response.isSuccessful) {

                // A 220 status counts as isSuccessful (2xx) but carries no payload, so the body is
                // closed unread and empty is reported instead of parsing.
                if (response.code() == CODE_EMPTY) {
                    response.close()
                    emptyCallBack(id)
                    return
                }

                // string() consumes the body, so it is read once before close; the error branch
                // does the same.
                var rawData = response.body()?.string()
                response.close()
                // an empty body on a GET request counts as an empty result
                if (rawData.isNullOrEmpty()) {
                    if (call?.request()?.method() == "GET") {
                        emptyCallBack(id)
                        return
                    }
                }
                // The target type comes from this callback's runtime class via ReflectType, so
                // subclasses must fix T concretely.
                val instanceClass = ReflectType.getClazzGenericType(this::class.java)
                val t = CommonUtils.getGson().fromJson<T>(rawData, instanceClass)
                successCallBack(t, id)
            } else {
                val errMsg = response.body()?.string()
                response.close()
                // A non-blank error body is parsed as JSON for its msg field; a non-JSON body
                // throws and is reported through the catch below.
                if (errMsg.isNullOrEmpty()) {
                    errorCallBack(call, response.message(), id)
                } else
                    errorCallBack(call, JSONObject(errMsg).getString("msg"), id)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Every parse or I/O failure becomes an error callback carrying the exception message,
            // which may be null.
            errorCallBack(call, e.message, id)
        }
    }
}
