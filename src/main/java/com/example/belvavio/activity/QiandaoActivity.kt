/*
 * Lets a teacher mark attendance by hand for one class section. The task, course, teacher, class,
 * section and date arrive as intent extras, a GET request loads the student list, and a
 * three-column grid shows each student; tapping a student flips them between signed and unsigned.
 * Every tap rebuilds the header count and refreshes the grid through bindViews. The submit button
 * is wired only after the list loads, and it posts every student's status as a JSON array; on
 * success the activity returns RESULT_OK and closes.
 */
package com.example.belvavio.activity

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.beixin.BaseToolBarActivity
import com.example.beixin.adapter.BaseAdapter
import com.example.beixin.adapter.BaseViewHolder
import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.NormalCallBack
import com.example.belvavio.model.QiandaoQingkuangModel
import com.example.belvavio.model.TongzhiDeleteModel
import com.example.zhangyi.bxzx_tob_android.R
import com.bravirio.android.kotlin.extract._toast
import com.bravirio.okhttptask.OkHttpTask
import okhttp3.Call
import org.json.JSONArray
import org.json.JSONObject

class QiandaoActivity:BaseToolBarActivity(){
    /**
     * Assigned only in the load callback. bindViews, the adapter and submitSign all read it, so
     * none of them may run before the first successful load.
     */
    lateinit var mModel:QiandaoQingkuangModel

