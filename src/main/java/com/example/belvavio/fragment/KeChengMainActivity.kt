/*
 * Shows one published homework, exercise or guided-study task to a student and submits the
 * student's answers. onCreate reads the publish id, publish status, type and title from the
 * launching Intent. loadDetail then fetches the task into mainModel, sets the submit button from
 * the publish and answer status, and sizes the main list: a header row, an optional
 * objective-question row and a subjective-question row. Objective answers come back from
 * KeChengObjectAnalyActivity through onActivityResult, and photos for subjective answers collect
 * in pickedPaths. Submitting chains validateAnswers, an optional image upload, an optional
 * subjective-question fetch and submitAnswers, and each step starts the next only when it
 * succeeds.
 */
package com.example.belvavio.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.example.beixin.BaseToolBarActivity
import com.example.belvavio.activity.AnswerPicActivity
import com.example.belvavio.activity.KeChengObjectAnalyActivity
import com.example.belvavio.activity.WebViewActivity
import com.example.beixin.adapter.BaseAdapter
import com.example.beixin.adapter.BaseViewHolder
import com.example.beixin.common.ApiUrls
import com.example.belvavio.common.CommonString
import com.example.belvavio.data.CommonUtils
import com.example.beixin.data.FileUploader
import com.example.beixin.data.Logger
import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.KechengMainItemModel
import com.example.belvavio.model.KechengMainModel
import com.example.belvavio.model.KechengQuestionModel
import com.example.belvavio.model.NormalCallBack
import com.example.beixin.model.UploadFileModel
import com.example.beixin.widget.IconTextView
import com.example.belvavio.widget.PhotoPagerActivity
import com.example.belvavio.widget.RoundFillTextView
import com.example.zhangyi.bxzx_tob_android.R
import com.bravirio.android.kotlin.extract._d
import com.bravirio.android.kotlin.extract._toast
import com.bravirio.android.kotlin.extract.impl.IntentImpl
import com.bravirio.okhttptask.OkHttpTask

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_kecheng_main.*

import me.iwf.photopicker.PhotoPickerActivity

import okhttp3.Call

import org.json.JSONArray
import org.json.JSONObject

/**
 * The activity is its own click listener, and only the submit button is routed through onClick.
 * mainModel is a lateinit field, so every bind, validate and submit method needs a successful
 * loadDetail to have run first.
 */
class KeChengMainActivity : BaseToolBarActivity(), View.OnClickListener {

    /**
     * Kept so that the inner adapters and click lambdas can pass the Activity as a Context for
     * image loading and color lookups.
     */
    val context: Context = this

    /**
     * Set from the "publish_id" extra in onCreate. It is sent with every request and passed to
     * every screen this activity opens.
     */
    private lateinit var publishId: String
    /**
     * Set in onCreate only for type 1, 2 or 3. It is spliced into the button text and the
     * teacher-answer label, so any other type leaves it uninitialized, and the first read throws.
     */
    private lateinit var statusStr: String
    /**
     * Read from the "title" extra and shown in the toolbar. For guided study, the header also
     * shows mainModel.title.
     */
    private lateinit var title: String

    //发布状态 0：未开始 1：进行中 2：已结束
    private var operatorStatus: Int = 0

    //作答状态 0：未提交 1：已提交待批阅 2：已批阅
    private var status: Int = 0


    // 1 作业 2 练习 3 导学
    private var type: Int = 0

    //详情数据
    private lateinit var mainModel: KechengMainModel

    //文件展开的控制变量
    var isExpanded: Boolean = false

    //主观题图片的 view 的填充
    private var picRecyclerView: RecyclerView? = null

    //Adapter 需要的数据源
    private var fileItems: List<KechengMainItemModel> = ArrayList()

    /**
     * Row count of the main list. It starts at 1 for the header, and loadDetail adds one row for
     * objective questions when sub_total is positive, plus one for the subjective row. Example: in
     * progress with sub_total 5 gives 1 + 1 + 1 = 3 rows, and with sub_total 0 it gives 2.
     */
    private var itemCount = 1

    /**
     * Opens the photo picker for a result, with MAX_COUNT set to the room left under nine images.
     * Example: with 4 paths already held, it allows at most 5 more. The chosen paths arrive in
     * onActivityResult under pickPhotoRequestCode.
     */
    fun pickPhotos() {
        IntentImpl.startActivityForResult(this, PhotoPickerActivity::class.java,
            pickPhotoRequestCode,
            arrayOf("MAX_COUNT" to 9 - pickedPaths.size)
        )
    }

    //主观题中被 选择/拍照 的图片路径
    var pickedPaths: MutableList<String> = ArrayList()
        /**
         * Only this class can replace the list. bindSubjectiveView swaps in the saved answer URLs,
         * while the picker result and the delete buttons change the list in place.
         */
        private set

    //请求代号
    private val pickPhotoRequestCode = 1

    //查看选择题情况 选择题请求吗
    val selectRequestCode = 2
    //查看判断题情况 判断题请求吗
    val judgeRequestCode = 3

    //选择题答案列表
    private var selectQuestions: MutableList<KechengQuestionModel> = ArrayList()

    //判断题答案列表
    private var judgeQuestions: MutableList<KechengQuestionModel> = ArrayList()

