/*
 * Shows the detail of one published task and lets the teacher extend its end time, close it or
 * delete it. The host supplies publish_id, status and mType through newInstance; onActivityCreated
 * reads them and then sends a GET request for the detail. The result is stored in mModel and
 * drives a two-row MultiRecyclerView: the top row is filled by bindDetail and the bottom row loads
 * a web page keyed by the publish id. Buttons in the top row lead to the wheel picker and
 * updateEndTime, or to the confirm dialog and requestDeleteOrClose. Views come from a per-view id
 * cache, and every request is tagged with the fragment so that onDestroy can cancel them together.
 */
package com.example.beixin.fragment

import android.app.AlertDialog
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.belvavio.fragment.BaseIndexFragment
import com.example.belvavio.activity.WebViewActivity
import com.example.beixin.adapter.BaseAdapter
import com.example.beixin.adapter.BaseViewHolder
import com.example.belvavio.common.CommonString
import com.example.belvavio.data.CommonUtils
import com.example.belvavio.data.TimeUtils
import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.NormalCallBack
import com.example.belvavio.model.TaskDetailDetailsModel
import com.example.belvavio.model.TaskDetailModel
import com.example.belvavio.model.TaskYanchang
import com.example.belvavio.model.TongzhiDeleteModel
import com.example.beixin.widget.IconTextView
import com.example.belvavio.widget.ProgressWebView
import com.example.beixin.widget.wheel.WheelPicker
import com.example.beixin.widget.wheel.adapter.WheelListAdapter
import com.example.zhangyi.bxzx_tob_android.R
import com.jiang.android.multirecyclerview.MultiRecyclerView
import com.bravirio.android.kotlin.extract._toast
import com.bravirio.android.kotlin.extract.startAcivity
import com.bravirio.okhttptask.OkHttpTask
import okhttp3.Call
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap

class TaskDetaileFragment : BaseIndexFragment() {
    /**
     * Set by readArguments and sent as the task key in the detail request; it must be read before
     * loadDetail runs.
     */
    lateinit var publish_id: String
    lateinit var status: String
    /**
     * Compared with the string form of the CommonString.TabModules ids. It selects the module word
     * used in the dialogs, whether the title is shown, how many content lines appear and which web
     * page loads.
     */
    lateinit var mType: String
    /**
     * Holds the module name, or an empty string when mType matches none of the three modules.
     * showConfirmDialog places it into its dialog texts.
     */
    lateinit var title: String
    /**
     * Assigned only when the detail request returns non-null data, and replaced by a copy after a
     * successful end-time update. Any reader that runs before the first assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mModel: TaskDetailModel
    /**
     * Records whether the attachment list is open. It is a field, so its state survives each
     * rebind of the top row that the outer adapter triggers.
     */
    private var expanded = false
    /**
     * Holds the top row's time-range view, captured in bindDetail, so that a successful end-time
     * update can rewrite its text without a rebind.
     */
    lateinit var timeRangeView: TextView
    /**
     * Built on first use by getTimePicker and then reused for every later toggle.
     */
    private var timePicker: WheelPicker<String, String, String>? = null
    /**
     * These three lists fill the picker's three wheels; readArguments loads them from TimeUtils,
     * and onConfirm reads them by the selected positions.
     */
    var dateList: List<String> = ArrayList()
    var hourList: List<String> = ArrayList()
    var minuteList: List<String> = ArrayList()

    /**
     * The action codes passed to showConfirmDialog and requestDeleteOrClose; any value other than
     * deleteType is handled as a close.
     */
    private val closeType = 1
    private val deleteType = 2

    companion object Factory {
        /**
         * Stores the three strings under the same keys that readArguments reads back.
         */
        fun newInstance(publish_id: String, status: String, mType: String): TaskDetaileFragment {
            val fragment = TaskDetaileFragment()
            val data = Bundle()
            data.putString("publish_id", publish_id)
            data.putString("status", status)
            data.putString("mType", mType)
            fragment.arguments = data
            return fragment
        }
    }

