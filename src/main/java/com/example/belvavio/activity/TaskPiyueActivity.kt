/*
 * Runs the screen where a teacher grades one student's answer sheet. It shows the answer images
 * one at a time with left and right swipes, and it opens an annotation screen whose saved image is
 * uploaded in place of the current one. It pages per-question marking fragments four to a page,
 * then posts the score, the wrong question sorts and the answers. After a successful submit it can
 * load the next student. The shared state is mModel, imageUrls and currentIndex. onCreate must
 * build mModel from the intent before bindViews runs, and fetchNextStudent replaces mModel before
 * calling bindViews again.
 */
package com.example.belvavio.activity

import android.app.AlertDialog
import android.app.Fragment
import android.app.FragmentManager
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.beixin.BaseActivity
import com.example.beixin.activity.LianxiPiZhuActivity
import com.example.beixin.adapter.fragmentadapter.BaseFragmentPagerAdapter
import com.example.belvavio.adapter.fragmentadapter.ViewPager
import com.example.beixin.common.ApiUrls as Api
import com.example.belvavio.common.CommonString
import com.example.belvavio.data.CommonUtils as Utils
import com.example.beixin.data.Logger
import com.example.belvavio.fragment.TaskPiyueFragment
import com.example.belvavio.model.AnswerList
import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.NormalCallBack
import com.example.belvavio.model.TaskPiyueModel
import com.example.belvavio.model.TaskStuDananModel
import com.example.belvavio.model.TaskWanChakanModel
import com.example.beixin.model.UploadFileModel
import com.example.belvavio.widget.CirclePageIndicator
import com.example.zhangyi.bxzx_tob_android.R
import com.bravirio.android.kotlin.extract._toast
import com.bravirio.android.kotlin.extract.impl.IntentImpl
import com.bravirio.okhttptask.OkHttpTask
import okhttp3.Call

//批阅学生答卷页面
class TaskPiyueActivity : BaseActivity(), View.OnClickListener, View.OnTouchListener {
    /**
     * The record passed in through the "chakanModel" extra; after onCreate it is only read for
     * publish_ID, which is copied onto each next student's model.
     */
    lateinit var model: TaskWanChakanModel
    /**
     * The student currently on screen, first built from model and later replaced by
     * fetchNextStudent; every request and every result Intent reads publish_id and student_ID from
     * it.
     */
    lateinit var mModel: TaskPiyueModel

    /**
     * Index into imageUrls of the image on screen; bindViews resets it to 0, flings move it, and
     * uploadImage writes the uploaded URL at this slot.
     */
    var currentIndex = 0

    private var pagerAdapter: PiyuePagerAdapter? = null
    /**
     * Number of pager pages, with answers grouped four per page.
     */
    private var pageCount = 0

    private var gestureDetector: GestureDetector? = null

    /**
     * 滑动判定的最小速度
     */
    private var MIN_VELOCITY: Int = 0
    /**
     * Set by collectWrongSorts when any answer has no rightOrWrong value; a true result stops
     * submitScore before any request.
     */
    private var hasUnmarkedItem = false
    /**
     * Read from the "piyueType" extra with default -1; only 0 shows the next and previous buttons,
     * and the value is sent as re_flag.
     */
    private var piyueType = -1
    lateinit var zuoyeType: String
    companion object {
        /**
         * Result code used by every setResult call in this activity.
         */
        private var sResultCode = 3
        fun getResultCode(): Int {
            return sResultCode
        }
    }

    /**
     * Answer image URLs split from AnswerURL; uploads overwrite entries with annotated image URLs,
     * and tvCommit joins them into review_url.
     */
    var imageUrls: MutableList<String> = ArrayList()
    private var answerList: MutableList<AnswerList> = ArrayList()
    var currentImageUrl :String = ""
    private var imageUrlsJoined :String ="";
    /**
     * Comma-separated sort values of answers marked "1", built by collectWrongSorts and sent as
     * subjective_errorno.
     */
    private var wrongSortIds :String ="";
    /**
     * Horizontal distance in pixels that a fling must cover. MIN_VELOCITY stays 0, so the velocity
     * check only requires nonzero horizontal speed.
     */
    private val SWIPE_MIN_DISTANCE = 100


