/*
 * Loads one timeline tab for `TongzhiFragment`, such as latest items, notices or task lists,
 * chosen by `category`, and keeps it as a paged list. `loadData` picks the endpoint, the response
 * type and the mapping from `category`. It converts each kind of item into a common
 * `TimeLineCommonModel`, so the fragment renders one list type. Paging state is `page` and
 * `noMoreData`: a refresh resets them, and each success advances `page`. Requests carry a string
 * tag, so `release` can cancel all in-flight requests for this presenter.
 */
package com.example.belvavio.presenter

import com.example.beixin.presenter.GenericBase
import com.example.belvavio.common.CommonString
import com.example.belvavio.fragment.TongzhiFragment
import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.NormalCallBack
import com.example.belvavio.model.NoticeItemModel
import com.example.belvavio.model.TaskItemModel
import com.example.belvavio.model.TimeLineCommonModel
import com.example.belvavio.model.TimeLineLastedModel
import com.bravirio.okhttptask.OkHttpTask
import com.bravirio.okhttptask.builder.GetBuilder
import okhttp3.Call

class TongzhiPresenter(
    fragment:TongzhiFragment
,private val category:Int
): GenericBase<TongzhiFragment>(){
    /**
     * The string tag attached to every request; inside the callbacks the `tag: Int?` parameter
     * shadows this field.
     */
    private val tag = "TongzhiPresenter"

    private val fragment:TongzhiFragment? = fragment

    /**
     * Filled only by the `loadData` callbacks and cleared there on refresh; `mData` is a live
     * read-only view of it.
     */
    private val _mData:MutableList<TimeLineCommonModel> = arrayListOf()
    val mData:List<TimeLineCommonModel> get() = _mData

    private val mRequestedUserPhotoIds:MutableList<String> = arrayListOf()
    private val defaultPageSize = 10

    private var pageSize = defaultPageSize

    private var noMoreData = true

    /**
     * Page-full threshold used in every branch: a page with fewer items than this ends paging.
     */
    val pageLimit = 15

    private val startPage = 1

    /**
     * The page number sent as `page_num`; it starts at 1, is reset by refresh, and is incremented
     * after each successful response.
     */
    private var page = startPage

    override fun release(){
        // Cancels requests queued with this presenter's string tag.
        OkHttpTask.instance().cancelTag(tag)
    }

    private fun buildRequest(isRefresh:Boolean): GetBuilder {
        // A refresh must reset state here, before `page` is written into the request.
        if(isRefresh){
            noMoreData = false
            page = startPage
        }
        return OkHttpTask.get()
            .tag(tag)
            .url("http://onlineapi.campus.example/" + getUrlPath())
            .param("page_num",page.toString())
    }

    private fun getUrlPath():String{
        // STUDY, PRACTICE and HOMEWORK share one path and are told apart by `publish_type` from
        // `getPublishType`; an unmatched category falls back to the latest-list path.
        return  if (category ==CommonString.TabModules.LATEST.id){
            "tchTask/getTeacherLatestList"
        }else if (category ==CommonString.TabModules.NOTICE.id){
            "tchTask/getNoticeList"
        }else if (category ==CommonString.TabModules.STUDY.id){
            "tchTask/getDynamicTaskList"
        }else if (category ==CommonString.TabModules.PRACTICE.id){
            "tchTask/getDynamicTaskList"
        }else if (category ==CommonString.TabModules.HOMEWORK.id){
            "tchTask/getDynamicTaskList"
        }else if (category ==CommonString.TabModules.ACTIVITY.id){
            "stutask/dynamic/latest"
        }else "tchTask/getTeacherLatestList"
    }

    private fun getPublishType():String{
        // Returns the `publish_type` value for the three task categories and an empty string for
        // every other category.
        return  if (category ==CommonString.TabModules.STUDY.id){
            3.toString()
        }else if (category ==CommonString.TabModules.HOMEWORK.id){
            1.toString()
        }else if (category ==CommonString.TabModules.PRACTICE.id){
            2.toString()
        }else ""

    }

    fun loadData(isRefresh:Boolean){
        // Each branch differs only in response model and field mapping; success, empty and error
        // all update the same `_mData`, `page` and `noMoreData`.
        if (category == CommonString.TabModules.LATEST.id) {
            buildRequest(isRefresh).build().queue(
                object : NormalCallBack<BaseModel<List<TimeLineLastedModel>>>() {
                    override fun success(
                        t: BaseModel<List<TimeLineLastedModel>>,
                        tag: Int?
                    ) {
                        // On a refresh the old items are dropped only when the response arrives,
                        // so the list stays visible while the request is pending.
                        if (isRefresh) {
                            _mData.clear()
                        }
                        t.data.forEach {
                            _mData.add(
                                TimeLineCommonModel(
                                    it.id,
                                    it.class_name,
                                    it.course_id,
                                    if (it.teacher_photo.isNullOrEmpty()) "" else it.teacher_photo!!,
                                    it.teacher_name,
                                    teacher_id = null,
                                    publish_time = it.createtime,
                                    title = it.title,
                                    content = it.description,
                                    start_time = it.starttime,
                                    end_time = it.endtime,
                                    course_name = it.course_name,
                                    teacher_sex = it.teacher_sex,
                                    status = it.status,
                                    effectiveflag = null,
                                    type = it.type!!.toInt()
                                )
                            )
                        }

                        page += 1

                        // For example, 15 items keeps paging open, while 9 items sets `noMoreData`
                        // and ends it.
                        noMoreData = t.data.size < pageLimit

                        notifyDataOperation(isRefresh, null)
                    }

                    // An empty response ends paging without advancing `page`, and a refresh
                    // empties the list.
                    override fun empty(tag: Int?) {
                        if (isRefresh) _mData.clear()
                        noMoreData = true
                        notifyDataOperation(isRefresh, null)
                    }

                    override fun error(
                        call: Call?,
                        error: String?,
                        tag: Int?
                    ) {
                        // On error `noMoreData` is left unchanged, so after a refresh it stays
                        // false and load-more remains possible.
                        if (isRefresh) _mData.clear()
                        notifyDataOperation(isRefresh, error)
                    }
                }
            )
        } else if (category == CommonString.TabModules.NOTICE.id) {
            buildRequest(isRefresh).build().queue(
                object : NormalCallBack<BaseModel<List<NoticeItemModel>>>() {
                    override fun success(
                        t: BaseModel<List<NoticeItemModel>>,
                        tag: Int?
                    ) {
                        if (isRefresh) _mData.clear()

                        t.data.forEach {
                            // Notice fields map across by name: `Description` becomes `title` and
                            // `Detail` becomes `content`; course, timing, status and flag are null
                            // because notices do not carry them.
                            _mData.add(
                                TimeLineCommonModel(
                                    id = it.Notice_ID,
                                    class_id = it.Class_ID,
                                    course_id = null,
                                    avator = it.Teacher_Photo,
                                    teacher_name = it.Teacher_Name,
                                    teacher_id = null,
                                    publish_time = it.CreateTime,
                                    title = it.Description,
                                    content = it.Detail,
                                    start_time = null,
                                    end_time = null,
                                    course_name = null,
                                    teacher_sex = it.Teacher_Sex,
                                    status = null,
                                    effectiveflag = null,
                                    type = category
                                )
                            )
                        }
                        // The page advances only after a successful response, so a failed
                        // load-more requests the same page again.
                        page += 1

                        noMoreData = t.data.size < pageLimit

                        notifyDataOperation(isRefresh, null)
                    }

                    override fun empty(tag: Int?) {
                        noMoreData = true
                        if (isRefresh) _mData.clear()
                        notifyDataOperation(isRefresh, null)
                    }

                    override fun error(
                        call: Call?,
                        error: String?,
                        tag: Int?
                    ) {
                        if (isRefresh) _mData.clear()
                        notifyDataOperation(isRefresh, error)
                    }

                }
            )
        } else if (category == CommonString.TabModules.STUDY.id ||
            category == CommonString.TabModules.PRACTICE.id ||
            category == CommonString.TabModules.HOMEWORK.id
        ) {
            // `param` adds `publish_type` to the builder returned by `buildRequest`, so the page
            // reset on refresh has already happened.
            buildRequest(isRefresh).param("publish_type", getPublishType())
                .build().queue(
                    object : NormalCallBack<BaseModel<List<TaskItemModel>>>() {
                        override fun success(
                            t: BaseModel<List<TaskItemModel>>,
                            tag: Int?
                        ) {
                            if (isRefresh) _mData.clear()
                            t.data.forEach {
                                _mData.add(
                                    TimeLineCommonModel(
                                        it.New_Uid,
                                        it.Class_ID,
                                        it.Course_ID,
                                        it.U_Avatar,
                                        it.Teacher_Name,
                                        it.Teacher_ID,
                                        it.CreateTime,
                                        it.Title,
                                        it.Description,
                                        it.StartTime,
                                        it.EndTime,
                                        it.Course_Name,
                                        it.Teacher_Sex,
                                        it.StartStatus,
                                        it.EffectiveFlag,
                                        type = category
                                    )
                                )
                            }
                            page += 1

                            // The same threshold as the other branches: fewer than 15 items means
                            // the last page.
                            noMoreData = t.data.size < pageLimit

                            notifyDataOperation(isRefresh, null)
                        }

                        override fun empty(tag: Int?) {
                            // `noMoreData` is set before notifying, so the fragment reads the
                            // final value in its callback.
                            noMoreData = true
                            if (isRefresh) _mData.clear()
                            notifyDataOperation(isRefresh, null)
                        }

                        override fun error(
                            call: Call?,
                            error: String?,
                            tag: Int?
                        ) {
                            // Only a refresh clears the list on error; a failed load-more keeps
                            // the items already shown.
                            if (isRefresh) _mData.clear()
                            notifyDataOperation(isRefresh, error)
                        }

                    }
                )

        }
    }

    fun refresh(){
        loadData(true)
    }

    fun loadMore(){
        loadData(false)
    }


    private fun notifyDataOperation(isRefresh:Boolean,msg:String?) {
        // Routes refresh results to `onDataLoaded` and load-more results to `onLoadMoreFinished`;
        // a null message means success.
        when (isRefresh) {
            true -> notifyLoaded(msg)
            else -> notifyLoadMoreFinished(msg)
        }
    }

    private fun notifyLoaded(msg:String?) {
        // The fragment reads `mData` and the passed `noMoreData`, which the callback set just
        // before this call.
        fragment?.onDataLoaded(msg,noMoreData)
    }

    private fun notifyLoadMoreFinished(msg:String?) {
        fragment?.onLoadMoreFinished(msg,noMoreData)
    }
}