    override fun loadOnce() {
    }

    override fun getLayoutId(): Int = R.layout.fragment_taskdetail

    /**
     * The recycler shows LOADING until the request answers, and load-more stays off because the
     * list always has exactly two rows.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (findCachedView(R.id.task_detailrecycle) as MultiRecyclerView).setViewState(MultiRecyclerView.ViewState.LOADING)
        (findCachedView(R.id.task_detailrecycle) as MultiRecyclerView).setLoadMoreEnabled(false)
        // Must run before loadDetail, because the request reads publish_id and status.
        readArguments()
        loadDetail()
    }

    private fun readArguments() {
        publish_id = arguments.getString("publish_id")
        status = arguments.getString("status")
        mType = arguments.getString("mType")
        // Maps the module id to its display name; for example, an mType equal to the STUDY id
        // gives STUDY.getName().
        title = when (mType) {
            CommonString.TabModules.STUDY.id.toString() -> CommonString.TabModules.STUDY.getName()
            CommonString.TabModules.PRACTICE.id.toString() -> CommonString.TabModules.PRACTICE.getName()
            CommonString.TabModules.HOMEWORK.id.toString() -> CommonString.TabModules.HOMEWORK.getName()
            else -> ""
        }
        dateList = TimeUtils.getDateRange(10)
        hourList = TimeUtils.getHours()
        minuteList = TimeUtils.getMinutes()
    }

    private fun loadDetail() {
        // Tagging the request with this fragment lets onDestroy cancel it through cancelTag.
        OkHttpTask.get().tag(this)
                .url("http://onlineapi.school.example/tchTask/getTaskDetail")
                .param("publish_id", publish_id)
                .param("status", status)
                .build()
                .queue(object : NormalCallBack<BaseModel<TaskDetailModel>>() {
                    override fun error(call: Call?, msg: String?, arg: Int?) {
                        // Shows a "failed to load, please retry" toast and switches the list to
                        // its ERROR state.
                        _toast("获取数据失败，请重试！")
                        (findCachedView(R.id.task_detailrecycle) as MultiRecyclerView).setViewState(MultiRecyclerView.ViewState.ERROR)
                    }

                    override fun success(t: BaseModel<TaskDetailModel>, arg: Int?) {
                        // With null data the list shows EMPTY, and mModel and the rows are left
                        // untouched.
                        if (t.data == null) {
                            (findCachedView(R.id.task_detailrecycle) as MultiRecyclerView).setViewState(MultiRecyclerView.ViewState.EMPTY)
                            return
                        }
                        mModel = t.data
                        setupRecycler()
                    }
                })
    }

    /**
     * On the first call this configures the recycler with a fixed two-row adapter; later calls
     * only notify the existing adapter. Either way the view state ends up as CONTENT.
     */
    private fun setupRecycler() {
        val layout = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // The layout manager is only used when the adapter is first configured; later calls never
        // use it.
        layout.setAutoMeasureEnabled(true)
        val adapter = (findCachedView(R.id.task_detailrecycle) as MultiRecyclerView).adapter
        if (adapter != null) adapter.notifyDataSetChanged()
        else {
            (findCachedView(R.id.task_detailrecycle) as MultiRecyclerView).config(layout, object : BaseAdapter() {
                override fun isItemClickable(): Boolean = false
                // Row 0 uses the top detail layout and row 1 uses the bottom web layout, so each
                // row has its own view type.
                override fun getItemCount(): Int = 2
                override fun getViewType(position: Int): Int {
                    return if (position == 0) R.layout.fragment_taskdetail_top
                    else R.layout.fragment_taskdetail_bottom
                }

                override fun bindViewHolder(holder: BaseViewHolder?, position: Int) {
                    // Each rebind of the outer list runs bindDetail again for row 0 and calls
                    // loadWebContent again for row 1, which reloads the page.
                    if (position == 0) bindDetail(holder)
                    else {
                        val view = holder?.getView<ProgressWebView>(R.id.item_task_detail_webview)
                        loadWebContent(view!!)
                    }
                }

            })
        }
        if ((findCachedView(R.id.task_detailrecycle) as MultiRecyclerView).viewState != MultiRecyclerView.ViewState.CONTENT) {
            (findCachedView(R.id.task_detailrecycle) as MultiRecyclerView).setViewState(MultiRecyclerView.ViewState.CONTENT)
        }
    }

