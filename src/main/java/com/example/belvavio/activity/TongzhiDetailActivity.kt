/*
 * Shows one notice fetched from the server and lets the teacher edit or delete it. onCreate sets
 * the layout, starts loadNotice, and then registers the edit and delete views with this activity
 * as their click listener. loadNotice stores notice_id from the intent and requests the notice
 * list filtered by that id; on success it takes the first result into model and fills the views. A
 * successful delete, or an OK result from the edit screen, posts a noticeChanged event on RxBus
 * and closes this screen.
 */
package com.example.belvavio.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.example.beixin.BaseToolBarActivity
import com.example.beixin.bus.EventType
import com.example.belvavio.bus.RxBus
import com.example.belvavio.data.CommonUtils
import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.NoticeItemModel
import com.example.belvavio.model.NormalCallBack
import com.example.belvavio.model.TongzhiDeleteModel
import com.example.zhangyi.bxzx_tob_android.R
import com.bravirio.android.kotlin.extract._toast
import com.bravirio.android.kotlin.extract.impl.IntentImpl
import com.bravirio.okhttptask.OkHttpTask
import kotlinx.android.synthetic.main.activity_tongzhi.*
import okhttp3.Call

/**
 * 描述：通知详情Activity
 */
class TongzhiDetailActivity : BaseToolBarActivity(), View.OnClickListener {

    /**
     * Set at the start of loadNotice, which onCreate calls before the buttons get listeners;
     * deleteNotice and the edit launch both read it.
     */
    private lateinit var noticeId: String
    lateinit var model: NoticeItemModel
    private var notices: MutableList<NoticeItemModel> = mutableListOf()

    private fun loadNotice() {
        // The extra is read as Any and converted with toString, so a numeric id and a string id
        // both become the same kind of request parameter.
        noticeId = (intent.extras.get("notice_id")).toString()
        OkHttpTask.get().tag(this)
            .url("http://api.school.example/tchTask/getNoticeList")
            .param("page_num", "1")
            .param("notice_id", noticeId)
            .build()
            .queue(object : NormalCallBack<BaseModel<List<NoticeItemModel>>>() {
                override fun success(t: BaseModel<List<NoticeItemModel>>, id: Int?) {
                    // Only the first item is used. model stays unassigned until this point, so
                    // bindNoticeViews can run only from this callback.
                    model = t.data[0]
                    bindNoticeViews()
                }

                override fun error(call: Call?, errMsg: String?, id: Int?) {
                    // Shows the error message as received; the views stay unfilled.
                    _toast(this@TongzhiDetailActivity, errMsg)
                }
            })
    }

    /**
     * vararg lets onCreate register both buttons in one call; onClick then tells them apart by
     * view id.
     */
    private fun setClickListeners(vararg views: View) {
        views.forEach {
            it.isClickable = true
            it.setOnClickListener(this)
        }
    }

    private fun bindNoticeViews() {
        CommonUtils.loadAvatar(this, model.Teacher_Name, model.Teacher_Sex, tongzhi_davator, model.Teacher_Photo, 30)
        tongzhi_dname.text = model.Teacher_Name
        tongzhi_dtime.text = model.CreateTime
        tongzhi_dtitle.text = model.Description
        tongzhi_dcontent.text = model.Detail
        // Class_ID is shown as it comes, after the fixed label text.
        tongzhi_dfabuduixiang.text = "发布对象：${model.Class_ID}"
    }

    private fun deleteNotice() {
        OkHttpTask.post().tag(this)
            .url("http://api.school.example/tchTask/deleteNotice")
            .param("notice_id", noticeId)
            .build()
            .queue(object : NormalCallBack<BaseModel<TongzhiDeleteModel>>() {
                override fun success(t: BaseModel<TongzhiDeleteModel>, id: Int?) {
                    _toast(this@TongzhiDetailActivity, "成功删除此条通知！")
                    // Tells RxBus subscribers that the notices changed before this screen closes;
                    // on failure only a toast appears and the screen stays open, so the user can
                    // try again.
                    RxBus.post(RxBus.MsgEvent(EventType.Codes.noticeChanged(), null))
                    finish()
                }

                override fun error(call: Call?, errMsg: String?, id: Int?) {
                    _toast(this@TongzhiDetailActivity, "删除失败请重试！")
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 113 matches the request code that onClick passes when opening FabuTongzhiActivity. Only
        // an OK result from that screen refreshes subscribers and closes this one, so a cancelled
        // edit leaves the notice on screen.
        if (resultCode == Activity.RESULT_OK && requestCode == 113) {
            RxBus.post(RxBus.MsgEvent(EventType.Codes.noticeChanged(), null))
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tongzhi)
        setTitleText("通知")
        loadNotice()
        setClickListeners(tongzhi_dbianji, tongzhi_dshanchu)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Sends the notice id under the key "fabuType" and uses request code 113, so the
            // result comes back to onActivityResult.
            R.id.tongzhi_dbianji -> IntentImpl.startActivityForResult(this, FabuTongzhiActivity::class.java, 113, arrayOf("fabuType" to noticeId))
            R.id.tongzhi_dshanchu -> deleteNotice()
        }
    }
}
