/*
 * Shows a teacher's published tasks for one course and module type, with pull-to-refresh,
 * load-more paging and per-task close and delete actions. onCreate reads the intent extras,
 * derives the module name, builds a TaskIndexPresenter and starts the first refresh. The presenter
 * owns mData and reports back through showLoadResult and onLoadMoreResult, which set the
 * recycler's state and then call refreshList. Each row is drawn from mPresenter.mData by
 * bindItemViews, and its close and delete buttons go through a confirmation dialog to
 * requestAction, which posts to the server and refreshes on success. Tapping a row opens
 * TaskDetailActivity for a result, and its return also triggers a refresh.
 */
package com.example.belvavio.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.zhangyi.bxzx_tob_android.R.id as ViewIds
import com.example.beixin.BaseToolBarActivity
import com.example.belvavio.common.CommonString
import com.example.belvavio.data.CommonUtils
import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.NormalCallBack
import com.example.belvavio.model.TaskIndexModel
import com.example.belvavio.model.TongzhiDeleteModel
import com.example.belvavio.presenter.TaskIndexPresenter
import com.example.beixin.widget.IconTextView
import com.example.zhangyi.bxzx_tob_android.R
import com.jiang.android.multirecyclerview.MultiRecyclerView
import com.jiang.android.multirecyclerview.adapter.BaseAdapter
import com.jiang.android.multirecyclerview.adapter.BaseViewHolder
import com.jiang.android.multirecyclerview.inter.OnLoadMoreListener
import com.bravirio.android.kotlin.extract._toast
import com.bravirio.android.kotlin.extract.impl.IntentImpl
import com.bravirio.okhttptask.OkHttpTask

import java.text.SimpleDateFormat

import okhttp3.Call

/**
 * Every listener, adapter callback and network callback reads mPresenter, so onCreate must assign
 * it before any of them can run.
 */
class TaskIndexActivity : BaseToolBarActivity() {

    private lateinit var mPresenter: TaskIndexPresenter
    /**
     * Holds the module id as a string; it is compared against the CommonString.TabModules ids to
     * pick the screen name and to decide how titles and content lines are shown.
     */
    private var mType: String = ""
    /**
     * The two action codes. Every check tests only for actionDelete, so any other value,
     * actionClose included, is handled as a close.
     */
    private val actionClose = 1
    private val actionDelete = 2

    /**
     * Both are set in onCreate. typeName is the module's display name, or empty for an
     * unrecognised mType, and is spliced into the dialog texts.
     */
    private var courseName: String = ""
    private var typeName: String = ""

    /**
     * Groups one row's child views so bindItemViews can address them by field instead of repeating
     * lookups.
     */
    data class HolderView(val avator: ImageView,
                          val name: TextView,
                          val time: TextView,
                          val status: TextView,
                          val title: TextView,
                          val content: TextView,
                          val timese: IconTextView,
                          val layout: LinearLayout,
                          val tijiao: TextView,
                          val weitijiao: TextView,
                          val duixiang: TextView,
                          val guanbi: TextView,
                          val shanchu: TextView)

    /**
     * Looks up and casts every child view of a row. The holder is forced non-null, so a null
     * holder throws, and a layout lacking one of these ids or using another view type fails here.
     */
    private fun findItemViews(holder: BaseViewHolder?): HolderView {
        val avatar = holder!!.getView(R.id.task_item_avator) as ImageView
        val name = holder.getView(R.id.task_item_name) as TextView
        val time = holder.getView(R.id.task_item_time) as TextView
        val status = holder.getView(R.id.task_item_status) as TextView
        val title = holder.getView(R.id.task_item_title) as TextView
        val content = holder.getView(R.id.task_item_content) as TextView
        val timeSe = holder.getView(R.id.task_item_timese) as IconTextView
        val layout = holder.getView(R.id.task_item_wclayout) as LinearLayout
        val submitted = holder.getView(R.id.task_item_yitijiao) as TextView
        val unsubmitted = holder.getView(R.id.task_item_weitijiao) as TextView
        val target = holder.getView(R.id.task_item_duixiang) as TextView
        val closeButton = holder.getView(R.id.task_item_guanbi) as TextView
        val deleteButton = holder.getView(R.id.task_item_shanchu) as TextView

        return HolderView(avatar, name, time, status, title, content, timeSe, layout,
            submitted, unsubmitted, target, closeButton, deleteButton)
    }

