/*
 * Process-wide event bus: post pushes any object into one shared publish processor, and
 * subscribers get every event through asFlowable or one class through ofType; only events posted
 * after subscribing arrive.
 */
package com.example.belvavio.bus

import android.os.Bundle
import io.reactivex.Flowable
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor

object RxBus {
    private var bus : FlowableProcessor<Any>? = PublishProcessor.create<Any>().toSerialized()

    fun asFlowable(): Flowable<Any> {
        if (bus == null) {
            bus = PublishProcessor.create()

        }
        return bus!!
    }

    fun <T> ofType(clz: Class<T>): Flowable<T> {
        return bus!!.ofType(clz)
    }

    fun post(obj: Any) {
        bus!!.onNext(obj)
    }

    data class MsgEvent(val code: Int, val bundle: Bundle?)
}
