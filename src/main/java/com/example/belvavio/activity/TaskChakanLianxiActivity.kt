/*
 * Reads the submission and mType from the Intent and fills the screen through bindViews, which
 * shows or hides each row from the model's fields and builds a three-column picture grid. The
 * right button starts the marking screen for a result; a matching result carries a publish id and
 * student id, the submission is fetched again with them and bindViews runs on the new model. As
 * bindViews can run more than once, it sets every row and the adapter anew.
 */
package com.example.belvavio.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.beixin.BaseToolBarActivity
import com.example.beixin.adapter.BaseAdapter
import com.example.beixin.adapter.BaseViewHolder
import com.example.belvavio.common.CommonString
import com.example.belvavio.data.CommonUtils
import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.NormalCallBack
import com.example.belvavio.model.TaskWanChakanModel
import com.example.belvavio.widget.PhotoPagerActivity
import com.example.zhangyi.bxzx_tob_android.R
import com.bravirio.android.kotlin.extract._toast
import com.bravirio.android.kotlin.extract.impl.IntentImpl
import com.bravirio.okhttptask.OkHttpTask
import okhttp3.Call

/**
 * One student's practice (mType "2") or homework ("1"), from the completion tab: the objective
 * errors, the marks of the subjective items, the score, the teacher's comment, the attachment and
 * the answer pictures (the marked copies once there are some). The right button opens the marking
 * screen; when it returns, the submission it ended on is loaded again.
 */
class TaskChakanLianxiActivity : BaseToolBarActivity() {

    lateinit var model: TaskWanChakanModel
    lateinit var mType: String
    /**
     * Read by the grid adapter on every bind and replaced by each bindViews call.
     */
    var imageUrls: List<String> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_chakan_lianxi)
        // A missing extra becomes an empty string, which matches no tab id.
        mType = intent.getStringExtra("mType") ?: ""
        model = intent.getSerializableExtra("chakanModel") as TaskWanChakanModel
        bindViews()
    }

    private fun bindViews() {
        setTitleText(model.student_Name)
        // finishStatus "2" picks the second label here, piyueType 1 in onRightButtonClick and, for
        // homework, shows the score.
        rightButton.text = if (model.finishStatus == "2") "重新批阅" else "批阅"

        val cuoti = findViewById<TextView>(R.id.chakan_lianxi_cuoti)
        // Hidden when there are no objective items; an empty errorNo shows a fixed text in the
        // right-answer colour instead of an error list.
        findViewById<View>(R.id.chakan_lianxi_cuoti_layout).visibility = if (model.quest_total == "0") View.GONE else View.VISIBLE
        cuoti.text = if (model.errorNo.isNullOrEmpty()) "全部正确" else model.errorNo
        cuoti.setTextColor(resources.getColor(if (model.errorNo.isNullOrEmpty()) R.color.marking_right else R.color.marking_text))

        val marks = model.answerList.orEmpty().joinToString("    ") {
            // Each subjective item reads as its sort number, a dot and a status from rightOrWrong
            // ("0", "1", anything else as not marked), all on one line four spaces apart.
            it.sort + ". " + when (it.rightOrWrong) { "0" -> "正确"; "1" -> "错误"; else -> "未批阅" }
        }
        // A null or empty answerList yields an empty string, so the row is hidden.
        findViewById<View>(R.id.chakan_lianxi_zhuguan_layout).visibility = if (marks.isEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.chakan_lianxi_zhuguan).text = marks

        findViewById<View>(R.id.chakan_lianxi_score_layout).visibility =
                if (mType == CommonString.TabModules.HOMEWORK.id.toString() && model.finishStatus == "2") View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.chakan_lianxi_score).text = model.Student_Score + "分"
        findViewById<View>(R.id.chakan_lianxi_comment_layout).visibility = if (model.Teacher_Comment.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.chakan_lianxi_comment).text = model.Teacher_Comment
        findViewById<TextView>(R.id.chakan_lianxi_file).visibility = if (model.AnswerFileName.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.chakan_lianxi_file).text = "附件：" + model.AnswerFileName

        // Marked copies in ReviewURL take the place of the original answer pictures whenever
        // present.
        imageUrls = CommonUtils.splitToList(if (model.ReviewURL.isNullOrEmpty()) model.answerURL else model.ReviewURL)
        val recycler = findViewById<RecyclerView>(R.id.chakan_lianxi_recycle)
        recycler.layoutManager = GridLayoutManager(this, 3)
        recycler.adapter = object : BaseAdapter() {
            override fun getViewType(position: Int): Int = R.layout.item_chakan_lianxi_img
            override fun bindViewHolder(holder: BaseViewHolder?, position: Int) {
                val image: ImageView = holder!!.getView(R.id.chakan_lianxi_img)
                // A third of the display width, so cells of the three-column grid come out about
                // square.
                image.layoutParams.height = window.windowManager.defaultDisplay.width / 3
                CommonUtils.loadImage(this@TaskChakanLianxiActivity, imageUrls[position], image)
            }

            override fun getItemCount(): Int = imageUrls.size
            override fun isItemClickable(): Boolean = true
            override fun onItemClick(view: View?, position: Int) {
                // The viewer gets the whole list and the tapped position.
                IntentImpl.startAcivity(this@TaskChakanLianxiActivity, PhotoPagerActivity::class.java, arrayOf("lists" to imageUrls, "list_position" to position))
            }
        }
    }

    override fun onRightButtonClick() {
        // Request code 1; piyueType is 1 for an already marked submission and 0 otherwise.
        IntentImpl.startActivityForResult(this, TaskPiyueActivity::class.java, 1,
                "chakanModel" to model, "zuoyeType" to mType, "piyueType" to if (model.finishStatus == "2") 1 else 0)
    }

    /** The marking screen ends with the student it was on; that student's submission is shown. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the marking screen's result code with data reloads; any other result leaves the
        // screen as it was.
        if (resultCode != TaskPiyueActivity.getResultCode() || data == null) {
            return
        }
        showWaiting()
        OkHttpTask.get().url("http://api.school.example/tchTask/getTaskView")
                .param("publish_id", data.getStringExtra("publish_id"))
                .param("student_id", data.getStringExtra("student_id"))
                .build()
                .queue(object : NormalCallBack<BaseModel<TaskWanChakanModel>>() {
                    override fun success(t: BaseModel<TaskWanChakanModel>, id: Int?) {
                        // A response without data keeps the current model.
                        if (t.data != null) {
                            model = t.data
                            bindViews()
                        }
                    }

                    override fun error(call: Call?, msg: String?, id: Int?) {
                        _toast(this@TaskChakanLianxiActivity, "获取数据出错")
                    }

                    override fun after(id: Int?) {
                        // Ends the waiting indicator shown before the request.
                        dismissProgress()
                    }
                })
    }
}