    private fun initView() {

        // The list starts in LOADING; showLoadResult later moves it to CONTENT, EMPTY or ERROR.
        this.findViewById<MultiRecyclerView>(ViewIds.jiaoxue_task_recycler)
            .setViewState(MultiRecyclerView.ViewState.LOADING)

        this.findViewById<SwipeRefreshLayout>(ViewIds.jiaoxue_task_refresh)
            .setColorSchemeColors(
            ContextCompat.getColor(this, R.color._007AFF)
        )

        // Pull-to-refresh only delegates to the presenter; the spinner is stopped in
        // showLoadResult once results arrive.
        this.findViewById<SwipeRefreshLayout>(ViewIds.jiaoxue_task_refresh)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                mPresenter.refresh()
            }
        })

        // Load-more likewise delegates; onLoadMoreResult calls loadMoreComplete to end the footer
        // state.
        this.findViewById<MultiRecyclerView>(ViewIds.jiaoxue_task_recycler)
            .setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                mPresenter.loadMore()
            }
        })
    }

    /**
     * Picks the title and message for the action, inserting typeName. Only the positive button
     * sends a request; the negative button has no listener, so it just closes the dialog.
     */
    private fun showActionDialog(action : Int, model: TaskIndexModel) {
        val title : String
        val message : String
        if (action == actionDelete) {
            title = "删除本次$typeName?"
            message = "删除后，所有内容将清空"
        } else {
            title = "关闭本次$typeName?"
            message = "关闭后，学生将不可见该${typeName}任务"
        }
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    dialog.dismiss()
                    // The dialog is dismissed before the request starts, and the task's new_Uid is
                    // sent as publish_id as it stands.
                    requestAction(action, model.new_Uid)
                }
            })
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Shows the waiting indicator, then posts publish_id to the delete or close endpoint chosen by
     * action, tagged with this activity. On success it toasts and reloads the list; on error it
     * only toasts. The after callback hides the indicator opened by showWaiting.
     */
    private fun requestAction(action : Int, publishId : String?) {
        showWaiting()
        OkHttpTask.post()
            .tag(this)
            .url("https://api.campus.example/" +
                if (action == actionDelete) "tchTask/deleteTask" else "tchTask/closeTask")
            .param("publish_id", publishId)
            .build().queue(object: NormalCallBack<BaseModel<TongzhiDeleteModel>>() {
                override fun success(result : BaseModel<TongzhiDeleteModel>, integer: Int?) {
                    _toast(
                        this@TaskIndexActivity,
                        (if (action == actionDelete) "删除" else "关闭") + "成功"
                    )

                    // Reloads through the presenter so the list reflects the task's new state.
                    mPresenter.refresh()
                }

                override fun after(integer: Int?) {
                    this@TaskIndexActivity.dismissProgress()
                }

                override fun error(call: Call?, message: String?, integer: Int?) {
                    _toast(
                        this@TaskIndexActivity,
                        (if (action == actionDelete) "删除" else "关闭") + "失败，请重试！"
                    )
                }
            })
    }

    /**
     * Fills one row from its model. Rows are recycled, so every branch below sets each visibility
     * and style it touches; otherwise a row would keep state from the task it showed before.
     */
    private fun bindItemViews(model: TaskIndexModel, holder: BaseViewHolder?) {
        val views = findItemViews(holder)
        CommonUtils.loadAvatar(
            this,
            model.teacher_Name,
            model.teacher_Sex,
            views.avator,
            model.u_Avatar,
            15
        )
        views.name.text = model.teacher_Name
        var createTime : String?
        try {
            // The pattern reads only month and day. The parsed time in milliseconds is passed as a
            // string to CommonUtils.formatTimeAgo; any failure, such as a null or differently
            // shaped createTime, falls to the catch and keeps the raw value.
            val parser = SimpleDateFormat("MM-dd")
            createTime = parser.parse(model.createTime).time.toString()
            createTime = CommonUtils.formatTimeAgo(createTime)
        } catch (e: Exception) {
            e.printStackTrace()
            createTime = model.createTime
        }
        // The formatted value is shown only if it contains one of the two markers; any other
        // result falls back to the raw model.createTime.
        views.time.text = if (createTime!!.contains("前") || createTime.contains("刚刚")) createTime else model.createTime

        views.tijiao.text = model.submit_Person_Count
        views.weitijiao.text = model.unsubmit_Person_Count

        // effectiveFlag "0" takes precedence over startStatus, so a closed task with startStatus
        // "1" still shows the closed badge. Not-started hides the submission layout but keeps the
        // close button; running shows both; closed or any unknown status hides the close button.
        // The delete button is never hidden here.
        if (model.effectiveFlag == "0") {
            views.status.visibility = View.VISIBLE
            views.status.text = "已关闭"
            views.status.setTextColor(resources.getColor(R.color._ffffff))
            views.status.setBackgroundColor(resources.getColor(R.color._cccccc))
            views.layout.visibility = View.VISIBLE
            views.guanbi.visibility = View.GONE
        } else if (model.startStatus == "0") {
            views.status.visibility = View.VISIBLE
            views.status.text = "未开始"
            views.status.setTextColor(resources.getColor(R.color._4a4a4a))
            views.status.setBackgroundColor(resources.getColor(R.color._f1f1f1))
            views.layout.visibility = View.GONE
            views.guanbi.visibility = View.VISIBLE
        } else if (model.startStatus == "1") {
            views.status.visibility = View.VISIBLE
            views.status.text = "进行中"
            views.status.setTextColor(resources.getColor(R.color._FF9500))
            views.status.setBackgroundColor(resources.getColor(R.color._ffeacc))
            views.layout.visibility = View.VISIBLE
            views.guanbi.visibility = View.VISIBLE
        } else {
            views.status.visibility = View.GONE
            views.layout.visibility = View.VISIBLE
            views.guanbi.visibility = View.GONE
        }

        // PRACTICE and HOMEWORK rows have no title line; STUDY and any other mType show the title
        // as one bold, ellipsized line.
        if (mType == CommonString.TabModules.PRACTICE.id.toString()
            || mType == CommonString.TabModules.HOMEWORK.id.toString()) {
            views.title.visibility = View.GONE
        } else {
            views.title.visibility = View.VISIBLE
            views.title.text = model.title
            views.title.maxLines = 1
            views.title.ellipsize = TextUtils.TruncateAt.END
            views.title.setTypeface(null, Typeface.BOLD)
        }

        views.content.text = model.description
        views.content.setTypeface(null, Typeface.NORMAL)
        views.content.ellipsize = TextUtils.TruncateAt.END
        // STUDY content is cut to one line, every other type to two.
        views.content.maxLines =
            if (mType == CommonString.TabModules.STUDY.id.toString()) 1 else 2
        // The date line is hidden only when both start and end are null or empty; otherwise it
        // shows the calendar icon glyph followed by start~end.
        if (model.startTime.isNullOrEmpty() && model.endTime.isNullOrEmpty()) {
            views.timese.visibility = View.GONE
        } else {
            views.timese.visibility = View.VISIBLE
            views.timese.text = resources.getString(R.string.icon_calendar) +
                    " ${model.startTime}~${model.endTime}"

        }

        // An empty or null class_ID leaves only the label prefix.
        views.duixiang.text = "发布对象：" + (if (model.class_ID.isNullOrEmpty()) "" else model.class_ID)

        // The listeners are set again on every bind so they capture the model now shown, and a
        // recycled row acts on the right task.
        views.guanbi.setOnClickListener {
            showActionDialog(actionClose, model)
        }

        views.shanchu.setOnClickListener {
            showActionDialog(actionDelete, model)
        }
    }

    /**
     * Runs after each load that has rows; builds or notifies the adapter, then makes sure the list
     * shows CONTENT.
     */
    private fun refreshList() {
        // 设置Recycler的data
        val recycler = this@TaskIndexActivity.findViewById<MultiRecyclerView>(ViewIds.jiaoxue_task_recycler)
        // The adapter is built once, on the first non-empty result. Later calls only notify it,
        // because it reads mPresenter.mData live through getItemCount and onBindView.
        if (recycler.adapter != null) {
            recycler.adapter!!.notifyDataSetChanged()
        } else {
            recycler.config(LinearLayoutManager(this@TaskIndexActivity, LinearLayoutManager.VERTICAL, false),
                object : BaseAdapter() {
                    override fun clickable() = true

                    override fun getItemCount(): Int {
                        return mPresenter.mData.size
                    }

                    override fun getLayoutID(position: Int): Int {
                        return R.layout.item_tasklist
                    }

                    override fun onBindView(holder: BaseViewHolder?, position: Int) {
                        bindItemViews(mPresenter.mData[position], holder)
                    }

                    // Opens the detail screen for a result with TaskDetailActivity.requestCode,
                    // which onActivityResult uses to recognise its return and refresh.
                    override fun onItemClick(view: View?, position: Int) {
                        val model = mPresenter.mData[position]
                        IntentImpl.startActivityForResult(
                            this@TaskIndexActivity,
                            TaskDetailActivity::class.java,
                            TaskDetailActivity.requestCode,
                            arrayOf<Pair<String, Any>>(
                                "course_name" to courseName,
                                "publish_id" to (model.new_Uid as String),
                                "status" to (model.startStatus as String),
                                "mType" to mType
                            )
                        )
                    }
                }
            )
        }

        // The state is set only when it differs, so repeated loads do not reset it needlessly.
        if (recycler.viewState != MultiRecyclerView.ViewState.CONTENT)
            recycler.viewState = MultiRecyclerView.ViewState.CONTENT
    }

    /**
     * Stops the refresh spinner first. An error with no rows shows ERROR; an error while rows
     * exist falls through and redraws the existing rows. No rows shows EMPTY. In both those cases
     * load-more is disabled and the method returns. Otherwise load-more is enabled unless noMore,
     * e.g. noMore false keeps paging open, and the list is redrawn.
     */
    fun showLoadResult(error: String?, noMore: Boolean) {
        this.findViewById<SwipeRefreshLayout>(ViewIds.jiaoxue_task_refresh)?.isRefreshing = false
        if (error != null) {
            if (mPresenter.mData.size == 0) {
                this.findViewById<MultiRecyclerView>(ViewIds.jiaoxue_task_recycler)
                    .viewState = MultiRecyclerView.ViewState.ERROR
                this.findViewById<MultiRecyclerView>(ViewIds.jiaoxue_task_recycler)
                    .isLoadMoreEnabled = false
                return
            }
        }
        if (mPresenter.mData.size == 0) {
            this.findViewById<MultiRecyclerView>(ViewIds.jiaoxue_task_recycler)
                .viewState = MultiRecyclerView.ViewState.EMPTY
            this.findViewById<MultiRecyclerView>(ViewIds.jiaoxue_task_recycler)
                .isLoadMoreEnabled = false
            return
        }
        this.findViewById<MultiRecyclerView>(ViewIds.jiaoxue_task_recycler)?.isLoadMoreEnabled = !noMore
        refreshList()
    }

    /**
     * Toasts any error text, then always ends the load-more footer, updates paging from noMore and
     * redraws, so rows already loaded stay visible after a failed page.
     */
    fun onLoadMoreResult(error: String?, noMore: Boolean) {
        if (error != null) {
            _toast(this, error)
        }
        this.findViewById<MultiRecyclerView>(ViewIds.jiaoxue_task_recycler).loadMoreComplete()
        this.findViewById<MultiRecyclerView>(ViewIds.jiaoxue_task_recycler).isLoadMoreEnabled = !noMore
        refreshList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list is reloaded on any RESULT_OK, or whenever the detail screen returns,
        // whatever its result code.
        if (resultCode == Activity.RESULT_OK || requestCode == TaskDetailActivity.requestCode) {
            mPresenter.refresh()
        }
    }

    /**
     * setContentView must come before any findViewById. The presenter is created and the first
     * refresh started before initView attaches the listeners that call it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_taskindex)
        // The caller must supply the mType and course_name extras; both are stored in non-null
        // String properties.
        mType = intent.getStringExtra("mType")

        // An mType matching none of the three modules gives an empty name, so the toolbar title is
        // empty and the dialogs omit the type.
        typeName = when(mType) {
            CommonString.TabModules.STUDY.id.toString() -> CommonString.TabModules.STUDY.getName()
            CommonString.TabModules.PRACTICE.id.toString() -> CommonString.TabModules.PRACTICE.getName()
            CommonString.TabModules.HOMEWORK.id.toString() -> CommonString.TabModules.HOMEWORK.getName()
            else -> ""
        }
        setTitleText(typeName)

        courseName = intent.getStringExtra("course_name")
        val courseTitle = findViewById<TextView>(ViewIds.jiaoxue_task_title)
        courseTitle.text = if (courseName.isNullOrEmpty()) "" else courseName


        // The course, teacher and class id extras are passed to the presenter unchanged.
        mPresenter = TaskIndexPresenter(
            this,
            mType,
            intent.getStringExtra("course_id"),
            intent.getStringExtra("teacher_id"),
            intent.getStringExtra("class_id")
        )

        mPresenter.refresh()

        initView()
    }

    override fun onDestroy() {
        super.onDestroy()

    }

}
