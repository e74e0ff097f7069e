/*
 * Screen for publishing a notice: it loads the notice's class list, lets the user tick target
 * classes and edit a title and content with remaining-character counters, then posts the notice.
 * onCreate shows a waiting indicator, binds the listeners and starts the load. A successful load
 * replaces models, pre-ticks published classes, and calls showClassList to fill the text fields
 * and the list. Row taps flip isCheck in the shared models list, and saveNotice later reads those
 * flags and noticeId to build its request.
 */
package com.example.belvavio.activity

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.example.beixin.BaseToolBarActivity
import com.example.beixin.adapter.BaseAdapter
import com.example.beixin.adapter.BaseViewHolder
import com.example.beixin.bus.EventType
import com.example.belvavio.bus.RxBus
import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.NormalCallBack
import com.example.belvavio.model.TongzhiFabu
import com.example.beixin.model.fabuTongzhiModel
import com.example.zhangyi.bxzx_tob_android.R
import com.bravirio.android.kotlin.extract._toast
import com.bravirio.okhttptask.OkHttpTask

class FabuTongzhiActivity : BaseToolBarActivity() {
    /**
     * Assigned in loadNotice from the "fabuType" extra and sent as notice_id by both the load and
     * the save request.
     */
    lateinit var noticeId: String

    private var fabuType: String = ""

    /**
     * Replaced wholesale by each load response; the adapter reads it and row taps mutate its items
     * in place, so the list and saveNotice always see the same flags.
     */
    var models: List<fabuTongzhiModel> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fabutongzhi)
        setTitleText("发布通知")
        showWaiting()
        bindListeners()
        loadNotice()
    }

    private fun bindListeners() {
        // remaining character counters: 20 for the title, 100 for the content
        findViewById<EditText>(R.id.fabu_title).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Counts trimmed length, so leading and trailing spaces are free; e.g. 15 characters
            // shows 5. Past 20 the counter is not updated and keeps its last value.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().trim().length < 21) {
                    findViewById<TextView>(R.id.fabu_title_num).text = (20 - s.toString().trim().length).toString()
                }
            }
        })
        findViewById<EditText>(R.id.fabu_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (s.toString().trim().length < 101) {
                    findViewById<TextView>(R.id.fabu_content_num).text = (100 - s.toString().trim().length).toString()
                }
            }
        })
        findViewById<TextView>(R.id.fabu_fabu).setOnClickListener {
            saveNotice()
        }
    }

    private fun loadNotice() {
        // The extra must be present as a String for this cast to succeed.
        fabuType = intent.extras.get("fabuType") as String
        // An empty fabuType yields an empty noticeId; otherwise the id is the same value.
        noticeId = if (!fabuType.isEmpty()) fabuType else ""
        OkHttpTask.get()
                .tag(this)
                .url("http://onlineapi.campus.example/tchTask/getNoticeClassList")
                .param("notice_id", noticeId)
                .build()
                .queue(object : NormalCallBack<BaseModel<List<fabuTongzhiModel>>>() {
                    override fun success(response: BaseModel<List<fabuTongzhiModel>>, id: Int?) {
                        models = response.data
                        models.forEach {
                            // Classes the notice is already published to start out ticked.
                            it.isCheck = it.published == "yes"
                        }
                        showClassList()
                    }

                    override fun error(call: okhttp3.Call?, message: String?, id: Int?) {
                        _toast(message)
                    }

                    override fun after(id: Int?) {
                        dismissProgress()
                    }
                })
    }

    private fun showClassList() {
        // Every ticked class with a non-empty Description overwrites both fields, so the last such
        // class in list order decides what is shown.
        models.forEach {
            if (it.isCheck) {
                if (!it.Description.isNullOrEmpty()) {
                    findViewById<EditText>(R.id.fabu_title).text = SpannableStringBuilder(it.Description)
                    findViewById<EditText>(R.id.fabu_content).text = SpannableStringBuilder(it.Detail)
                }
            }
        }
        // The first load builds the layout manager and adapter; later calls only refresh the
        // existing adapter.
        if (findViewById<RecyclerView>(R.id.fabu_recycle).adapter != null) {
            findViewById<RecyclerView>(R.id.fabu_recycle).adapter?.notifyDataSetChanged()
        } else {
            findViewById<RecyclerView>(R.id.fabu_recycle).layoutManager = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
            findViewById<RecyclerView>(R.id.fabu_recycle).adapter = object : BaseAdapter() {
                override fun isItemClickable(): Boolean {
                    return true
                }

                override fun getItemCount(): Int {
                    return models.size
                }

                override fun getViewType(position: Int): Int {
                    return R.layout.item_fabuduixiang
                }

                override fun onItemClick(view: View?, position: Int) {
                    // Toggles the tapped class in place and redraws the list so its checkbox
                    // reflects the new flag.
                    models[position].isCheck = !models[position].isCheck
                    findViewById<RecyclerView>(R.id.fabu_recycle).adapter.notifyDataSetChanged()
                }

                override fun bindViewHolder(holder: BaseViewHolder?, position: Int) {
                    val checkBox = holder!!.findView(R.id.fabu_check) as CheckBox
                    // The checkbox label is the class's Class_ID.
                    checkBox.text = models[position].Class_ID
                    checkBox.isChecked = models[position].isCheck
                }
            }
        }
    }

    private fun saveNotice() {
        // Only the title is required; the content may be left empty.
        if (findViewById<EditText>(R.id.fabu_title).text.isNullOrEmpty()) {
            _toast("通知摘要为必填项")
            return
        }
        // Ticked Class_IDs are joined with a trailing comma each; e.g. classes 3 and 7 give
        // "3,7,", which the substring below trims to "3,7".
        var classIds = ""
        models.forEach {
            if (it.isCheck) {
                classIds = classIds + it.Class_ID + ","
            }
        }
        // An empty string here means no class is ticked, so nothing is sent.
        if (classIds.isEmpty()) {
            _toast("至少选择一个班级")
            return
        }
        classIds = classIds.substring(0, classIds.length - 1)
        OkHttpTask.post()
                .tag(this)
                .url("http://onlineapi.campus.example/tchTask/saveNotice")
                .param("description", findViewById<EditText>(R.id.fabu_title).text.toString().trim())
                .param("detail", findViewById<EditText>(R.id.fabu_content).text.toString().trim())
                .param("class_ids", classIds)
                .param("notice_id", noticeId)
                .build()
                .queue(object : NormalCallBack<BaseModel<TongzhiFabu>>() {
                    override fun success(response: BaseModel<TongzhiFabu>, id: Int?) {
                        _toast("发布成功！")
                        // Broadcasts a notice-published event through RxBus, then returns
                        // RESULT_OK to the caller before closing.
                        RxBus.post(RxBus.MsgEvent(EventType.Codes.noticePublished(), null))
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun error(call: okhttp3.Call?, message: String?, id: Int?) {
                        // The screen stays open with its input intact, so the user can press
                        // publish again.
                        _toast("发布失败请重试！")
                    }
                })
    }
}
