/*
 * Runs the retroactive sign-in screen. It fetches course details for a task and date, uploads an
 * attachment, and then posts the sign request. loadSignInfo must succeed first, because its stored
 * model supplies the course fields and times that submitRetroactive sends, and with no model the
 * post is skipped. submitSign chains the file upload into submitRetroactive. Each request reports
 * back through the activity's progress, toast and result methods.
 */
package com.example.beixin.presenter

import com.example.belvavio.activity.BuQianActivity
import com.example.beixin.common.ApiUrls as Api
import com.example.belvavio.common.CommonString
import com.example.belvavio.data.CommonUtils
import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.BuQianModel
import com.example.belvavio.model.NormalCallBack
import com.example.beixin.model.UploadFileModel
import com.example.beixin.widget.wheel.WheelPickerPopup
import com.example.beixin.widget.wheel.adapter.WheelListAdapter
import com.bravirio.android.kotlin.extract._toast
import com.bravirio.okhttptask.OkHttpTask
import com.bravirio.okhttptask.callback.StringCallBack
import okhttp3.Call

class RetroactivePresenter(private val activity: BuQianActivity) : GenericBase<BuQianActivity>() {
    /**
     * Set by a successful loadSignInfo and read by submitRetroactive.
     */
    var model: BuQianModel? = null
    var picturePath: String? = null
    private var selectedIndex = 0
    /**
     * Each pair holds the label shown in the picker and the code sent as add_sign_type.
     */
    val personalLeave = Pair("事假", 1)
    private val sickLeave = Pair("病假", 2)
    private val leaveTypes = listOf<String>(personalLeave.first, sickLeave.first)

    fun loadSignInfo(task_id: String, date: String) {

        // The date is passed through CommonUtils.formatDisplayDate before it is sent, and this
        // local shadows the raw argument.
        val date = CommonUtils.formatDisplayDate(date)
        activity?.showWaiting()
        OkHttpTask.get()
                .url("http://api.school.example/sign/getAddSignCourseInfo")
                .param("task_id", task_id)
                .param("date", date)
                .build()
                .queue(object : NormalCallBack<BaseModel<BuQianModel>>() {
                    // Runs after every outcome, so the waiting dialog closes on success, empty and
                    // error alike.
                    override fun after(code: Int?) {
                        activity?.dismissProgress()
                    }

                    override fun empty(code: Int?) {
                        activity?._toast("暂无数据")
                    }

                    override fun error(call: Call, message: String?, code: Int?) {
                        message?.let { activity?._toast(it) }
                    }

                    // The model is stored before binding, so a later submit uses the same course
                    // data that the screen shows.
                    override fun success(t: BaseModel<BuQianModel>, code: Int?) {
                        model = t.data
                        activity?.bindData(t.data)
                    }

                })

    }

    fun submitSign(
            mTaskID: String,
            mDate: String,
            type: Int,
            reason: String,
            images: String?,
            section_sta_end: String
    ) {
        activity?.showWaiting()

        // The upload and the submission after it run only when an image path is given.
        if (images != null && !images.isEmpty()) {
            OkHttpTask.upload()
                    .url(Api.FILE_HOST)
                    .file(images)
                    .header("token", CommonString.jwtToken)
                    .build()
                    .queue(object : NormalCallBack<BaseModel<UploadFileModel>>() {
                        override fun error(call: Call, message: String?, code: Int?) {
                            message?.let {
                                activity?.dismissProgress()
                                activity?._toast(message)
                            }
                        }

                        // The returned URL becomes sign_application, and the waiting dialog stays
                        // open until submitRetroactive reports back.
                        override fun success(t: BaseModel<UploadFileModel>, code: Int?) {
                            var imagePath = t.data.url
                            submitRetroactive(mTaskID, mDate, type, reason, imagePath!!, section_sta_end)
                        }

                    })

        }
    }


    private fun submitRetroactive(
            task_id: String,
            date: String,
            type: Int,
            reason: String,
            images: String?,
            lesson: String
    ) {

        model?.let {
            // Dashes in cls_date become slashes, and each time is one half of section_time with
            // ":00" added. For "8:00-9:40", the start ends in " 8:00:00" and the end in "
            // 9:40:00".
            var sign_date_start = it.cls_date.replace("-", "/") + " " + it.section_time.split("-")[0] + ":00"
            var sign_date_end = it.cls_date.replace("-", "/") + " " + it.section_time.split("-")[1] + ":00"

            // section_sta_end is sent with every 节 removed, so "3-4节" goes out as "3-4".
            OkHttpTask.post()
                    .url("http://api.school.example/sign/retroactive")
                    .param("course_id", it.course_id)
                    .param("course_code", it.course_code)
                    .param("task_id", task_id)
                    .param("course_name", it.course_name)
                    .param("teacher_id", it.teacher_id)
                    .param("class_id", it.class_id)
                    .param("add_sign_type", type.toString())
                    .param("sign_date_start", sign_date_start)
                    .param("sign_date_end", sign_date_end)
                    .param("sign_reason", reason)
                    .param("sign_application", images)
                    .param("section_sta_end",lesson.replace("节",""))
                    .build()
                    .queue(object : StringCallBack() {
                        override fun error(call: Call, message: String?, code: Int?) {
                            message?.let {
                                activity?.dismissProgress()
                                activity?.showToast(message)
                            }
                        }

                        // On success the dialog closes and the activity returns its result.
                        override fun success(result: String, code: Int?) {
                            activity?.dismissProgress()
                            activity?.returnResult()
                        }

                    })
        }


    }

    /**
     * Returns sickLeave's code 2 only for an exact match of its label. Any other text, including
     * an empty string, gives personalLeave's code 1.
     */
    fun getLeaveTypeValue(text: String): Int {
        if (text.equals(sickLeave.first)) return sickLeave.second
        return personalLeave.second
    }

    fun showTypePicker(): WheelPickerPopup<String> {
        // The picker opens at selectedIndex, which stays 0 until a choice is confirmed.
        val builder: WheelPickerPopup.Builder<String> = WheelPickerPopup.Builder<String>(activity).setIndex(selectedIndex)
        val adapter = object : WheelListAdapter<String>(activity, leaveTypes) {
            override fun getItemText(index: Int): CharSequence {
                return getItem(index)
            }
        }
        return builder.setAdapter(adapter)
                .setTitle("请选择补签类型")
                .setListener(object : WheelPickerPopup.WheelPickerListener {
                    override fun onCancel() {}
                    // Stores the confirmed index so the picker reopens on it, and shows that label
                    // on the activity.
                    override fun onConfirm(index: Int) {
                        selectedIndex = index
                        activity?.setTypeName(leaveTypes.get(selectedIndex))
                    }

                })
                .build()
    }
}