    //主观题列表
    private var subjectiveQuestions: MutableList<KechengQuestionModel> = ArrayList()
    /**
     * Filled by uploadPickedImages with the server URL of each uploaded image and read by
     * submitAnswers. The order is the order in which the uploads finish. The list is cleared when
     * any upload fails.
     */
    private val uploadedUrls: MutableList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before setContentView and before the synthetic view commit_tv is touched.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kecheng_main)
        // The button is made clickable here. loadDetail later disables it unless the task is in
        // progress and not yet submitted.
        setClickListeners(commit_tv)// 让提交按钮 部分， 设置可以点击
        // getStringExtra gives null when the extra is missing, and assigning that to this non-null
        // property throws at once.
        publishId = intent.getStringExtra("publish_id")
        // TextUtils 是一个 文本的 util工具， 这创只用到了一个方法，判断字符串是 空的方法 。
        operatorStatus = if (TextUtils.isEmpty(intent.getStringExtra("status")))
            // A missing or empty "status" extra counts as not started (0). Any non-numeric text
            // makes parseInt throw. loadDetail later overwrites this value with the server's
            // operatorstatus.
            0
        else
            Integer.parseInt(intent.getStringExtra("status"))
        // Defaults to 0 when the extra is absent. 0 matches no branch below and none of the type
        // checks used when binding.
        type = intent.getIntExtra("type", 0)
        title = intent.getStringExtra("title")
        setTitleText(title)
        when (type) {
            1 -> statusStr = "作业"
            2 -> statusStr = "练习"
            3 -> statusStr = "导学"
        }
        // Runs last because its success callback reads statusStr and the title-related state set
        // above.
        loadDetail()
    }

    override fun onClick(v: View?) {
        // v is asserted non-null. Views other than commit_tv are ignored.
        when (v!!.id) {
            R.id.commit_tv -> submit() // 提交
        }
    }

    /**
     * Puts msg in the dialog title, with a single confirm button that only closes the dialog.
     * validateAnswers uses it to refuse a submission.
     */
    private fun showMessage(msg: String) {
        // android 弹出框的 消息弹窗
        AlertDialog.Builder(this)
                .setTitle(msg)
                .setPositiveButton("确定", null)
                .create()
                .show()
    }

    //设置了多端可点击
    private fun setClickListeners(vararg views: View?) {
        // Safe calls skip null entries, so a caller may pass a view that is absent from the
        // layout.
        for (v in views) {
            v?.isClickable = true
            v?.setOnClickListener(this)
        }
    }

    /**
     * Entry point of the submit chain. When the task has subjective questions (main_total > 0) and
     * no photos are picked, a dialog warns that the subjective part will be marked all wrong, and
     * confirming goes to loadSubjectiveQuestions. With photos, uploadPickedImages runs first.
     * Without subjective questions, the confirm path goes straight to submitAnswers.
     */
    private fun submit() {
        if (validateAnswers()) {//在 validateAnswers 中 判断没有答案的弹框
            // main_total is text from the server. toInt throws if it is not a plain integer.
            if (mainModel.main_total.toInt() > 0) {
                if (pickedPaths.isEmpty()) {
                    AlertDialog.Builder(this)
                            .setMessage("主观题还未作答，若不上传图片则默认为主观题全错。")
                            .setPositiveButton("仍旧提交") { _, _ ->
                                //提示时点击仍然提交的操作
                                showProgress("", "提交中...")
                                // Fetches the subjective question list so that submitAnswers can
                                // send an entry for each subjective question, even without images.
                                loadSubjectiveQuestions()
                            }
                            .setNegativeButton("取消") { _, _ ->
                                dismissProgress()

                            }
                            .create()
                            .show()
                } else {
                    showProgress("", "提交中...")
                    // The upload's onComplete makes the same main_total check again, so both photo
                    // branches converge on the same continuation.
                    uploadPickedImages()
                }
            } else {
                if (pickedPaths.isEmpty()) {
                    AlertDialog.Builder(this)
                            .setMessage("主观题还未作答，若不上传图片则默认为主观题全错。")
                            .setPositiveButton("仍旧提交") { _, _ ->
                                showProgress("", "提交中...")
                                // No subjective questions exist, so subjectiveQuestions stays
                                // empty and only the objective answers plus the image field are
                                // posted.
                                submitAnswers()
                            }.setNegativeButton("取消") { _, _ ->
                                dismissProgress()
                            }
                            .create()
                            .show()
                } else {
                    showProgress("", "提交中...")
                    uploadPickedImages()
                }
            }
        }
    }

    /**
     *  校验选择题和判断题是否全部作答
     */
    private fun validateAnswers(): Boolean {
        // A question type that mainModel reports as present fails when its list is empty, which
        // happens when the student never opened that type's answer page. It also fails when any
        // entry lacks studentanswer. Choice questions are checked before true/false questions, so
        // only the first problem is shown.
        if (mainModel.sub_sel_total.toInt() > 0) {
            if (selectQuestions.isNullOrEmpty()) {
                showMessage("选择题还未答完，不能提交。")
                return false
            }
            // The return inside forEach is a non-local return from the inline lambda, so it ends
            // validateAnswers itself and not just the loop.
            selectQuestions.forEach {
                if (it.studentanswer.isNullOrEmpty()) {
                    showMessage("选择题还未答完，不能提交。")
                    return false
                }
            }
        }
        // Same check as above for true/false questions, driven by sub_jug_total and
        // judgeQuestions.
        if (mainModel.sub_jug_total.toInt() > 0) {
            if (judgeQuestions.isNullOrEmpty()) {
                showMessage("判断题还未答完，不能提交。")
                return false
            }
            judgeQuestions.forEach {
                if (it.studentanswer.isNullOrEmpty()) {
                    showMessage("判断题还未答完，不能提交。")
                    return false
                }
            }
        }
        return true
    }

    /**
     * 上传所有图片，获取所有url后提交答案
     */
    private fun uploadPickedImages() {
        // Each picked path becomes an Observable that compresses the file, uploads the result and
        // then emits one URL or an error. flatMap merges these, so URLs arrive in whatever order
        // the uploads finish, not in pickedPaths order.
        Observable.fromIterable(pickedPaths).flatMap {
            Observable.create<String> { emitter ->
                FileUploader.compress(this, it, object : FileUploader.UploadCallback {
                    override fun onCompressed(path: String) {
                        // The upload carries the JWT from CommonString in a "token" header. The
                        // response is parsed as BaseModel<UploadFileModel>, and its data.url is
                        // the stored image address.
                        OkHttpTask.upload()
                                .url(ApiUrls.FILE_HOST)
                                .file(path)
                                .header("token", CommonString.jwtToken)
                                .build()
                                .queue(object : NormalCallBack<BaseModel<UploadFileModel>>() {
                                    override fun success(t: BaseModel<UploadFileModel>, arg1: Int?) {
                                        _d("upload success ${t.data.url}")
                                        // Each inner Observable emits exactly once and then
                                        // completes, which lets the merged stream complete after
                                        // the last upload.
                                        emitter.onNext(t.data.url)
                                        emitter.onComplete()
                                    }

                                    override fun error(arg0: Call?, arg1: String?, arg2: Int?) {
                                        _d("upload error")
                                        // The error text from the callback becomes the exception
                                        // message. In the merged stream, one failure ends the
                                        // whole submission.
                                        emitter.onError(Exception(arg1))
                                    }

                                })
                    }

                })
            }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    // The Disposable is not stored, so nothing here can cancel uploads that are
                    // still running.
                    override fun onSubscribe(d: Disposable) {
                    }

                    // observeOn puts this on the main thread, so uploadedUrls is only modified
                    // from that thread.
                    override fun onNext(t: String) {
                        uploadedUrls.add(t)
                    }

                    // Reached only after every upload has succeeded. It continues the same way as
                    // submit: it fetches the subjective list when main_total is positive, and
                    // otherwise posts straight away.
                    override fun onComplete() {
                        //选择题、判断题、主观题答案修改后提交
                        if (mainModel.main_total.toInt() > 0) {
                            loadSubjectiveQuestions()//提交主观题的第一步
                        } else {
                            submitAnswers()
                        }
                    }

                    // Drops the URLs gathered so far, so a later attempt rebuilds the list from
                    // scratch, and closes the progress dialog the submit step opened.
                    override fun onError(e: Throwable) {
                        _toast("图片上传失败")
                        uploadedUrls.clear()
                        dismissProgress()
                    }
                })
    }

    /**
     * 将选择、判断、主观的全部答案整理好，提交给后台
     * 没有上传图片时，主观题传参的 RightOrWrong 为 0
     */
    fun submitAnswers() {
        // Builds a comma-terminated list of image URLs. With no URLs it holds just ",", so
        // removing the last character below gives "". Example: URLs a and b give "a,b," and are
        // sent as "a,b".
        val imgUrls = StringBuffer()
        if (uploadedUrls.isNullOrEmpty()) {
            imgUrls.append(",")
        } else {
            uploadedUrls.forEach {
                imgUrls.append(it).append(",")
            }
        }
        // One JSON object per question, all with the same five keys, collected in the order
        // select, judge, subjective. The array's string form is sent as answer_list.
        val results = JSONArray()
        // Collects the sort number of each objective question whose rightorwrong is "0", each
        // followed by a comma. Example: wrong questions 12, 3 and 7 give "12,3,7,".
        var errorNum = StringBuffer()
        selectQuestions.forEach {
            val json = JSONObject()
            json.put("Publish_Details_ID", it.publish_details_id)
            json.put("StudentAnswer", it.studentanswer)
            json.put("RightOrWrong", it.rightorwrong)
            json.put("Sort", it.sort)
            json.put("Exercise_Type", it.exercise_type)
            results.put(json)
            // rightorwrong is compared as the string "0". Any other value, including null, counts
            // as not wrong.
            if (it.rightorwrong == "0") {
                errorNum.append(it.sort).append(",")
            }
        }

        judgeQuestions.forEach {
            val json = JSONObject()
            json.put("Publish_Details_ID", it.publish_details_id)
            json.put("StudentAnswer", it.studentanswer)
            json.put("RightOrWrong", it.rightorwrong)
            json.put("Sort", it.sort)
            json.put("Exercise_Type", it.exercise_type)
            results.put(json)
            if (it.rightorwrong == "0") {
                errorNum.append(it.sort).append(",")
            }
        }

        // subjectiveQuestions is filled only by loadSubjectiveQuestions. When the task has no
        // subjective questions, this loop adds nothing. StudentAnswer is always sent empty, since
        // images travel separately in img_href.
        subjectiveQuestions.forEach {
            val json = JSONObject()
            json.put("Publish_Details_ID", it.publish_details_id)
            json.put("StudentAnswer", "")
            if (uploadedUrls.isNullOrEmpty())
                json.put("RightOrWrong", "0")
            else
                json.put("RightOrWrong", "")
            json.put("Sort", it.sort)
            json.put("Exercise_Type", it.exercise_type)
            results.put(json)
        }
        // Without this, the substring below would be called on an empty buffer with end index -1
        // and throw. With it, the result is "", which sortAndJoin returns unchanged.
        if (errorNum.isNullOrEmpty()) {
            errorNum.append(",")
        }
        _d(results.toString(), "post data")
        Logger.info( "error_num = ${sortAndJoin(errorNum.substring(0, errorNum.length - 1))}")
        // error_no gets the wrong sort numbers sorted numerically. Example: "12,3,7," becomes
        // "3,7,12". subjective_error_no is always sent empty.
        OkHttpTask.post().url("http://api.school.example/stutask/stuanswersave")
                .param("publish_id", publishId)
                .param("img_href", imgUrls.substring(0, imgUrls.length - 1))
                .param("answer_list", results.toString())
                .param("error_no", sortAndJoin(errorNum.substring(0, errorNum.length - 1)))
                .param("subjective_error_no", "")
                .build()
                .queue(object : NormalCallBack<Any>() {
                    // On success, closes the screen without refreshing it. The response body is
                    // not inspected.
                    override fun success(t: Any, arg1: Int?) {
                        dismissProgress()
                        finish()
                    }

                    // Leaves the screen open, with answers and uploadedUrls kept, so the student
                    // can press submit again.
                    override fun error(arg0: Call?, arg1: String?, arg2: Int?) {
                        _toast("提交答案失败")
                        dismissProgress()
                    }

                })
    }

    /**
     * Sorts comma-separated integers by value instead of as text, so "10,9,2" becomes "2,9,10",
     * where a text sort would give "10,2,9". Empty input returns "". Any empty or non-numeric
     * piece makes parseInt throw. The sorted pieces are joined back with commas by
     * CommonUtils.join.
     */
    private fun sortAndJoin(origin: String): String {
        if (origin.isEmpty())
            return ""
        val nums = origin.split(",")
        val res = nums.sortedWith(object : Comparator<String> {
            override fun compare(o1: String, o2: String): Int {
                val n1 = Integer.parseInt(o1)
                val n2 = Integer.parseInt(o2)
                // Ascending order. It returns the same sign as Integer.compare(n1, n2).
                return if (n1 > n2) 1 else if (n1 == n2) 0 else -1
            }
        })
        return CommonUtils.join(res, ",")
    }

    override fun onBackPressed() {
        // Asks for confirmation only while the task is in progress and the student has not
        // submitted, because leaving then discards picked photos and unsent answers.
        if (operatorStatus == 1 && status == 0) {
            android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle("确认退出吗？")
                    .setPositiveButton("确认"
                    ) { dialog, _ ->
                        dialog.dismiss()
                        // Inside the lambda, super still refers to the Activity's onBackPressed,
                        // so confirming performs the normal back navigation.
                        super.onBackPressed()
                    }
                    .setNegativeButton("取消", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                    .create()
                    .show()
        } else {
            super.onBackPressed()
        }
    }

    fun loadDetail() {
        // The matching dismissProgress call is in the after callback, not in success or error.
        showWaiting()

        //获取详情
        OkHttpTask.get()
                .url("http://api.school.example/stutask/gettaskdetail")
                .param("publish_id", publishId)
                .param("status", operatorStatus.toString())
                .build()
                .queue(object : NormalCallBack<BaseModel<KechengMainModel>>() {

                    override fun success(t: BaseModel<KechengMainModel>, arg1: Int?) {
                        // From here on, mainModel is initialized. Every bind method and
                        // validateAnswers read it, so the list is only built below, after this
                        // assignment.
                        mainModel = t.data
                        fileItems = mainModel.details

                        // The server's publish status overrides the value from the Intent. A null
                        // or non-numeric operatorstatus makes parseInt throw inside the callback.
                        operatorStatus = Integer.parseInt(mainModel.operatorstatus)
                        // A missing answer status counts as not submitted (0).
                        status = if (!TextUtils.isEmpty(mainModel.status))
                            Integer.parseInt(mainModel.status)
                        else
                            0

                        // Button states: not started and ended show a grey, disabled button. In
                        // progress and unsubmitted shows the active "submit" button. In progress
                        // and submitted shows a grey waiting-for-review or graded label. Values
                        // outside 0 to 2 leave the button as onCreate set it.
                        when (operatorStatus) {
                            0 -> {
                                commit_tv.setBackgroundResource(R.color._cccccc)
                                commit_tv.text = "本次" + statusStr + "还未开始，不支持提交"
                                commit_tv.isClickable = false
                            }
                            1 -> {
                                when (status) {
                                    0 -> {
                                        commit_tv.setBackgroundResource(R.drawable.commit_btn_slector)
                                        commit_tv.text = "提交" + statusStr
                                        commit_tv.isClickable = true
                                    }
                                    1 -> {
                                        commit_tv.setBackgroundResource(R.color._cccccc)
                                        commit_tv.text = "已提交答案，等待老师批阅"
                                        commit_tv.isClickable = false
                                        // For guided study (type 3), the button is hidden entirely
                                        // once answers await review.
                                        if (type == 3)
                                            commit_tv?.visibility = View.GONE
                                    }
                                    2 -> {
                                        commit_tv.setBackgroundResource(R.color._cccccc)
                                        commit_tv.text = "已提交答案，老师已批阅"
                                        commit_tv.isClickable = false
                                        // Once graded, the button is hidden for every task type.
                                        commit_tv?.visibility = View.GONE
                                    }
                                }
                            }
                            2 -> {
                                commit_tv.setBackgroundResource(R.color._cccccc)
                                commit_tv.text = "本次" + statusStr + "已结束，不支持提交"
                                commit_tv.isClickable = false
                            }
                        }

                        // Example: ended, with sub_total 0, adds one row to the starting 1, giving
                        // header and subjective rows only.
                        when (operatorStatus) {
                            // A task that has not started shows only the header.
                            0 -> itemCount = 1
                            1//有客观题时列表多一项
                            -> {
                                if (mainModel.sub_total.toInt() > 0) {
                                    itemCount++
                                }
                                itemCount++
                                Logger.info("count = $itemCount")
                            }
                            2//同上
                            -> {
                                if (mainModel.sub_total.toInt() > 0) {
                                    itemCount++
                                }
                                itemCount++
                            }
                            else -> itemCount = 0
                        }
                        // Builds the adapter on the first load and only notifies it afterwards.
                        refreshList()
                    }

                    override fun after(what: Int?) {
                        dismissProgress()
                    }

                    override fun error(arg0: Call?, arg1: String?, arg2: Int?) {
                        // On failure, mainModel stays uninitialized and refreshList is never
                        // called, so the list stays empty and the button cannot be pressed.
                        commit_tv.isClickable = false
                    }
                })

    }

    //获取主观题列表后提交答案
    fun loadSubjectiveQuestions() {
        // select_type "3" asks for the subjective questions, the same code the subjective row
        // passes to KeChengObjectAnalyActivity. The fetched list replaces any earlier one before
        // the answers are posted.
        OkHttpTask.get()
                .url("http://api.school.example/stutask/going/getquestionlist")
                .param("publish_id", publishId)
                .param("select_type", "3")
                .build()
                .queue(object : NormalCallBack<BaseModel<List<KechengQuestionModel>>>() {
                    override fun success(t: BaseModel<List<KechengQuestionModel>>, arg1: Int?) {
                        subjectiveQuestions.clear()
                        subjectiveQuestions.addAll(t.data)
                        // Called only after a successful fetch, so the posted answer_list includes
                        // every subjective question.
                        submitAnswers()
                    }

                    override fun error(arg0: Call?, arg1: String?, arg2: Int?) {
                        // Ends the submit chain. The progress dialog opened in submit is closed,
                        // and images already uploaded stay in uploadedUrls.
                        _toast("提交答案失败")
                        dismissProgress()
                    }

                })
    }

    //刷新列表
    fun refreshList() {
        // The adapter and layout manager are created once. Later calls only notify, so the
        // adapter's lambdas keep reading the current mainModel and itemCount fields.
        if (kecheng_rv.adapter != null) {
            kecheng_rv.adapter.notifyDataSetChanged()
        } else {
            kecheng_rv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            kecheng_rv.adapter = object : BaseAdapter() {

                // Maps 0, 1 and 2 to the header, objective and subjective layouts, in the same way
                // bindViewHolder matches row positions. When there are no objective questions, row
                // 1 gets the subjective layout, so a two-row list shows the header and subjective
                // rows.
                override fun getViewType(type: Int): Int {
                    return when (type) {
                        0 -> R.layout.item_kecheng_main_header // 这是 title head
                        1 -> if (mainModel.sub_total.toInt() > 0) // 这是客观题 ， 选择题的数量，超过0
                            R.layout.item_kecheng_keguan
                        else
                            R.layout.item_kecheng_zhuguan
                        2 -> R.layout.item_kecheng_zhuguan// 这是行 主观题的 数量 项
                        else -> 0
                    }
                }

                override fun bindViewHolder(holder: BaseViewHolder?, position: Int) {
                    when (position) {
                        0 -> {
                            setHeadView(holder)
                        }
                        1 -> {
                            // Uses the same sub_total test as getViewType, so each holder is bound
                            // with the layout that was created for it.
                            if (mainModel.sub_total.toInt() > 0) {
                                bindObjectiveView(holder)
                            } else {
                                bindSubjectiveView(holder)
                            }
                        }
                        2 -> {
                            bindSubjectiveView(holder)
                        }
                    }
                }

                override fun isItemClickable(): Boolean {
                    return true
                }

                override fun getItemCount(): Int {
                    // Reads the outer field at each call, so a change made by loadDetail shows
                    // after the next notify.
                    return this@KeChengMainActivity.itemCount
                }

            }
        }
    }

    //绑定客观题
    fun bindObjectiveView(holder: BaseViewHolder?) {

        (holder?.findView(R.id.item_keguan_main_lt) as LinearLayout?)?.setOnClickListener(View.OnClickListener {  })

        //客观题类别
        val tvType = holder?.findView(R.id.item_keguan_type_tv) as TextView?//控制 ，选择题，判断题还有 选择和判断题组合的题型
        val xuanzeType = holder?.findView(R.id.xuanzeti_type_tv) as TextView?
        val panduanType = holder?.findView(R.id.panduanti_type_tv) as TextView?
        while (true) {
            // while(true) with a break in every path runs at most once and works as a block that
            // stops at the first match: only true/false, only choice, or both. Example: sel 5 and
            // jug 0 sets the choice-only labels. When both counts are 0, no label is set.
            if (mainModel.sub_jug_total.toInt() > 0) {
                if (mainModel.sub_sel_total.toInt() == 0) {
                    tvType?.text = "(判断题)"
                    panduanType?.text = "一、判断题"
                    break
                }
            }
            if (mainModel.sub_sel_total.toInt() > 0) {
                if (mainModel.sub_jug_total.toInt() == 0) {
                    tvType?.text = "(选择题)"
                    xuanzeType?.text = "一、选择题"
                    break
                }
            }
            if (mainModel.sub_jug_total.toInt() > 0) {
                if (mainModel.sub_sel_total.toInt() > 0) {
                    tvType?.text = "(选择题、判断题)"
                    xuanzeType?.text = "一、选择题"
                    panduanType?.text = "二、判断题"
                    break
                }
            }
            break
        }

        //客观题题量总数
        val countTv = holder?.findView(R.id.item_keguan_count_tv) as TextView?
        countTv?.text = "共${mainModel.sub_total}题"


        //答案的错题和 显示对勾的控制

        val errortv = holder?.findView(R.id.item_keguan_error_number) as TextView?//错题ID的显示
        val errorlt = holder?.findView(R.id.item_keguan_error_lt) as LinearLayout?//错题整体大的布局
        val errortv1 = holder?.findView(R.id.icon_one) as IconTextView? //错题项左侧的图标

        if (TextUtils.isEmpty(mainModel.errorno)) {
            // With no wrong numbers, a submitted or graded task shows a green all-correct line
            // with the icon hidden. A task not yet submitted hides the row.
            if (status == 1 || status == 2) {
                errorlt?.visibility = View.VISIBLE
                errortv1?.visibility = View.GONE
                errorlt?.isClickable = false
                errortv?.text = "全部正确，继续保持！"
                errortv?.setTextColor(ContextCompat.getColor(context, R.color._51D76A))
            } else {
                errorlt?.visibility = View.GONE
            }
        } else {
            // TextUtils.isEmpty returned false here, so errorno is non-null and non-empty, and the
            // row lists the wrong question numbers as the server sent them.
            val errorno = mainModel.errorno!!
            if (errorno.isNotEmpty()) {
                errorlt?.visibility = View.VISIBLE
                errorlt?.isClickable = false
                errorlt?.isClickable = false
                errortv?.text = "错题：" + mainModel.errorno
            }
        }


        //选择题的题量控制
        val xuanzeLayout = holder?.findView(R.id.item_keguan_xuanze_lt) as LinearLayout?//整条横栏的布局
        //判断题的题量控制
        val panduanLayout = holder?.findView(R.id.item_keguan_panduan_lt) as LinearLayout?//整条横栏的布局
        val xuanzeCount = holder?.findView(R.id.item_keguan_xuanze_count_tv) as TextView?//这是题量的总数变量
        val panduanCount = holder?.findView(R.id.item_keguan_panduan_count_tv) as TextView?
        if (mainModel.sub_sel_total.toInt() > 0) {
            // The row appears only when the task has choice questions, and tapping it is the only
            // way selectQuestions gets filled.
            xuanzeLayout?.visibility = View.VISIBLE //控制布局显示的部分
            xuanzeCount?.text = "共${mainModel.sub_sel_total}题"
            // Opens the answer page with select_type "1" and the current selectQuestions. The
            // edited list comes back in onActivityResult under selectRequestCode.
            xuanzeLayout?.setOnClickListener {
                //进入作答页面
                IntentImpl.startActivityForResult(this, KeChengObjectAnalyActivity::class.java, selectRequestCode,
                        arrayOf("publish_id" to publishId,
                        "select_type" to "1",
                        "status" to status,
                        "operatorstatus" to operatorStatus,
                        "list" to selectQuestions))
            }
        } else {
            xuanzeLayout?.visibility = View.GONE
        }
        // Same as the choice row, with select_type "2", judgeQuestions and judgeRequestCode.
        if (mainModel.sub_jug_total.toInt() > 0) {
            panduanLayout?.visibility = View.VISIBLE
            panduanCount?.text = "共${mainModel.sub_jug_total}题"
            panduanLayout?.setOnClickListener {
                IntentImpl.startActivityForResult(this, KeChengObjectAnalyActivity::class.java, judgeRequestCode,
                        arrayOf("publish_id" to publishId,
                        "select_type" to "2",
                        "status" to status,
                        "operatorstatus" to operatorStatus,
                        "list" to judgeQuestions))
            }
        } else {
            panduanLayout?.visibility = View.GONE
        }
    }

    //绑定主观题
    fun bindSubjectiveView(holder: BaseViewHolder?) {
        val mainLayout = holder?.findView(R.id.item_zhuguan_main_lt) as RelativeLayout?
        val countTv = holder?.findView(R.id.item_zhuguan_count_tv) as TextView?

        val errorTv = holder?.findView(R.id.item_zhuguan_error_number) as TextView?
        val errorLt = holder?.findView(R.id.item_zhuguan_error_lt) as LinearLayout?
        val errortv1 = holder?.findView(R.id.item_zhuguan_icon_iright) as IconTextView?

        if (mainModel.main_total.toInt() > 0) {
            // With no subjective wrong numbers, the all-correct line appears only once graded
            // (status 2), not while the task is only submitted as on the objective row, since
            // subjective answers are marked by hand.
            if (TextUtils.isEmpty(mainModel.subjective_errorno)) {
                if (status == 2) {
                    errorLt?.visibility = View.VISIBLE
                    errortv1?.visibility = View.GONE
                    errorLt?.isClickable = false
                    errorTv?.text = "全部正确，继续保持！"
                    errorTv?.setTextColor(ContextCompat.getColor(context, R.color._51D76A))
                } else {
                    errorLt?.visibility = View.GONE
                }
            } else {
                val errorNo = mainModel.subjective_errorno!!
                if (errorNo.isNotEmpty()) {
                    errorLt?.visibility = View.VISIBLE
                    errorLt?.isClickable = false
                    errorLt?.isClickable = false
                    errorTv?.text = "错题：" + mainModel.subjective_errorno
                }
            }
        } else {
            // A task without subjective questions hides the icon, the count and the error row. Its
            // picture grid is still bound below.
            errortv1?.visibility = View.GONE
            countTv?.visibility = View.GONE
            errorLt?.visibility = View.GONE
        }

        // Taps do nothing when there are no subjective questions.
        mainLayout?.setOnClickListener {
            if (mainModel.main_total.toInt() > 0) {
                when (status) {
                    1, 2 -> {
                        // After submission, opens the answer page with select_type "3". The
                        // request code and the list passed are the choice-question ones.
                        IntentImpl.startActivityForResult(this, KeChengObjectAnalyActivity::class.java, selectRequestCode,
                                arrayOf("publish_id" to publishId,
                                "select_type" to "3",
                                "status" to status,
                                "operatorstatus" to operatorStatus,
                                "list" to selectQuestions))
                    }
                    else -> {
                        // Before submission, opens a web page for the subjective part, with
                        // publishId put in place of %1$s as the publish_id query value.
                        val url = String.format("http://api.school.example/html_data/app/student/study_course/guide_check.jsp?publish_id=%1\$s", publishId)
                        IntentImpl.startAcivity(this, WebViewActivity::class.java,
                                arrayOf("webview_title" to "主观题",
                                "webview_url" to url))
                    }
                }
            }
        }
        countTv?.text = "共${mainModel.main_total}题"

        // This runs on every bind, so a non-empty answerurl from the server replaces whatever
        // pickedPaths held with its comma-separated pieces.
        if (!TextUtils.isEmpty(mainModel.answerurl))
            pickedPaths = mainModel.answerurl.split(",").toMutableList()
        picRecyclerView = holder?.findView(R.id.item_zhuguan_pic_rv) as RecyclerView?

        picRecyclerView?.layoutManager?.isAutoMeasureEnabled = true
        picRecyclerView?.setHasFixedSize(true)
        // Three thumbnails per row.
        picRecyclerView?.layoutManager = GridLayoutManager(this, 3)
        picRecyclerView?.adapter = object : BaseAdapter() {

            override fun isItemClickable(): Boolean {
                return true
            }

            override fun getViewType(viewType: Int): Int {
                // In editable mode (in progress and unsubmitted), positions past the last path use
                // the add-button layout. Otherwise every cell is a picture cell.
                return if (operatorStatus == 1 && status == 0 && viewType >= pickedPaths.size)
                    R.layout.item_publish_imgs_add
                else
                    R.layout.item_publish_imgs
            }

            override fun onItemClick(v: View?, position: Int) {
                super.onItemClick(v, position)
                // With paths present, opens the full-screen pager at the tapped position over the
                // whole path list.
                if (pickedPaths.isNotEmpty())
                    showPhotoPager(position, pickedPaths)
            }

            override fun bindViewHolder(holder: BaseViewHolder?, position: Int) {
                // Editable cells load the image with a working delete button. The cell past the
                // last path starts the photo picker.
                if (operatorStatus == 1 && status == 0) {
                    if (position < pickedPaths.size) {
                        val pic_bg = holder?.findView(R.id.item_jiaxiao_publish_img_bg) as ImageView?
                        val pic_delete = holder?.findView(R.id.item_jiaxiao_publish_img_delete) as ImageView?
                        CommonUtils.loadImage(this@KeChengMainActivity.context, pickedPaths[position], pic_bg)

                        pic_delete?.setOnClickListener {
                            // Removes by the position captured when the cell was bound.
                            // notifyDataSetChanged then rebinds every cell, so the captured
                            // positions match the list again.
                            pickedPaths.removeAt(position)
                            notifyDataSetChanged()
                        }
                    } else {
                        val pic_add = holder?.findView(R.id.item_jiaxiao_publish_img_add) as ImageView?
                        pic_add?.setOnClickListener {
                            // The picker's result lands in onActivityResult, which appends the
                            // paths and notifies this grid through picRecyclerView.
                            pickPhotos()
                        }
                    }
                } else {

                    // Read-only cells hide the delete button. With no paths, the single
                    // placeholder cell loads nothing.
                    val pic_bg = holder?.findView(R.id.item_jiaxiao_publish_img_bg) as ImageView?
                    val pic_delete = holder?.findView(R.id.item_jiaxiao_publish_img_delete) as ImageView?
                    pic_delete?.visibility = View.GONE
                    if (pickedPaths.isNotEmpty())
                        CommonUtils.loadImage(this@KeChengMainActivity.context, pickedPaths[position], pic_bg)

                }
            }

            override fun getItemCount(): Int {
                // Examples in editable mode: 4 paths give 5 cells, 4 images plus the add cell. 9
                // paths give 9 cells and no add cell. 0 paths give 1 cell, which is the add cell.
                // In read-only mode the count is the number of paths, or 1 when there are none.
                return if (pickedPaths.size != 0) {
                    if (operatorStatus == 1 && status == 0) {
                        if (pickedPaths.size == 9)
                            pickedPaths.size
                        else
                            pickedPaths.size + 1
                    } else {
                        pickedPaths.size
                    }
                } else
                    1
            }
        }
    }

    //显示大图
    fun showPhotoPager(post: Int, fullImsg: List<String>) {
        // PhotoPagerActivity receives the image list under "lists" and the starting index under
        // "list_position".
        IntentImpl.startAcivity(this, PhotoPagerActivity::class.java, arrayOf(
                "lists" to fullImsg,
                "list_position" to post
        ))
    }

    //文件列表 和 头部
    fun setHeadView(holder: BaseViewHolder?) {
        val headIcon = holder?.findView(R.id.item_head_avatar_iv) as ImageView?
        CommonUtils.loadAvatar(context, mainModel.teacher_name, "error", headIcon, mainModel.teacher_photo, 16)

        val headName = holder?.findView(R.id.item_head_name_tv) as TextView?
        headName?.text = mainModel.teacher_name

        val headTime = holder?.findView(R.id.item_head_time_tv) as TextView?
        headTime?.text = mainModel.publishdate

        val headTitle = holder?.findView(R.id.item_head_title_tv) as TextView?
        if (type != 3) {
            headTitle?.text = mainModel.description
        } else {
            headTitle?.text = mainModel.title
        }


        val headStatus = holder?.findView(R.id.item_head_status_tv) as RoundFillTextView?
        headStatus?.visibility = View.VISIBLE
        // In progress and not-started tasks get a colored tag. An ended task hides the tag, and
        // other values leave it visible with whatever it last showed.
        when (operatorStatus) {//状态标签
            0 -> headStatus?.setData("未开始", R.color._f1f1f1, 5, 14, R.color._4a4a4a)
            1 -> headStatus?.setData("进行中", R.color._feeace, 5, 14, R.color._fd9527)
            2 -> headStatus?.visibility = View.GONE
        }
        val headExpectedRange = holder?.findView(R.id.item_head_qixian_tv) as TextView?
        headExpectedRange?.text = mainModel.starttime + "~" + mainModel.endtime

        val headContent = holder?.findView(R.id.item_head_content_tv) as TextView?
        if (type == 3) {
            headContent?.visibility = View.VISIBLE
            headContent?.text = mainModel.description
        } else {
            headContent?.visibility = View.GONE
        }

        val headFileRecycleView = holder?.findView(R.id.item_head_file_rv) as RecyclerView?
        headFileRecycleView?.visibility = View.GONE
        // The file list captured here is used by this adapter's binds and clicks, even if
        // fileItems is reassigned later.
        val items = fileItems
        headFileRecycleView?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        headFileRecycleView?.adapter = object : BaseAdapter() {

            override fun isItemClickable(): Boolean {
                return true
            }

            override fun getViewType(viewType: Int): Int {
                return R.layout.item_file
            }

            override fun bindViewHolder(holder: BaseViewHolder?, post: Int) {
                val fileType = items[post].file_type

                val file_type = holder?.findView(R.id.item_file_type_iv) as ImageView?
                val file_name = holder?.findView(R.id.item_file_name_tv) as TextView?
                val file_size = holder?.findView(R.id.item_file_size_tv) as TextView?

                CommonUtils.setFileIconBackground(fileType,  file_type)
                file_name?.text = items[post].dtitle
                file_size?.text = items[post].file_size
            }

            // Opens a web preview of the tapped file, with its publish_details_id put in as
            // resourceId and its title as the page title.
            override fun onItemClick(v: View?, position: Int) {
                val resId = items[position].publish_details_id
                val url = String.format("http://api.school.example/html_data/app/preview.jsp?resourceId=%1\$s", resId)
                IntentImpl.startAcivity(this@KeChengMainActivity, WebViewActivity::class.java, arrayOf(
                        "webview_title" to items[position].dtitle,
                        "webview_url" to url
                ))
            }


            override fun getItemCount(): Int {
                return items.size
            }

        }

        val headFileExpandLayout = holder?.findView(R.id.item_head_expand_lt) as RelativeLayout?
        val kechenExpandIcon = holder?.findView(R.id.item_kecheng_head_expand_icon) as IconTextView?
        val kechenExpandTv = holder?.findView(R.id.item_kecheng_head_expand_tv) as TextView?
        if (fileItems.isEmpty()) {
            headFileExpandLayout?.visibility = View.GONE
        } else {
            headFileExpandLayout?.visibility = View.VISIBLE
            headFileExpandLayout?.setOnClickListener {
                // isExpanded is a field, so it survives rebinds of the header. Each tap flips the
                // list's visibility, the arrow icon and the label.
                if (isExpanded) {
                    headFileRecycleView?.visibility = View.GONE
                    kechenExpandIcon?.text = resources.getString(R.string.icon_indicator_down)
                    kechenExpandTv?.text = "展开详情"
                } else {
                    headFileRecycleView?.visibility = View.VISIBLE
                    kechenExpandIcon?.text = resources.getString(R.string.icon_indicator_up)
                    kechenExpandTv?.text = "收起详情"
                }
                isExpanded = !isExpanded
            }
        }

        val headTeacherAnswerBtnLayout = holder?.findView(R.id.item_teacher_answer_lt) as LinearLayout?
        val headTeacherAnswerBtn = holder?.findView(R.id.item_answer_pic_tv) as TextView?
        if (status == 1 || status == 2) {
            if (!mainModel.teacherurl.isNullOrEmpty()) {
                headTeacherAnswerBtnLayout?.visibility = View.VISIBLE
                headTeacherAnswerBtn?.text = "" + statusStr + "答案"
                headTeacherAnswerBtnLayout?.setOnClickListener {

                    IntentImpl.startAcivity(this, AnswerPicActivity::class.java, arrayOf(
                            "answer_url" to mainModel.teacherurl,
                            "type" to statusStr + "答案"
                    ))
                }
            } else {
                headTeacherAnswerBtnLayout?.visibility = View.GONE
            }
        } else {
            headTeacherAnswerBtnLayout?.visibility = View.GONE
        }

        // The score row is handled only for homework (type 1). It is shown when student_score is
        // non-empty and hidden otherwise.
        if (type == 1) {//作业显示学生得分
            val scoreLayout = holder?.findView(R.id.item_score_lt) as LinearLayout?
            val scoreTv = holder?.findView(R.id.item_score_tv) as TextView?
            if (mainModel.student_score.isNullOrEmpty()) {
                scoreLayout?.visibility = View.GONE
            } else {
                scoreLayout?.visibility = View.VISIBLE
                scoreTv?.text = "得分：" + mainModel.student_score
            }
        }
    }

    /**
     * 选择图片和作答页面的回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, which leaves pickedPaths and the answer lists
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                pickPhotoRequestCode -> {
                    // Picked paths are appended, not replacing the list, so earlier photos stay.
                    // The MAX_COUNT sent by pickPhotos keeps the total at most nine.
                    val paths = data?.getStringArrayListExtra("SELECTED_PHOTOS")
                    paths?.forEach {
                        pickedPaths.add(it)
                    }
                    // Only the picture grid is refreshed, and the main list is left as it is.
                    picRecyclerView?.adapter?.notifyDataSetChanged()
                }
                selectRequestCode -> {
                    // Replaces the whole list with the one returned under "timuList".
                    // validateAnswers and submitAnswers read this list.
                    selectQuestions = data?.getSerializableExtra("timuList") as MutableList<KechengQuestionModel>
                }
                judgeRequestCode -> {
                    // Same as above for true/false answers. The list validated and posted is the
                    // one returned by the last true/false answer page.
                    judgeQuestions = data?.getSerializableExtra("timuList") as MutableList<KechengQuestionModel>
                }
            }
        }
    }


}
