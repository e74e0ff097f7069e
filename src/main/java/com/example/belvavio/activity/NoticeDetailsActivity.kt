/*
 * Shows one notice: it reads the notice id from the launching intent, requests the notice details
 * over HTTP, and fills the teacher avatar, name, date, title and content views from the reply. A
 * waiting indicator is shown while the request runs and is dismissed when it ends, and an error
 * message, if present, is shown as a toast.
 */
package com.example.belvavio.activity

import android.os.Bundle
import com.example.beixin.BaseToolBarActivity
import com.example.belvavio.data.CommonUtils
import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.NoticeDetailModel
import com.example.belvavio.model.NormalCallBack
import com.example.zhangyi.bxzx_tob_android.R
import com.bravirio.okhttptask.OkHttpTask
import kotlinx.android.synthetic.main.activity_notice_detail.*
import okhttp3.Call

class NoticeDetailsActivity : BaseToolBarActivity(){
    /**
     * Set in onCreate before loadDetail runs, because the request sends it as the notice_id
     * parameter.
     */
    lateinit var detail_id:String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice_detail)
        setTitleText("通知")

        detail_id = intent.extras.getString("notice_id")
        loadDetail()

    }

    private fun loadDetail() {
        OkHttpTask.get()
                .url("http://onlineapi.campus.example/stutask/notice/detailinfo")
                .param("notice_id", detail_id)
                .build()
                .queue(object : NormalCallBack<BaseModel<NoticeDetailModel>>() {

                    override fun before(requestId: Int?) {
                        showWaiting()
                    }

                    override fun after(requestId: Int?) {
                        dismissProgress()
                    }


                    override fun success(response: BaseModel<NoticeDetailModel>, requestId: Int?) {
                        // A reply without data leaves the views as the layout defines them.
                        if (response.data != null)
                            showDetail(response.data)
                    }

                    override fun empty(requestId: Int?) {

                    }

                    override fun error(e: Call?, message: String?, requestId: Int?) {
                        message?.apply { showToast(message) }
                    }

                })
    }

    private fun showDetail(model: NoticeDetailModel) {
        // The teacher name and photo go to the shared avatar helper, and the empty string and 20
        // are passed through as they stand.
        CommonUtils.loadAvatar(this,model.teacher_name,"",ivAvatar,model.teacher_photo,20)
        tvName.text=model.teacher_name
        tvDate.text=model.createtime
        tvTitle.text=model.title
        tvContent.text=model.content
    }
}