    private var taskId=""
    private var courseId=""
    private var teacherId=""
    private var classId=""
    private var sectionStartEnd=""
    private var selectDate=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qiandao)
        setTitleText("手动签到")

        // Each extra is read once here and sent as a query parameter by loadSignData. The submit
        // request takes its values from the loaded model instead.
        taskId =intent.getStringExtra("task_id")
        courseId =intent.getStringExtra("course_id")
        teacherId =intent.getStringExtra("teacher_id")
        classId =intent.getStringExtra("class_id")
        sectionStartEnd =intent.getStringExtra("section_start_end")
        selectDate =intent.getStringExtra("select_date")

        loadSignData()
    }

    fun loadSignData() {

        OkHttpTask.get()
                .url("http://onlineapi.campus.example/tchTask/sign/byhand")
                .tag(this)
                .param("class_id",classId)
                .param("teacher_id",teacherId)
                .param("task_id",taskId)
                .param("course_id",courseId)
                .param("section_start_end",sectionStartEnd)
                .param("select_date",formatDate(selectDate))
                .build()
                .queue(object : NormalCallBack<BaseModel<QiandaoQingkuangModel>>(){
                    override fun success(response: BaseModel<QiandaoQingkuangModel>, requestId: Int?) {
                        mModel=response.data

                        bindViews()

                        // Registering the listener here, after mModel is assigned, keeps
                        // submitSign from running on an unloaded model. Each successful load
                        // registers it again and replaces the earlier listener.
                        findViewById<TextView>(R.id.qiandao_tijiao).setOnClickListener { submitSign() }
                    }

                    override fun error(e: Call?, message: String?, requestId: Int?) {
                        showToast(message.toString())
                    }
                })
    }

    // Drops the last two characters and a leading "今日", then uses "/" as the date separator
    fun formatDate(date:String):String{
        // For example, "今日 1-2 am" loses "am" and becomes "今日 1-2 ". The prefix and spaces are
        // then dropped, and "1-2" is returned as "1/2".
        var trimStr = date.substring(0,date.length-2)
        return if (trimStr.startsWith("今日")){
            trimStr.substring(2).trim().replace("-","/")
        }else{
            trimStr.trim().replace("-","/")
        }
    }

    private fun bindViews() {
        findViewById<TextView>(R.id.qiandao_kecheng_name).setText(mModel.course_name)
        findViewById<TextView>(R.id.qiandao_banji_name).setText(mModel.class_id)
        findViewById<TextView>(R.id.qiandao_jiaoshi_name).setText(mModel.class_name)
        findViewById<TextView>(R.id.qiandao_jeici_name).setText(mModel.section_sta_end)

        // Only students whose status is exactly "1" are counted as signed. The total comes from
        // the model's own field, not from the list size.
        val count=mModel.student_list.filter {
            it.sign_status=="1"
        }.count()
        findViewById<TextView>(R.id.qiandao_qingkuang)?.apply {
            this.setText(Html.fromHtml("已签<font color = \"#4CD964\">" + count + "</font>人/共" + mModel.student_totoal + "人"))
        }

        val recycle=findViewById<RecyclerView>(R.id.qiandao_recycle)
        // The first call sets up the grid and the adapter. Later calls, such as those after a tap,
        // only notify the existing adapter, which reads mModel afresh on each bind.
        if (recycle.adapter != null) {
            recycle.adapter?.notifyDataSetChanged()
        } else {
            recycle.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
            recycle.adapter = object : BaseAdapter() {

                override fun getViewType(position: Int): Int {
                    return R.layout.item_qiandao
                }

                override fun onItemClick(view: View?, position: Int) {
                    // A status of "0" becomes "1", and any other value becomes "0". The change
                    // stays in mModel until submitSign sends it.
                    if (mModel.student_list[position].sign_status=="0"){
                        mModel.student_list[position].sign_status="1"
                    }else{
                        mModel.student_list[position].sign_status="0"
                    }

                    // Rebinding refreshes the signed count and redraws the grid so the tapped cell
                    // shows its new state.
                    bindViews()
                }

                override fun bindViewHolder(holder: BaseViewHolder?, position: Int) {
                    val item_layout=holder!!.getView<LinearLayout>(R.id.qiandao_item_layout)
                    val item_name=holder.getView<TextView>(R.id.qiandao_item_name)
                    val item_stuid=holder.getView<TextView>(R.id.qiandao_item_stuid)


                    item_name.text = mModel.student_list[position].student_name
                    item_stuid.text = mModel.student_list[position].student_id

                    // Status "0" is drawn with the unsigned background and grey text. Any other
                    // status uses the green background with white text.
                    if (mModel.student_list[position].sign_status=="0") {
                        item_layout.background=getResources().getDrawable(R.drawable.item_qiandao_bg)
                        item_name.setTextColor(getResources().getColor(R.color._4a4a4a))
                        item_stuid.setTextColor(getResources().getColor(R.color._9b9b9b))
                    }else{
                        item_layout.background=getResources().getDrawable(R.color._4CD964)
                        item_name.setTextColor(getResources().getColor(R.color._ffffff))
                        item_stuid.setTextColor(getResources().getColor(R.color._ffffff))
                    }
                }

                override fun isItemClickable(): Boolean {
                    return true
                }

                override fun getItemCount(): Int {
                    return this@QiandaoActivity.mModel.student_list.size
                }
            }
        }
    }

    private fun submitSign() {
        // Each student becomes one object holding id, name, status and sign id, and the whole
        // array is sent as a single string parameter.
        var signArray=JSONArray()
        for (student in mModel.student_list) {
            var obj=JSONObject()
            obj.put("student_id",student.student_id)
            obj.put("student_name",student.student_name)
            obj.put("sign_status",student.sign_status)
            obj.put("sign_id",student.sign_id)
            signArray.put(obj)
        }


        OkHttpTask.post()
                .tag(this)
                .url("http://onlineapi.campus.example/tchTask/sign/byhandsubmit")
                .param("task_id",mModel.task_id)
                .param("course_id",mModel.course_id)
                .param("course_code",mModel.course_code)
                .param("class_id",mModel.class_id)
                .param("section_start_end",mModel.section_sta_end)
                .param("select_date",mModel.class_date)
                .param("student_info_list",signArray.toString())
                .build()
                .queue(object : NormalCallBack<BaseModel<TongzhiDeleteModel>>(){
                    override fun success(response: BaseModel<TongzhiDeleteModel>, requestId: Int?) {
                        _toast(this@QiandaoActivity,"手动签到成功！")
                        // RESULT_OK tells the caller that attendance was saved before this screen
                        // closes.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun error(e: Call?, message: String?, requestId: Int?) {
                        // On failure the screen stays open with the marks intact, so the teacher
                        // can press submit again.
                        _toast(this@QiandaoActivity,"手动签到失败，请重试！")
                    }
                })
    }
}
