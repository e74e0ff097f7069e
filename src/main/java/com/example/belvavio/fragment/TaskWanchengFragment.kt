/*
 * Shows the per-student completion list for one published task and lets the teacher change
 * homework scores inline. onActivityCreated reads publish_id, status and mType from the arguments
 * and fetches every student's record. The records are split by publish_Type, and the bucket
 * matching mType is rendered below a header row. Score editing keeps the row being edited in
 * model, editq, defenq and editiconq, and uses a one-shot Timer that posts to handler 500 ms after
 * the last input. Once the keyboard is hidden and the text differs from the stored score, handler
 * opens a confirm dialog that leads to submitScore.
 */
package com.example.belvavio.fragment

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.annotation.RequiresApi
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.example.zhangyi.bxzx_tob_android.R.id as ViewIds
import com.example.belvavio.activity.TaskChakanDaoxueActivity
import com.example.belvavio.activity.TaskChakanLianxiActivity
import com.example.beixin.adapter.BaseAdapter
import com.example.beixin.adapter.BaseViewHolder
import com.example.belvavio.common.CommonString
import com.example.beixin.data.Logger
import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.NormalCallBack
import com.example.belvavio.model.TaskFenshuGengxin
import com.example.belvavio.model.TaskWanChakanModel
import com.example.belvavio.model.TaskWanchengModel
import com.example.beixin.widget.IconTextView
import com.example.zhangyi.bxzx_tob_android.R
import com.jiang.android.multirecyclerview.MultiRecyclerView
import com.bravirio.android.kotlin.extract._toast
import com.bravirio.android.kotlin.extract.impl.IntentImpl
import com.bravirio.okhttptask.OkHttpTask
import java.io.Serializable
import java.util.Timer
import java.util.TimerTask
import okhttp3.Call

class TaskWanchengFragment : BaseIndexFragment() {

    /**
     * Set to true when an edit icon is tapped or an edit box's text changes; handler does nothing
     * while it is false.
     */
    var isEditing: Boolean = false

