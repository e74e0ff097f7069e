/*
 * Loads a paged list of tasks for one course, teacher and class, filtered by publish type, and
 * reports each result to `TaskIndexActivity`. `refresh` and `loadMore` both go through `loadData`,
 * which builds a GET request for the current page. On success the results are appended to the
 * shared list and the page advances. `noMoreData` tells the activity whether another page may
 * exist. The activity reads `mData` after each notification.
 */
package com.example.belvavio.presenter

import com.example.belvavio.activity.TaskIndexActivity
import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.NormalCallBack
import com.example.belvavio.model.TaskIndexModel
import com.bravirio.okhttptask.OkHttpTask
import com.example.beixin.presenter.GenericBase
import com.bravirio.okhttptask.builder.GetBuilder
import okhttp3.Call

class TaskIndexPresenter(
    private val activity: TaskIndexActivity
,private val type: String,
    private val course_id: String,
    private val teacher_id: String,
    private val class_id:String): GenericBase<TaskIndexActivity>() {

    private val tag = "TaskIndexPresenter"
    /**
     * Page-full threshold: a response with fewer items than this marks the end of the list.
     */
    val pageSize = 15
    private val startPage = 1

    private var page = startPage

    /**
     * Only the callbacks change this list; `mData` is a read-only view of the same object, so the
     * activity sees updates without copying.
     */
    private val _mData:MutableList<TaskIndexModel> = arrayListOf()
    val mData:List<TaskIndexModel> get() = _mData

    /**
     * Starts true and is set to false only by a refresh, so a `loadMore` before any refresh still
     * requests page 1 but reports no further pages unless a full page arrives.
     */
    private var noMoreData = true


    private fun buildRequest(isRefresh:Boolean): GetBuilder {
        // A refresh restarts at page 1 and re-enables paging, before the page parameter is read
        // below.
        if(isRefresh){
            noMoreData = false
            page = startPage
        }
        return OkHttpTask.get()
            .url("http://onlineapi.campus.example/tchTask/getTaskList")
            .param("course_id",course_id)
            .param("teacher_id",teacher_id)
            .param("class_id", class_id)
            .param("page_num", page.toString())
            .param("publish_type", type)
    }

    fun refresh(){
        loadData(true)
    }

    fun loadMore(){
        loadData(false)
    }

    fun loadData(isRefresh:Boolean){
        // The request is tagged with this presenter instance.
        buildRequest(isRefresh)
                .tag(this)
                .build()
                .queue(object :NormalCallBack<BaseModel<List<TaskIndexModel>>>(){
                    override fun success(
                        t: BaseModel<List<TaskIndexModel>>,
                        tag: Int?
                    ) {
                        if(isRefresh) _mData.clear()
                        _mData.addAll(t.data)
                        // The page advances only on success, so a failed or empty load-more asks
                        // for the same page again.
                        page+=1

                        // With 15 items, page becomes the next number and more may follow; with 7
                        // items, `noMoreData` becomes true.
                        noMoreData = t.data.size < pageSize

                        notifyDataOperation(isRefresh,null)
                    }

                    override fun empty(tag: Int?) {
                        if(isRefresh) _mData.clear()
                        noMoreData = true
                        notifyDataOperation(isRefresh,null)
                    }

                    override fun error(
                        call: Call?,
                        error: String?,
                        tag: Int?
                    ) {
                        // On error `noMoreData` keeps its value, which is false right after a
                        // refresh reset it.
                        if(isRefresh) _mData.clear()
                        notifyDataOperation(isRefresh,error)
                    }

                })
    }

    private fun notifyDataOperation(isRefresh:Boolean,msg:String?) {
        // Refresh results go to `showLoadResult` and appended pages go to `onLoadMoreResult`; a
        // null message means the load succeeded.
        when (isRefresh) {
            true -> notifyLoaded(msg)
            else -> notifyLoadMoreFinished(msg)
        }
    }

    private fun notifyLoaded(msg:String?) {
        activity.showLoadResult(msg, noMoreData)
    }

    private fun notifyLoadMoreFinished(msg:String?) {
        activity.onLoadMoreResult(msg, noMoreData)
    }
}