    /**
     * Groups the views of the top detail row, looked up by their ids in createHolderView.
     */
    data class HolderView(val avator: ImageView, val name: TextView, val time: TextView, val status: TextView, val title: TextView, val content: TextView, val timese: IconTextView, val yanchang: TextView, val recycle: RecyclerView, val duixiang: TextView, val guanbi: TextView, val shanchu: TextView, val shouqi: IconTextView)

    /**
     * The holder must not be null, since the first lookup dereferences it with !!.
     */
    private fun createHolderView(holder: BaseViewHolder?): HolderView {
        return HolderView(
                holder!!.getView(R.id.task_detail_avator),
                holder.getView(R.id.task_detail_name),
                holder.getView(R.id.task_detail_time),
                holder.getView(R.id.task_detail_status),
                holder.getView(R.id.task_detail_title),
                holder.getView(R.id.task_detail_content),
                holder.getView(R.id.task_detail_timese),
                holder.getView(R.id.task_detail_yanchang),
                holder.getView(R.id.task_detail_recycle),
                holder.getView(R.id.task_detail_duixiang),
                holder.getView(R.id.task_detail_guanbi),
                holder.getView(R.id.task_detail_shanchu),
                holder.getView(R.id.task_detail_shouqi)
        )
    }

    /**
     * Fills the top row from mModel and wires its buttons. It runs again on every rebind, so it
     * first re-applies the current expanded state.
     */
    private fun bindDetail(holder: BaseViewHolder?) {
        val createHolderView: HolderView = createHolderView(holder)
        val avator: ImageView = createHolderView.avator
        val name: TextView = createHolderView.name
        val time: TextView = createHolderView.time
        val status: TextView = createHolderView.status
        val title: TextView = createHolderView.title
        val content: TextView = createHolderView.content
        val timese: IconTextView = createHolderView.timese
        timeRangeView = timese
        val yanchang: TextView = createHolderView.yanchang
        val recycle: RecyclerView = createHolderView.recycle
        val duixiang: TextView = createHolderView.duixiang
        val guanbi: TextView = createHolderView.guanbi
        val shanchu: TextView = createHolderView.shanchu
        val shouqi: IconTextView = createHolderView.shouqi

        CommonUtils.loadAvatar(activity, mModel.teacher_name, mModel.teacher_sex, avator, mModel.teacher_photo, 15)
        name.text = mModel.teacher_name
        // Parses createtime with the month-day pattern and passes the resulting milliseconds, as a
        // string, to formatTimeAgo. If parsing throws, the raw createtime is used instead.
        val getTime = try {
            CommonUtils.formatTimeAgo(SimpleDateFormat("MM-dd").parse(mModel.createtime).time.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            mModel.createtime
        }
        // Keeps the relative text only when it contains the "ago" or "just now" marker; otherwise
        // it shows the raw createtime.
        time.text = if (getTime!!.contains("前") || getTime.contains("刚刚")) getTime else mModel.createtime
        // An effectiveFlag of "0" marks the task closed: it gets a gray "closed" badge and the
        // close button is hidden. Otherwise operatorstatus "0" (not started) and "1" (in progress)
        // both get a badge and keep the close button, while any other value hides both.
        if (mModel.effectiveFlag == "0") {
            status.visibility = View.VISIBLE
            status.text = "已关闭"
            status.setTextColor(resources.getColor(R.color._ffffff))
            status.setBackgroundColor(resources.getColor(R.color._cccccc))
            guanbi.visibility = View.GONE
        } else {
            when (mModel.operatorstatus) {
                "0" -> {
                    status.visibility = View.VISIBLE
                    status.text = "未开始"
                    status.setTextColor(resources.getColor(R.color._4a4a4a))
                    status.setBackgroundColor(resources.getColor(R.color._f1f1f1))
                    guanbi.visibility = View.VISIBLE
                }
                "1" -> {
                    status.visibility = View.VISIBLE
                    status.text = "进行中"
                    status.setTextColor(resources.getColor(R.color._FF9500))
                    status.setBackgroundColor(resources.getColor(R.color._ffeacc))
                    guanbi.visibility = View.VISIBLE
                }
                else -> {
                    status.visibility = View.GONE
                    guanbi.visibility = View.GONE
                }
            }
        }

        // Practice and homework tasks hide the title. Every other mType, including unknown ones,
        // shows it bold on one ellipsized line.
        when (mType) {
            CommonString.TabModules.PRACTICE.id.toString() -> title.visibility = View.GONE
            CommonString.TabModules.HOMEWORK.id.toString() -> title.visibility = View.GONE
            else -> {
                title.visibility = View.VISIBLE
                title.text = mModel.title
                title.maxLines = 1
                title.ellipsize = TextUtils.TruncateAt.END
                title.setTypeface(null, Typeface.BOLD)
            }
        }

        content.text = mModel.description
        content.setTypeface(null, Typeface.NORMAL)
        content.ellipsize = TextUtils.TruncateAt.END
        // Study content is cut to one line; every other module gets two lines.
        content.maxLines = if (mType == CommonString.TabModules.STUDY.id.toString()) 1 else 2

        // The time range is hidden only when both starttime and endtime are null or empty.
        if (mModel.starttime.isNullOrEmpty() && mModel.endtime.isNullOrEmpty()) timese.visibility = View.GONE
        else {
            timese.visibility = View.VISIBLE
            timese.text = "${resources.getString(R.string.icon_calendar)} ${mModel.starttime}~${mModel.endtime}"
        }

        val targetText = if (mModel.class_name.isNullOrEmpty()) "" else mModel.class_name
        duixiang.text = "发布对象：${targetText}"

        // Reuses the attachment adapter when one exists, so a rebind only refreshes it instead of
        // building a new one.
        if (recycle.adapter != null) recycle.adapter.notifyDataSetChanged()
        else {
            recycle.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            val adapter = object : BaseAdapter() {
                override fun isItemClickable(): Boolean = true
                // Reads details with !!, so this adapter expects a non-null details list whenever
                // it is asked for a count.
                override fun getItemCount(): Int = mModel.details!!.size
                override fun getViewType(position: Int): Int = R.layout.item_file
                override fun bindViewHolder(holder: BaseViewHolder?, position: Int) {
                    val model = mModel.details!![position]
                    val imageView = holder?.getView<ImageView>(R.id.item_file_type_iv)
                    val name = holder?.getView<TextView>(R.id.item_file_name_tv)
                    val size = holder?.getView<TextView>(R.id.item_file_size_tv)
                    CommonUtils.setFileIconBackground(model.file_type, imageView)
                    name?.text = model.dtitle
                    size?.text = model.file_size
                }

                override fun onItemClick(view: View?, position: Int) {
                    val model: TaskDetailDetailsModel = mModel.details!![position]
                    val resourceId = model.publish_details_id
                    // Builds the preview address by putting publish_details_id into the first
                    // format placeholder.
                    val url: String = String.format("http://onlineapi.school.example/html_data/app/preview.jsp?resourceId=%1\$s", resourceId)
                    // Opens WebViewActivity, passing the attachment title and the preview address
                    // as extras.
                    startAcivity<WebViewActivity>("webview_title" to model.dtitle as String, "webview_url" to url)
                }

            }
            recycle.adapter = adapter
        }
        // Hides the expand toggle when there are no attachments.
        if (mModel.details == null || mModel.details!!.isEmpty()) shouqi.visibility = View.GONE

        // Re-applies the stored state on each bind, so the list and the toggle label match
        // expanded after a rebind.
        if (expanded) {
            shouqi.text = "${getString(R.string.icon_up_to)}收起详情"
            recycle.visibility = View.VISIBLE
        } else {
            shouqi.text = "${getString(R.string.icon_down_to)}展开详情"
            recycle.visibility = View.GONE
        }
        // Updates the label and the list at once, then flips expanded and notifies the outer
        // adapter. The rebind that follows applies the new state through the block above.
        shouqi.setOnClickListener {
            if (expanded) {
                shouqi.text = "${getString(R.string.icon_down_to)}展开详情"
                recycle.visibility = View.GONE
            } else {
                shouqi.text = "${getString(R.string.icon_up_to)}收起详情"
                recycle.visibility = View.VISIBLE
            }
            expanded = !expanded
            val adapter1 = (findCachedView(R.id.task_detailrecycle) as MultiRecyclerView).adapter
            adapter1?.notifyDataSetChanged()
        }

        // A closed task (effectiveFlag "0") cannot be extended, so the extend button is hidden.
        if (mModel.effectiveFlag == "0") yanchang.visibility = View.GONE
        else yanchang.visibility = View.VISIBLE

        yanchang.setOnClickListener {
            // Shows the picker anchored on the extend button, or hides it if it is already open.
            getTimePicker()!!.toggle(yanchang)
        }

        // Both buttons pass the current mModel into the confirm dialog; they differ only in the
        // action code.
        guanbi.setOnClickListener { showConfirmDialog(closeType, mModel) }

        shanchu.setOnClickListener { showConfirmDialog(deleteType, mModel) }
    }

    /**
     * Builds the three-wheel picker once; its adapters read dateList, hourList and minuteList by
     * index.
     */
    private fun getTimePicker(): WheelPicker<String, String, String>? {
        if (timePicker == null) {
            timePicker = WheelPicker.Builder<String, String, String>(activity)
                    .setTitle("选择结束时间")
                    .setFirstAdapter(object : WheelListAdapter<String>(activity, dateList as MutableList<String>) {
                        override fun getItemText(index: Int): CharSequence {
                            return dateList[index]
                        }
                    })
                    .setSecondAdapter(object : WheelListAdapter<String>(activity, hourList as MutableList<String>) {
                        override fun getItemText(index: Int): CharSequence {
                            return hourList[index]
                        }
                    })
                    .setThirdAdapter(object : WheelListAdapter<String>(activity, minuteList as MutableList<String>) {
                        override fun getItemText(index: Int): CharSequence {
                            return minuteList[index]
                        }
                    })
                    .setCallBack(object : WheelPicker.WheelCallBack {
                        override fun onCancel() {

                        }

                        override fun onConfirm(firstPosition: Int, secondPosition: Int, thirdPosition: Int) {
                            // Joins the selected entries as "date hour:minute"; for example,
                            // positions (1, 9, 30) pick dateList[1], hourList[9] and
                            // minuteList[30].
                            val endTime = "${dateList[firstPosition]} ${hourList[secondPosition]}:${minuteList[thirdPosition]}"
                            updateEndTime(endTime)
                        }

                    })
                    .build()
        }
        return timePicker
    }

    /**
     * The server receives the time with ":00" seconds appended, while the label and mModel keep
     * the value without seconds. The progress dialog shown here is closed in after.
     */
    private fun updateEndTime(endTime: String) {
        val endTimes = endTime + ":00"
        showProgress("", "")
        OkHttpTask.post().tag(this)
                .url("http://onlineapi.school.example/tchTask/updateEndTimeOfTask")
                .param("publish_id", mModel.publish_id)
                .param("endTime", endTimes)
                .build()
                .queue(object : NormalCallBack<BaseModel<TaskYanchang>>() {
                    override fun error(call: Call?, msg: String?, arg: Int?) {
                        // Shows the message received by the error callback.
                        _toast("${msg}")
                    }

                    override fun success(t: BaseModel<TaskYanchang>, arg: Int?) {
                        // Rewrites only the time-range label instead of rebinding, then stores a
                        // data-class copy of mModel with the new endtime, so later binds show the
                        // same value.
                        timeRangeView.text = "${resources.getString(R.string.icon_calendar)} ${mModel.starttime}~${endTime}"
                        mModel = mModel.copy(endtime = endTime)
                        _toast("提交成功")
                    }

                    override fun after(arg: Int?) {
                        dismissProgress()
                    }
                })
    }

    /**
     * Study tasks load the course-guide page; every other mType loads the exercise-analysis page.
     * Both pages take publish_id as their publishID parameter.
     */
    private fun loadWebContent(webview: ProgressWebView) {
        val publishID = mModel.publish_id!!
        val url: String = if (mType == CommonString.TabModules.STUDY.id.toString())
            "http://onlineapi.school.example/html_data/app/teacher/course_guide/course_guide_detail.jsp?publishID=$publishID"
        else
            "http://onlineapi.school.example/html_data/app/teacher/analysis_of_exercises_or_homework.jsp?publishID=$publishID"
        webview.loadUrl(url)
    }

    /**
     * The local title shadows the field, so the module name is read as this.title. For example, a
     * study task would give "删除本次" followed by the study module name.
     */
    private fun showConfirmDialog(type: Int, model: TaskDetailModel) {
        val title: String
        val msg: String
        if (type == deleteType) {
            title = "删除本次${this.title}?"
            msg = "删除后，所有内容将清空"
        } else {
            title = "关闭本次${this.title}?"
            msg = "关闭后，学生将不可见该${this.title}任务"
        }
        AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("确定") { dialog, which ->
                    dialog.dismiss()
                    // The dialog is dismissed first, then the request is sent with the model's
                    // publish_id.
                    requestDeleteOrClose(type, model.publish_id)
                }
                .setNegativeButton("取消", null).show()
    }


    /**
     * deleteType chooses the delete endpoint; every other code chooses the close endpoint. The
     * toast texts follow the same choice.
     */
    private fun requestDeleteOrClose(type: Int, publishId: String?) {
        showProgress("", "")
        val url = if (type == deleteType) "http://onlineapi.school.example/tchTask/deleteTask" else "http://onlineapi.school.example/tchTask/closeTask"
        OkHttpTask.post().tag(this)
                .url(url)
                .param("publish_id", publishId)
                .build()
                .queue(object : NormalCallBack<BaseModel<TongzhiDeleteModel>>() {
                    override fun error(call: Call?, msg: String?, arg: Int?) {
                        _toast(if (type == deleteType) "删除失败，请重试！" else "关闭失败，请重试！")
                    }

                    override fun after(arg: Int?) {
                        // Closes the progress dialog that was opened at the start of this method.
                        dismissProgress()
                    }

                    override fun success(t: BaseModel<TongzhiDeleteModel>, arg: Int?) {
                        _toast(if (type == deleteType) "删除成功" else "关闭成功")
                        // After a successful close or delete, the host activity finishes, so this
                        // detail screen goes away.
                        activity.finish()
                    }
                })
    }

    override fun onDestroy() {
        // Cancels every request queued with this fragment as its tag, covering the detail,
        // end-time and close/delete calls.
        OkHttpTask.instance().cancelTag(this)
        super.onDestroy()
    }
    private val TAG = "TaskDetaileFragment"

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache here ensures that a recreated view does not return views from the
        // destroyed one.
        clearViewCache()
    }

    override fun onLazyLoad() {
    }

    // Views looked up by id, kept until the fragment's view is destroyed.
    private var viewCache: HashMap<Int, View?>? = null

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Looks up misses in the current root view and caches the result. It returns null while there
     * is no view; a null lookup is stored but retried on the next call, because a null entry
     * counts as a miss.
     */
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var cached = viewCache!![id]
        if (cached == null) {
            val root = view ?: return null
            cached = root.findViewById(id)
            viewCache!![id] = cached
        }
        return cached
    }
}
