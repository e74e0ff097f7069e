/*
 * Fetches attendance totals from one fixed endpoint and publishes the outcome through three
 * LiveData fields: the list on success, a fixed text when the response is empty, and the
 * callback's message on failure. loadTotalPercent starts each request, and handleData writes a
 * successful result.
 */
package com.example.beixin.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.KaoQingTongJiModel
import com.example.belvavio.model.NormalCallBack
import com.bravirio.okhttptask.OkHttpTask

import okhttp3.Call

class KaoQingViewModel : ViewModel() {
    val totalPercent = MutableLiveData<ArrayList<KaoQingTongJiModel>>()
    val emptyMessage = MutableLiveData<String>()
    val errorMessage = MutableLiveData<String>()

    fun loadTotalPercent() {
        OkHttpTask.get()
            .url("http://api.school.example/tchTask/sign/totalpercent")
            .build()
            .queue(object : NormalCallBack<BaseModel<ArrayList<KaoQingTongJiModel>>>() {
                override fun success(t: BaseModel<ArrayList<KaoQingTongJiModel>>, num: Int?) {
                    handleData(t, num)
                }

                override fun empty(num: Int?) {
                    emptyMessage.value = "暂无数据"
                }

                override fun error(call: Call?, mMessage: String?, num: Int?) {
                    errorMessage.value = mMessage
                }
            })
    }

    /**
     * The first result creates a new list. Later results clear and refill that same list and
     * reassign it, so observers holding the earlier reference see the new contents and are still
     * notified.
     */
    private fun handleData(t: BaseModel<ArrayList<KaoQingTongJiModel>>, num: Int?) {
        if (totalPercent.value == null) {
            val list = ArrayList<KaoQingTongJiModel>()
            list.addAll(t.data)
            totalPercent.value = list
        } else {
            totalPercent.value?.let {
                it.clear()
                it.addAll(t.data)
                totalPercent.value = it
            }
        }
    }
}