    // Views looked up by id, kept until the fragment's view is destroyed
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Creates the map on first use and looks a view up under the current root only on a miss. When
     * the fragment has no view yet, it returns null without storing anything. A null result from
     * findViewById is stored, but because a null entry counts as a miss, the lookup is tried again
     * on the next call.
     */
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cached = viewCache!![id]
        if (cached == null) {
            val root = view ?: return null
            cached = root.findViewById(id)
            viewCache!![id] = cached
        }
        return cached
    }

    /**
     * Left empty; the first request starts from onActivityCreated instead.
     */
    override fun onLazyLoad() {}

    override fun getLayoutId(): Int = R.layout.fragment_taskdetail

    override fun loadOnce() {}

    /**
     * Called from onDestroyView so a recreated view is never served views from the old hierarchy.
     */
    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * All four lists are cleared and refilled on each successful fetch. allTasks holds every
     * record, and the other three are partitioned by publish_Type. renderTaskList's adapter keeps
     * a reference to one of these lists, so refilling it in place is what makes
     * notifyDataSetChanged show new rows.
     */
    val daoxueTasks: MutableList<TaskWanchengModel> = mutableListOf()
    val lianxiTasks: MutableList<TaskWanchengModel> = mutableListOf()
    val zuoyeTasks: MutableList<TaskWanchengModel> = mutableListOf()
    val allTasks: MutableList<TaskWanchengModel> = mutableListOf()

    /**
     * Assigned in loadArguments; reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var publish_id: String
    lateinit var status: String
    lateinit var mType: String

    /**
     * These hold the row currently being edited, recorded by the edit icon's click listener and
     * read by handler and showConfirmDialog. Only editiconq gets a placeholder, in
     * onActivityCreated, so the first click's comparison can run before any row has been recorded.
     */
    lateinit var editq: EditText
    lateinit var dialog: AlertDialog
    lateinit var  defenq : TextView
    lateinit var  editiconq: IconTextView
    lateinit var model: TaskWanchengModel
    /**
     * A cancelled java.util.Timer cannot schedule again, so each new schedule first replaces this
     * field with a fresh Timer.
     */
    var timer=Timer(false)
    companion object Factory{
        // loadTaskView compares its requestCode to these two values to pick which detail activity
        // to open.
        private var daoxueRequestCode=100100
        private var lianxiRequestCode=100200
        fun getDaoxueRequestCode(): Int {
            return daoxueRequestCode
        }

        fun getLianxiRequestCode(): Int {
            return lianxiRequestCode
        }

        // The bundle keys must match the ones loadArguments reads.
        fun newInstance(publish_id: String, status: String, mType: String): TaskWanchengFragment {
            val fragment = TaskWanchengFragment()
            val arg = Bundle()
            arg.putString("publish_id", publish_id)
            arg.putString("status", status)
            arg.putString("mType", mType)
            fragment.arguments = arg
            return fragment
        }
    }
    /**
     * A TimerTask can be scheduled only once, so createTimerTask builds a new one before every
     * schedule. onActivityCreated creates the first one so that afterTextChanged's task.cancel()
     * finds an initialised field.
     */
    lateinit var task: TimerTask
    /**
     * TimerTask.run executes on the timer's thread, so it sends a message here instead. This
     * handler was built with the no-argument constructor, so it runs on the constructing thread's
     * looper, where the dialog can be shown.
     */
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            Logger.info("edddd+is1+${isEditing}is2+${isKeyboardVisible()}")
            // Acts only when editing is on and the keyboard has closed. For example, with a stored
            // score of "85": typing "90" and closing the keyboard opens the dialog; "85" or an
            // empty box does nothing. While the keyboard is still up the tick is dropped, and
            // nothing is rescheduled until the next text change or icon tap.
            if (isEditing &&!isKeyboardVisible()) {
                if(!editq.text.isNullOrEmpty()&&model.student_Score != editq.text.toString()){
                    Logger.info("edddd+11111+")
                    showConfirmDialog(model.student_ID,model.student_Name,editq,defenq,editiconq,model.student_Score)
                    timer.cancel()
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun isKeyboardVisible(): Boolean {
        // Subtracts the visible frame's bottom and the navigation bar height from the decor view
        // height, and treats any non-zero remainder as an open keyboard. For example, 1920 − 1200
        // − 0 = 720 counts as visible, while 1920 − 1794 − 126 = 0 counts as hidden.
        var screenHeight  = requireActivity().window.decorView.height
        var rect = Rect()
        requireActivity().window.decorView.getWindowVisibleDisplayFrame(rect)
        Logger.info("editttt+screenHeight"+screenHeight)
        Logger.info("editttt+rect"+rect.bottom)
        var navigationBarHeight = getNavigationBarHeight()
        return screenHeight-rect.bottom-navigationBarHeight != 0
    }
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun getNavigationBarHeight(): Int {
        // Takes the difference between the real display height and the app-usable height; for
        // example, 1920 − 1794 gives 126. getRealMetrics needs API 17, which is why the annotation
        // is there. When the real height is not larger, the result is 0.
        var navigationBarHeight = 0
        val metrics = DisplayMetrics()
        //这个方法获取可能不是真实屏幕的高度
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)

        val usableHeight = metrics.heightPixels

        //获取当前屏幕的真实高度
        requireActivity().windowManager.defaultDisplay.getRealMetrics(metrics)

        val realHeight = metrics.heightPixels
        if (realHeight > usableHeight) {
            Logger.info("edittttrealHeight+"+realHeight)
            Logger.info("editttt+usableHeight"+usableHeight)
            navigationBarHeight = realHeight - usableHeight
        } else
            navigationBarHeight = 0
        return navigationBarHeight
    }

    /**
     * Groups the eight views of one student row so bindItem can fetch them in a single call.
     */
    data class HolderView(val xuehao: TextView, val xingming: TextView, val layout: LinearLayout, val defen: TextView, val edit: EditText, val editicon: IconTextView, val next: TextView, val nextlayout: LinearLayout)

    /**
     * The holder must be non-null; the !! throws otherwise.
     */
    private fun findHolderViews(holder: BaseViewHolder?): TaskWanchengFragment.HolderView {
        return TaskWanchengFragment.HolderView(
                holder!!.findView<TextView>(R.id.item_task_wanchegn_xuehao),
                holder.findView<TextView>(R.id.item_task_wanchegn_xingming),
                holder.findView<LinearLayout>(R.id.item_task_wancheng_layout),
                holder.findView<TextView>(R.id.item_task_wanchegn_fenshu),
                holder.findView<EditText>(R.id.item_task_wanchegn_edit),
                holder.findView<IconTextView>(R.id.item_task_wanchegn_editicon),
                holder.findView<TextView>(R.id.item_task_wanchegn_next),
                holder.findView<LinearLayout>(R.id.item_task_wanchegn_nextlayout)
        )
    }
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun bindItem(holder: BaseViewHolder?, taskModel: TaskWanchengModel) {
        val view = findHolderViews(holder)
        var xuehao = view.xuehao
        var xingming = view.xingming
        var layout = view.layout
        var defen = view.defen
        var edit = view.edit
        var editicon = view.editicon
        var next = view.next
        var nextlayout = view.nextlayout


        xuehao.text = taskModel.student_ID
        xingming.text = taskModel.student_Name

        // Study and practice rows stay INVISIBLE, keeping their space, when the student has no
        // questions or finishStatus is "0". Otherwise the score editor is hidden and defen shows
        // errorNo, or the all-correct literal in green when errorNo is empty.
        if (mType == CommonString.TabModules.STUDY.id.toString()||mType == CommonString.TabModules.PRACTICE.id.toString()) {
            if (taskModel.quest_total == 0||taskModel.finishStatus == "0") {
                layout.visibility = View.INVISIBLE
            } else {
                layout.visibility = View.VISIBLE
                edit.visibility = View.GONE
                editicon.visibility = View.GONE
                if (taskModel.errorNo.isNullOrEmpty()) {
                    defen.text = "全部正确"
                    defen.setTextColor(resources.getColor(R.color._4CD964))
                } else {
                    defen.text = taskModel.errorNo
                    defen.setTextColor(resources.getColor(R.color._4a4a4a))
                }
            }
            // For practice, this runs after the block above and overrides its text. With errorNo
            // empty, the all-correct literal appears only when subjective_ErrorNo is "0" with
            // finishStatus "1", or is not "0" with finishStatus "2"; in every other case defen
            // becomes blank.
            if(mType == CommonString.TabModules.PRACTICE.id.toString()){
                if (taskModel.errorNo.isNullOrEmpty()) {
                    if((taskModel.subjective_ErrorNo=="0"&&taskModel.finishStatus=="1")
                            ||(taskModel.subjective_ErrorNo!="0"&&taskModel.finishStatus=="2")){
                        defen.text = "全部正确"
                        defen.setTextColor(resources.getColor(R.color._4CD964))
                    }else{
                        defen.text = ""
                    }
                } else {
                    defen.text = taskModel.errorNo
                    defen.setTextColor(resources.getColor(R.color._4a4a4a))
                }
            }
        } else if (mType == CommonString.TabModules.HOMEWORK.id.toString()) {
            // Only finishStatus "2" shows the score and the edit icon. Statuses "0" and "1" hide
            // the row, and any other value leaves every view as it was.
            when (taskModel.finishStatus) {
                "0" -> layout.visibility = View.INVISIBLE
                "1" -> layout.visibility = View.INVISIBLE
                "2" -> {
                    layout.visibility = View.VISIBLE
                    defen.visibility = View.VISIBLE
                    editicon.visibility = View.VISIBLE
                    edit.visibility = View.GONE
                    // For example, "85" becomes "85分", and a null or empty score becomes "0分".
                    defen.text = if (taskModel.student_Score.isNullOrEmpty()) "0分" else taskModel.student_Score + "分"
                    editicon.text = getString(R.string.icon_edit)
                }
            }
        }
        // Starts inline editing of this row: a 500 ms check is armed, the score label is swapped
        // for the edit box, focus is requested and the soft keyboard is toggled. The icon text "分"
        // marks the row that is in edit mode.
        editicon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var text =editiconq.text.toString()
                if(text.isEmpty()){

                }
                // When a different row's icon still shows "分", that earlier edit is offered for
                // confirmation first. The check runs before model and the other fields are
                // reassigned, so the dialog gets the previous row's values. Tapping the same row
                // again skips the prompt because editiconq equals editicon.
                if(editiconq.text.toString()=="分"&&editiconq!=editicon){
                    showConfirmDialog(model.student_ID,model.student_Name,editq,defenq,editiconq,model.student_Score)
                    timer.cancel()
                }

                isEditing=true
                // Must come before scheduling, because the previous task may already have run or
                // been cancelled.
                createTimerTask()
                timer= Timer()
                timer.schedule(task,500)
                defen.visibility = View.GONE
                edit.visibility = View.VISIBLE
                edit.isFocusable = true
                edit.requestFocus()

                val inputManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);

                // From here on, handler and later dialogs act on this row.
                model=taskModel
                defenq=defen
                editq=edit
                editiconq=editicon
                editicon.text=SpannableStringBuilder("分")
            }
        })
        // Gives a debounce on typing. Every change cancels the pending task and arms a new one, so
        // handler runs 500 ms after the last keystroke. For example, keys at 0, 200 and 400 ms
        // produce a single check at about 900 ms.
        edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                timer.cancel()
                task.cancel()
                isEditing=true
                createTimerTask()
                timer= Timer()
                timer.schedule(task,500)

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Sets the label of the action on the right by finishStatus. Study has two cases, and
        // practice and homework share three; any other homework or practice status leaves the
        // label untouched.
        if (mType == CommonString.TabModules.STUDY.id.toString()) {
            when (taskModel.finishStatus) {
                "0" -> {
                    next.text = "未提交"
                    next.setTextColor(resources.getColor(R.color._ff3b30))
                    next.textSize = 12.0f
                    next.setBackgroundDrawable(resources.getDrawable(R.drawable.item_taskwancheng_next_bg))
                }
                else -> {
                    next.text = "查看"
                    next.setTextColor(resources.getColor(R.color._007aff))
                    next.textSize = 14.0f
                    next.setBackgroundDrawable(null)
                }
            }
        } else if (mType == CommonString.TabModules.PRACTICE.id.toString() || mType == CommonString.TabModules.HOMEWORK.id.toString()) {
            when (taskModel.finishStatus) {
                "0" -> {
                    next.text = "未提交"
                    next.setTextColor(resources.getColor(R.color._ff3b30))
                    next.textSize = 12.0f
                    next.setBackgroundDrawable(resources.getDrawable(R.drawable.item_taskwancheng_next_bg))
                }
                "1" -> {
                    next.text = "去批阅"
                    next.setTextColor(resources.getColor(R.color._007aff))
                    next.textSize = 14.0f
                    next.setBackgroundDrawable(null)
                }
                "2" -> {
                    next.text = "查看"
                    next.setTextColor(resources.getColor(R.color._007aff))
                    next.textSize = 14.0f
                    next.setBackgroundDrawable(null)
                }
            }
        }
        // Rows with finishStatus "0" do nothing. Study rows open the daoxue view, and practice and
        // homework rows open the lianxi view, both after fetching that student's detail.
        nextlayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mType == CommonString.TabModules.STUDY.id.toString()) {
                        if (taskModel.finishStatus != "0") {
                            loadTaskView(taskModel.student_ID, TaskWanchengFragment.getDaoxueRequestCode())
                    }
                } else if (mType == CommonString.TabModules.PRACTICE.id.toString() || mType == CommonString.TabModules.HOMEWORK.id.toString()) {
                        if (taskModel.finishStatus != "0") {
                            loadTaskView(taskModel.student_ID, TaskWanchengFragment.getLianxiRequestCode())
                    }
                }
            }
        })
    }

    /**
     * handler ignores what, so the value 1 only tags the message.
     */
    private fun createTimerTask() {
        task=object :TimerTask(){
            override fun run() {
                var msg=Message()
                msg.what=1
                handler.sendMessage(msg)
            }
        }
    }

    /**
     * Throws if the fragment was created without the bundle from newInstance.
     */
    private fun loadArguments() {
        publish_id = arguments!!.getString("publish_id")
        status = arguments!!.getString("status")
        mType = arguments!!.getString("mType")
    }
    /**
     * The request is tagged with this fragment so that onDestroy can cancel it. On success all
     * four lists are cleared first, so repeated loads do not duplicate rows. Records with an
     * unknown publish_Type are kept only in allTasks. When data is null nothing is rendered and
     * the recycler keeps its current state; on error it switches to ERROR.
     */
    private fun loadFinishStatus() {
        val call = OkHttpTask.get()
                .tag(this)
                .url("http://api.school.example/tchTask/getTaskFinishStatus")
                .param("publish_id", publish_id)
                .param("status", status)
                .build()
        call.queue(object : NormalCallBack<BaseModel<MutableList<TaskWanchengModel>>>() {

            override fun success(t: BaseModel<MutableList<TaskWanchengModel>>, id: Int?) {

                daoxueTasks.clear()
                lianxiTasks.clear()
                zuoyeTasks.clear()
                allTasks.clear()
                if (t.data!= null) {
                    allTasks.addAll(t.data!!)

                    allTasks.forEach {
                        when (it.publish_Type) {
                            CommonString.TabModules.STUDY.id.toString() -> {
                                daoxueTasks.add(it)
                            }
                            CommonString.TabModules.PRACTICE.id.toString() -> {
                                lianxiTasks.add(it)
                            }
                            CommonString.TabModules.HOMEWORK.id.toString() -> {
                                zuoyeTasks.add(it)
                            }
                            else -> return@forEach
                        }
                    }
                    // Renders only the bucket for this fragment's own module; the other two
                    // buckets are filled but not shown here.
                    if (mType == CommonString.TabModules.STUDY.id.toString()) {
                        renderTaskList(daoxueTasks)
                    } else if (mType == CommonString.TabModules.PRACTICE.id.toString()) {
                        renderTaskList(lianxiTasks)
                    } else if (mType == CommonString.TabModules.HOMEWORK.id.toString()) {
                        renderTaskList(zuoyeTasks)
                    }
                }
            }

            override fun error(e: Call?, msg: String?, id: Int?) {
                requireView().findViewById<MultiRecyclerView>(ViewIds.task_detailrecycle).viewState = MultiRecyclerView.ViewState.ERROR
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * The order matters: the placeholder icon and the first task are needed by the listeners, and
     * loadArguments must run before loadFinishStatus reads publish_id and status.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        editiconq= IconTextView(requireActivity())
        requireView().findViewById<MultiRecyclerView>(ViewIds.task_detailrecycle).viewState = MultiRecyclerView.ViewState.LOADING
        createTimerTask()
        loadArguments()
        loadFinishStatus()

    }

    /**
     * The progress indicator is dismissed in after, whatever the outcome. The returned model is
     * passed as a Serializable extra, and the lianxi activity also receives mType. When data is
     * null, no activity opens.
     */
    private fun loadTaskView(studentId: String?, requestCode: Int) {
        showProgress("", "")
        val call = OkHttpTask.get()
                .tag(this)
                .url("http://api.school.example/tchTask/getTaskView")
                .param("publish_id", publish_id)
                .param("student_id", studentId)
                .build()
        call.queue(object : NormalCallBack<BaseModel<TaskWanChakanModel>>() {

            override fun success(t: BaseModel<TaskWanChakanModel>, id: Int?) {
                if (t.data != null) {
                    if(requestCode==TaskWanchengFragment.getDaoxueRequestCode()) {
                        IntentImpl.startAcivity(requireActivity(), TaskChakanDaoxueActivity::class.java, "chakanModel" to (t.data as Serializable))
                    }
                    else if(requestCode==TaskWanchengFragment.getLianxiRequestCode()){
                        IntentImpl.startAcivity(requireActivity(), TaskChakanLianxiActivity::class.java,"chakanModel" to (t.data as Serializable),"mType" to mType)
                    }
                }
            }

            override fun error(e: Call?, msg: String?, id: Int?) {
                _toast("获取数据出错")
            }

            override fun after(id: Int?) {
                dismissProgress()
            }
        })
    }
    private val requestTag="TaskWanchengFragment"

    /**
     * Stops any pending edit check and cancels requests tagged with this fragment by
     * loadFinishStatus, loadTaskView and submitScore.
     */
    override fun onDestroy() {
        timer.cancel()
        OkHttpTask.instance().cancelTag(this)
        super.onDestroy()
    }
    @SuppressLint("SetTextI18n")
    private fun renderTaskList(list: MutableList<TaskWanchengModel>) {
        requireView().findViewById<MultiRecyclerView>(ViewIds.task_detailrecycle).setLoadMoreEnabled(false)
        requireView().findViewById<MultiRecyclerView>(ViewIds.task_detailrecycle).adapter?.notifyDataSetChanged()
                ?: requireView().findViewById<MultiRecyclerView>(ViewIds.task_detailrecycle).config(LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false), object : BaseAdapter() {
                    override fun getItemCount(): Int {
                        return list.size + 1
                    }

                    override fun isItemClickable(): Boolean {
                        return false
                    }

                    override fun bindViewHolder(holder: BaseViewHolder?, position: Int) {
                        if (position == 0) {
                            var defen = holder?.findView<TextView>(R.id.item_task_wanchegn_defen)!!
                            if (mType == CommonString.TabModules.STUDY.id.toString() || mType == CommonString.TabModules.PRACTICE.id.toString()) {
                                // The header label is shown only when the first student's record
                                // has questions. For an empty list the label is blanked and
                                // hidden.
                                if(list.isNotEmpty() && list[0].quest_total != 0) {
                                    defen.text = "错题编号"
                                    defen.visibility = View.VISIBLE
                                }
                                else{
                                    defen.text = ""
                                    defen.visibility = View.INVISIBLE
                                }
                            } else if (mType == CommonString.TabModules.HOMEWORK.id.toString()) {
                                defen.visibility = View.VISIBLE
                                defen.text = "得分"
                            }
                        } else {
                            bindItem(holder, list[position - 1])
                        }
                    }

                    // The layout id doubles as the view type, so header and student rows use
                    // different layouts.
                    override fun getViewType(position: Int): Int {
                        if (position == 0) {
                            return R.layout.item_taskwancheng_top
                        } else {
                            return R.layout.item_taskwancheng_bottom
                        }
                    }
                })


        if (requireView().findViewById<MultiRecyclerView>(ViewIds.task_detailrecycle).viewState != MultiRecyclerView.ViewState.CONTENT) {
            requireView().findViewById<MultiRecyclerView>(ViewIds.task_detailrecycle).viewState = MultiRecyclerView.ViewState.CONTENT
        }
        // A status of "0" hides the list and shows a message built around the module word. An
        // unknown mType inserts a single space instead of the word.
        if (status == "0") {
            requireView().findViewById<MultiRecyclerView>(ViewIds.task_detailrecycle).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.task_detail_weikaishi).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.task_detail_weikaishi).text = "本次" + when (mType) {
                CommonString.TabModules.PRACTICE.id.toString() -> "练习"
                CommonString.TabModules.HOMEWORK.id.toString() -> "作业"
                CommonString.TabModules.STUDY.id.toString() -> "导学"
                else -> " "
            } + "还未开始"
        } else {
            requireView().findViewById<MultiRecyclerView>(ViewIds.task_detailrecycle).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.task_detail_weikaishi).visibility = View.GONE
        }
    }
    /**
     * Posts the trimmed box text as the new score. On success, defen shows that text with the "分"
     * suffix. On error, the old defen text is shown again. Both outcomes restore the edit icon,
     * and after dismisses the progress shown by the dialog and stops the timer.
     */
    private fun submitScore(studentId: String?, edit: EditText, defen: TextView, editicon: IconTextView) {
        val call = OkHttpTask.post()
                .tag(this)
                .url("http://api.school.example/tchTask/updateMarkingScore")
                .param("publish_id", publish_id)
                .param("student_id", studentId)
                .param("student_score", edit.text.toString().trim())
                .build()
        call.queue(object : NormalCallBack<BaseModel<TaskFenshuGengxin>>() {


            override fun success(t: BaseModel<TaskFenshuGengxin>, id: Int?) {
                _toast("分数更新成功！")
                defen.visibility = View.VISIBLE
                defen.text = edit.text.toString().trim() + "分"
                edit.visibility = View.GONE
                editicon.text = resources.getString(R.string.icon_edit)
            }

            override fun error(e: Call?, msg: String?, id: Int?) {
                _toast("修改失败！")
                defen.visibility = View.VISIBLE
                edit.visibility = View.GONE
                editicon.text = resources.getString(R.string.icon_edit)
            }

            override fun after(id: Int?) {
                dismissProgress()
                timer.cancel()
            }
        })
    }

    /**
     * Confirming shows progress and submits. Cancelling puts the stored score back into the box,
     * restores the label and icon, and stops the timer, so handler does not prompt again for the
     * same text.
     */
    private fun showConfirmDialog(studentId: String?, studentName: String?, edit: EditText, defen: TextView, editicon: IconTextView,score :String?) {
        dialog = AlertDialog.Builder(requireActivity())
                .setTitle("是否提交" + studentName + " 分数修改？")
                .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog?.dismiss()
                        showProgress("", "")
                        submitScore(studentId, edit, defen, editicon)
                    }
                })
                .setNegativeButton("取消", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog?.dismiss()
                        timer.cancel()
                        edit.text=SpannableStringBuilder(score)
                        defen.visibility = View.VISIBLE
                        edit.visibility = View.GONE
                        editicon.text = resources.getString(R.string.icon_edit)
                    }
                }).show()
    }

}
