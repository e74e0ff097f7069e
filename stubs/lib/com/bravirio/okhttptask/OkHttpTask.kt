/*
 * Stand-in for the com.bravirio.okhttptask HTTP library, which no registry serves: written here
 * from the app's calls, on top of OkHttp 3. get(), post(), upload() and download() hand out request
 * builders; build() gives a RequestCall that queues on the shared client or executes in place.
 */
package com.bravirio.okhttptask

import android.os.Handler
import android.os.Looper
import com.bravirio.okhttptask.builder.GetBuilder
import com.bravirio.okhttptask.builder.PostBuilder
import com.bravirio.okhttptask.builder.PostFileBuilder
import okhttp3.OkHttpClient

class OkHttpTask private constructor(val client: OkHttpClient) {

    /** Callbacks are posted here, so they run on the main thread. */
    val mHandler = Handler(Looper.getMainLooper())

    /** Cancels every queued or running call whose request carries this tag. */
    fun cancelTag(tag: Any) {
        val dispatcher = client.dispatcher()
        (dispatcher.queuedCalls() + dispatcher.runningCalls())
            .filter { it.request().tag() == tag }
            .forEach { it.cancel() }
    }

    companion object {
        private var instance: OkHttpTask? = null

        @JvmStatic
        fun initClient(client: OkHttpClient): OkHttpTask {
            instance = OkHttpTask(client)
            return instance!!
        }

        @JvmStatic
        fun instance(): OkHttpTask = instance ?: initClient(OkHttpClient())

        @JvmStatic
        fun get() = GetBuilder()

        @JvmStatic
        fun post() = PostBuilder()

        @JvmStatic
        fun upload() = PostFileBuilder()

        @JvmStatic
        fun download() = GetBuilder()
    }
}