    /**
     * Makes each view clickable and routes its clicks to onClick.
     */
    private fun setClickListeners(vararg views: View) {
        views.forEach {
            it.isClickable = true
            it.setOnClickListener(this)
        }
    }

    /** Handling touch events  */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        // The view receiving these events only gets this listener inside initGesture, which
        // assigns gestureDetector in the same call.
        return gestureDetector!!.onTouchEvent(event)
    }

    /**
     * tvHaveMark gets the total image count and tvIsMark the 1-based position; the third of five
     * images shows 5 and 3.
     */
    private fun showPage(imageUrl: String) {
        findViewById<TextView>(R.id.tvHaveMark).text = imageUrls.size.toString()
        findViewById<TextView>(R.id.tvIsMark).text = (currentIndex + 1).toString()
        Utils.loadImage(this, imageUrl, findViewById(R.id.imgView))
    }

    /**
     * Uploads the annotated file returned by the annotation screen; the returned URL is shown and
     * stored so the next submit sends it in place of the original image.
     */
    private fun uploadImage(path: String) {

        // The progress dialog is dismissed in after() on completion and in error() on failure.
        showProgress("保存图片", "正在保存，请稍后")

        if (TextUtils.isEmpty(path)) {
            _toast(this, "图片出错，请重新选择图片")
        }
        OkHttpTask.upload().url(Api.FILE_HOST)
                .file(path)
                .header("token", CommonString.jwtToken)
                .build()
                .queue(object : NormalCallBack<BaseModel<UploadFileModel>>() {
                    override fun success(data: BaseModel<UploadFileModel>, tag: Int?) {
                        _toast(this@TaskPiyueActivity, "保存成功")
                        showPage(data.data.url)
                        // Replacing the entry in imageUrls is what makes tvCommit's joined
                        // review_url include the annotated image.
                        imageUrls[currentIndex] = data.data.url
                    }

                    override fun after(tag: Int?) {
                        dismissProgress()
                    }

                    override fun error(call: Call?, message: String?, tag: Int?) {
                        dismissProgress()
                        _toast(this@TaskPiyueActivity, "上传失败，请重试！")
                    }
                })

    }

    /**
     * Making imgView long-clickable lets its own onTouchEvent consume the down event when onTouch
     * returns false. Move and up events then keep arriving, so a fling can be detected.
     */
    private fun initGesture() {
        findViewById<ImageView>(R.id.imgView).setOnTouchListener(this)
        findViewById<ImageView>(R.id.imgView).setLongClickable(true)

        val mGestureListener = object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // For a finger moving left, leftMove is positive. A down at x=400 and an up at
                // x=250 gives 150, which exceeds 100 and advances to the next image.
                val leftMove = e1.x - e2.x
                val rightMove = e2.x - e1.x
                if (leftMove > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > MIN_VELOCITY) { // 左移
                    if (currentIndex != imageUrls.size - 1) {
                        currentIndex += 1
                        currentImageUrl = imageUrls[currentIndex]
                        showPage(currentImageUrl)
                    }
                } else if (rightMove > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > MIN_VELOCITY) { // 右移
                    if (currentIndex != 0) {
                        currentIndex -= 1
                        currentImageUrl = imageUrls[currentIndex]
                        showPage(currentImageUrl)
                    }
                }
                // Returning false leaves the event to the view's own handling.
                return false
            }
        }
        gestureDetector = GestureDetector(this, mGestureListener)
    }

    /**
     * Clears all per-student view state, then fills it from mModel; onCreate calls it once, and
     * fetchNextStudent calls it whenever a different student arrives.
     */
    private fun bindViews() {
        currentIndex = 0
        imageUrls = ArrayList()
        currentImageUrl = ""
        findViewById<EditText>(R.id.inputScore).setText("")
        findViewById<ImageView>(R.id.imgView).setImageDrawable(null)
        findViewById<TextView>(R.id.tvHaveMark).text = ""
        findViewById<TextView>(R.id.tvIsMark).text = ""
        if (!mModel.AnswerURL.isNullOrEmpty()) {
            // Images and swipes are set up only for a non-empty AnswerURL. Otherwise imageUrls
            // stays empty and currentImageUrl stays empty, which keeps imgPiZhu from opening the
            // annotation screen.
            imageUrls = Utils.splitToList(mModel.AnswerURL)
            currentImageUrl = imageUrls[currentIndex]
            showPage(currentImageUrl)
            initGesture()
        }

        // submitScore serializes this list with Gson as answer_list.
        answerList=mModel.answerList as MutableList<AnswerList>

        // Practice work gets the "练习" label and no score input; any other zuoyeType gets "作业" and
        // a visible score input.
        findViewById<TextView>(R.id.tvPrevious).text = "返回该学生" +
                if (zuoyeType == CommonString.TabModules.PRACTICE.id.toString()) "练习" else "作业"

        findViewById<RelativeLayout>(R.id.rl_input_layout).visibility =
                if (zuoyeType == CommonString.TabModules.PRACTICE.id.toString()) View.GONE else View.VISIBLE
        // Only piyueType 0 shows the next-student and previous buttons; any other value, including
        // the default -1, hides them.
        if (piyueType == 0) {
            findViewById<TextView>(R.id.tvNext).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvPrevious).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvNext).visibility = View.GONE
            findViewById<TextView>(R.id.tvPrevious).visibility = View.GONE
        }
        // quest_total is compared as a string, so only the exact text "0" hides the pager.
        if (mModel.quest_total == "0") {
            findViewById<LinearLayout>(R.id.viewpager_layout).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.viewpager_layout).visibility = View.VISIBLE
            val totalCount = mModel.answerList!!.size
            // Rounds up: 9 answers give 9 / 4 = 2 with remainder 1, so 3 pages; 8 answers give
            // exactly 2.
            if (totalCount % 4 == 0) {
                pageCount = totalCount / 4
            } else {
                pageCount = totalCount / 4 + 1
            }
            // A new adapter for each student, so the pages show and mark this student's answers.
                pagerAdapter = PiyuePagerAdapter(fragmentManager, pageCount, mModel.answerList)
                findViewById<ViewPager>(R.id.viewPager).setAdapter(pagerAdapter)
                findViewById<CirclePageIndicator>(R.id.indicator).setViewPager(findViewById(R.id.viewPager))
        }

        findViewById<TextView>(R.id.tvNameDajuan).text = mModel.student_Name + "的答卷"
    }


    /**
     * The page count is fixed at construction; each page is a TaskPiyueFragment given the whole
     * answer list plus its page position, and it reports changes back through onAnswerChanged.
     */
    class PiyuePagerAdapter (manager: FragmentManager, private val pageCount: Int, answerList: List<TaskStuDananModel>?) : BaseFragmentPagerAdapter(manager), TaskPiyueFragment.AnswerListener {
        private  var answerList: MutableList<TaskStuDananModel> = ArrayList()
        init {
            this.answerList=answerList as MutableList<TaskStuDananModel>
        }
        override fun getCount(): Int {
            return pageCount
        }

        override fun getItem(position: Int): Fragment {
            return TaskPiyueFragment.newInstance()
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Data and listener are set here rather than in getItem, so they are applied on every
            // instantiateItem call, whichever fragment super returns.
            val fragment = super.instantiateItem(container, position) as TaskPiyueFragment

            fragment.setData(answerList, position)
            fragment.setAnswerListener(this)

            return fragment
        }

        /**
         * Answer changes are only logged here.
         */
        override fun onAnswerChanged(answerIndex: Int, page: Int, value: String) {
           Logger.info("onclclc+" + answerIndex + "index+" + page + "rightorrong+" + value)
        }

    }

    /**
     * Asks the server for the next student to grade under the same publish_id; a non-null response
     * replaces mModel.
     */
    private fun fetchNextStudent() {
        showProgress("请稍后", "下一个答卷获取中...")
        OkHttpTask.get().url("http://api.school.example/tchTask/getMarkingNextStudentId")
                .param("publish_id", mModel.publish_id)
                .build()
                .queue(object : NormalCallBack<BaseModel<TaskPiyueModel>>() {
                    override fun success(data: BaseModel<TaskPiyueModel>, tag: Int?) {
                        if (data.data != null) {
                            // The previous ID is kept so a response naming the same student can be
                            // detected and bindViews skipped.
                            val preStudentID = mModel.student_ID
                            mModel = data.data

                            // The new model's publish_id is replaced with the original record's
                            // publish_ID, so later requests stay on the same assignment.
                            mModel.publish_id =model.publish_ID!!
                            if (preStudentID == mModel.student_ID) {
                                //判断是否返回了用一个
                                _toast(this@TaskPiyueActivity, "请先批阅当前学生")
                            } else {
                                bindViews();
                            }
                        } else {
                            // With no next student, a result carrying the current ids is returned
                            // and the activity finishes after a 500 ms delay posted on a new
                            // Handler.
                            _toast(this@TaskPiyueActivity, "没有下一个,即将返回该学生答卷页")
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    val data = Intent()
                                    data.putExtra("publish_id", mModel.publish_id)
                                    data.putExtra("student_id", mModel.student_ID)
                                    // The result code is getResultCode() (3), not RESULT_OK;
                                    // the caller must check for this value.
                                    setResult(getResultCode(), data)
                                    finish()
                                }
                            }, 500)
                        }

                    }

                    override fun before(tag: Int?) {
                        dismissProgress()
                    }

            // An empty response is handled the same way as a null data field in success.
            override fun empty(tag: Int?) {
                _toast(this@TaskPiyueActivity, "没有下一个,即将返回该学生答卷页")
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        val data = Intent()
                        data.putExtra("publish_id", mModel.publish_id)
                        data.putExtra("student_id", mModel.student_ID)
                        setResult(getResultCode(), data)
                        finish()
                    }
                }, 500)
            }

            // On error mModel is untouched, so the current student stays on screen.
            override fun error(call: Call?, message: String?, tag: Int?) {
                        _toast(this@TaskPiyueActivity, "获取下一答卷出错，请重试！")
                    }
                });
    }

    private var wrongSortBuffer :String =""
    /**
     * Walks every answer and returns true if any has an empty or null rightOrWrong. For sorts 2
     * and 5 marked "1" and sort 3 marked "0", the buffer becomes "2,5," and wrongSortIds becomes
     * "2,5".
     */
    private fun collectWrongSorts() : Boolean{
        hasUnmarkedItem = false
        wrongSortBuffer = ""
        mModel.answerList!!.forEach {

            if(it.rightOrWrong.isNullOrEmpty()){
                _toast(this, "请将当前题目全部批阅后再提交")
                wrongSortBuffer =""
                hasUnmarkedItem=true
            }
            if(it.rightOrWrong =="1") {
                wrongSortBuffer= "$wrongSortBuffer${it.sort},"
            }
        }
        // Drops the trailing comma; an empty buffer gives an empty string.
        wrongSortIds = if (TextUtils.isEmpty(wrongSortBuffer))"" else wrongSortBuffer.substring(0, wrongSortBuffer.length - 1)
        return hasUnmarkedItem
    }


    /**
     * Submits the grade for the current student. An empty score field is sent as "0", which covers
     * practice work, where the input is hidden. Homework scores are checked for emptiness in
     * onClick before this runs.
     */
    fun submitScore(review_url:String) {
        if(collectWrongSorts()) return
        showWaiting()
        OkHttpTask.post().url("http://api.school.example/tchTask/updateStudentAnswer")
                .param("publish_id", mModel.publish_id)
                .param("student_id", mModel.student_ID)
                .param("student_score", findViewById<EditText>(R.id.inputScore).text.toString().trim().let{if(TextUtils.isEmpty(it)) "0" else it})
                .param("review_url", review_url)
                .param("subjective_errorno", wrongSortIds)
                .param("answer_list", Utils.getGson().toJson(answerList).toString())
                .param("re_flag", piyueType.toString())

                .build()
                .queue(object : NormalCallBack<Any>() {
                    override fun before(tag: Int?) {
                        dismissProgress()
                    }

                    override fun error(call: Call?, message: String?, tag: Int?) {
                        _toast(this@TaskPiyueActivity, "批阅出错，请重试！")
                    }

                    // On success the teacher chooses between grading the next student and
                    // returning with the current ids as the result.
                    override fun success(data: Any, tag: Int?) {
                        AlertDialog.Builder(this@TaskPiyueActivity)
                                .setTitle("提交成功")
                                .setMessage("是否批阅下一学生")
                                .setPositiveButton("批阅下一学生",
                                        { dialog, which ->
                                            dialog.dismiss()
                                            fetchNextStudent()
                                        })
                                .setNegativeButton("返回该学生" +
                                        if (zuoyeType == CommonString.TabModules.PRACTICE.id.toString()) "练习" else "作业",
                                        { dialog, which ->
                                            dialog.dismiss()
                                            val data = Intent()
                                            data.putExtra("publish_id", mModel.publish_id)
                                            data.putExtra("student_id",mModel.student_ID)
                                            setResult(getResultCode(), data)
                                            finish()
                                        })
                                .show()
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a return from the annotation screen, started with request code 112, whose result
        // code is 2 triggers an upload.
        if (requestCode == 112 && resultCode == 2) {
            val path = data!!.getStringExtra("path")!!
            if (path.isNotEmpty()) {
                // Drops the "file://" the annotation screen puts before the saved file's path.
                val absoluteFilePath = path.substring(7, path.length)
                uploadImage(absoluteFilePath)
            }
        }
    }

    /**
     * Every exit path asks for confirmation first; confirming returns the current student's
     * publish_id and student_id.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this).setTitle("确定返回？").setMessage("返回未提交的内容将会被清空")
                .setPositiveButton("确定") { dialog, which ->

                    val data = Intent()
                    data.putExtra("publish_id", mModel.publish_id)
                    data.putExtra("student_id",mModel.student_ID)
                    setResult(getResultCode(), data)
                    finish()
                }
                .setNegativeButton("取消", null)
                .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_piyue)
        // The zuoyeType extra and the model fields below are asserted non-null, so a missing value
        // throws during onCreate.
        zuoyeType = intent.getStringExtra("zuoyeType")!!
        piyueType = intent.getIntExtra("piyueType", -1)
        model = intent.getSerializableExtra("chakanModel") as TaskWanChakanModel
        mModel = TaskPiyueModel(
                model.student_ID!!,
                model.student_Name!!,
                model.errorNo!!,
                model.subjective_ErrorNo!!,
                model.answerURL!!,
                model.quest_total!!,
                model.answerList!!,
                model.publish_ID!!)

        // Runs fullscreen and keeps the soft keyboard hidden until the score input is touched.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        val views = arrayOf(
                findViewById<ImageView>(R.id.iconBack),
                findViewById<ImageView>(R.id.imgPiZhu),

                findViewById<TextView>(R.id.tvPrevious),
                findViewById<TextView>(R.id.tvNext),
                findViewById<TextView>(R.id.tvCommit))
        setClickListeners(*views)
        bindViews()
    }

    /**
     * Routes the hardware back key to the confirmation dialog.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iconBack -> onBackPressed()
            R.id.imgPiZhu -> {
                // Opens the annotation screen only when an image is shown, passing its absolute
                // URL and request code 112 that onActivityResult checks.
                if (currentImageUrl.isNotEmpty()) {
                    IntentImpl.startActivityForResult(this@TaskPiyueActivity, LianxiPiZhuActivity::class.java, 112,
                            "URL" to Utils.toAbsoluteUrl(this@TaskPiyueActivity, currentImageUrl),
                            "REQUEST_CODE" to 112)
                }
            }
            R.id.tvPrevious -> //返回
                onBackPressed()
            R.id.tvNext -> fetchNextStudent()

            R.id.tvCommit ->
                    {
                        // Rebuilt on every click: ["a", "b"] becomes "a,b,", and the trailing
                        // comma is cut before submitScore.
                        imageUrlsJoined = ""
                        imageUrls.forEach {
                            imageUrlsJoined= imageUrlsJoined + it +","
                        }
                        // Only homework requires a typed score.
                        if (zuoyeType == CommonString.TabModules.HOMEWORK.id.toString()) {
                            val score = findViewById<EditText>(R.id.inputScore).text.toString()
                            if (TextUtils.isEmpty(score.trim())) {
                                _toast(this@TaskPiyueActivity, "请输入分数")
                                return
                            }
                        }
                        submitScore(if(TextUtils.isEmpty(imageUrlsJoined))"" else imageUrlsJoined.substring(0, imageUrlsJoined.length - 1))
                    }
        }
    }


}
