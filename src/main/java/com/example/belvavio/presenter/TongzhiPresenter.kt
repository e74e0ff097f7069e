package com.example.belvavio.presenter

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
    private val tag = "TongzhiPresenter"

    private val fragment:TongzhiFragment? = fragment

    private val _mData:MutableList<TimeLineCommonModel> = arrayListOf()
    val mData:List<TimeLineCommonModel> get() = _mData

    private val mRequestedUserPhotoIds:MutableList<String> = arrayListOf()
    private val defaultPageSize = 10

    private var pageSize = defaultPageSize

    private var noMoreData = true

    val pageLimit = 15

    private val startPage = 1

    private var page = startPage

    override fun release(){
        OkHttpTask.instance().cancelTag(tag)
    }

    private fun buildRequest(isRefresh:Boolean): GetBuilder {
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
        return  if (category ==CommonString.TabModules.STUDY.id){
            3.toString()
        }else if (category ==CommonString.TabModules.HOMEWORK.id){
            1.toString()
        }else if (category ==CommonString.TabModules.PRACTICE.id){
            2.toString()
        }else ""

    }

    fun loadData(isRefresh:Boolean){
        if (category == CommonString.TabModules.LATEST.id) {
            buildRequest(isRefresh).build().queue(
                object : NormalCallBack<BaseModel<List<TimeLineLastedModel>>>() {
                    override fun success(
                        t: BaseModel<List<TimeLineLastedModel>>,
                        tag: Int?
                    ) {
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
                                    teacherId = null,
                                    createTime = it.createtime,
                                    title = it.title,
                                    description = it.description,
                                    startTime = it.starttime,
                                    endTime = it.endtime,
                                    courseName = it.course_name,
                                    teacherSex = it.teacher_sex,
                                    startStatus = null,
                                    effectiveFlag = null,
                                    type = it.type!!.toInt()
                                )
                            )
                        }

                        page += 1

                        noMoreData = t.data.size < pageLimit

                        notifyDataOperation(isRefresh, null)
                    }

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
                            _mData.add(
                                TimeLineCommonModel(
                                    noticeId = it.notice_ID,
                                    classId = it.class_ID,
                                    courseId = null,
                                    teacherAvatar = it.teacher_Photo,
                                    teacherName = it.teacher_Name,
                                    teacherId = null,
                                    createTime = it.createTime,
                                    title = it.description,
                                    description = it.detail,
                                    startTime = null,
                                    endTime = null,
                                    courseName = null,
                                    teacherSex = it.teacher_Sex,
                                    startStatus = null,
                                    effectiveFlag = null,
                                    type = category
                                )
                            )
                        }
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
                                        it.new_Uid,
                                        it.class_ID,
                                        it.course_ID,
                                        it.u_Avatar,
                                        it.teacher_Name,
                                        it.teacher_ID,
                                        it.createTime,
                                        it.title,
                                        it.description,
                                        it.startTime,
                                        it.endTime,
                                        it.course_Name,
                                        it.teacher_Sex,
                                        it.startStatus,
                                        it.effectiveFlag,
                                        type = category
                                    )
                                )
                            }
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

        }
    }

    fun refresh(){
        loadData(true)
    }

    fun loadMore(){
        loadData(false)
    }


    private fun notifyDataOperation(isRefresh:Boolean,msg:String?) {
        when (isRefresh) {
            true -> notifySuccess(msg)
            else -> notifyError(msg)
        }
    }

    private fun notifySuccess(msg:String?) {
        fragment?.onDataLoaded(msg,noMoreData)
    }

    private fun notifyError(msg:String?) {
        fragment?.onLoadMoreFinished(msg,noMoreData)
    }
}
