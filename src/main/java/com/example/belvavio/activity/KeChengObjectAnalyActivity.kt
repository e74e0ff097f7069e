/*
 * Runs an objective-question exercise screen: it shows one question at a time, records the
 * student's option choices, and can switch to a review view with the correct answer and analysis.
 * The question list arrives in the intent or, if that list is empty, is fetched from the server.
 * Either way the same order follows: mark the current question, call updateQuestionView (which
 * builds or refreshes the option list), then setupNumList for the bottom number bar. displayMode
 * decides whether options are clickable and what the option and number items show. Submitting
 * grades every question and returns the list to the caller under "timuList".
 */
package com.example.belvavio.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.example.beixin.BaseToolBarActivity
import com.example.beixin.adapter.BaseAdapter
import com.example.beixin.adapter.BaseViewHolder
import com.example.belvavio.common.CommonString
import com.example.belvavio.common.CommonString.QuestionType
import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.KechengQuestionModel
import com.example.belvavio.model.KeguanOpitonModel
import com.example.belvavio.model.NormalCallBack
import com.example.beixin.widget.IconTextView
import com.example.belvavio.widget.NumView
import com.example.zhangyi.bxzx_tob_android.R
import com.bravirio.okhttptask.OkHttpTask
import kotlinx.android.synthetic.main.activity_ibject_analy.*
import okhttp3.Call
import java.io.Serializable

class KeChengObjectAnalyActivity : BaseToolBarActivity() {
    /**
     * Index into questionList of the question on screen; the bottom bar and the option adapter
     * both read the current question through it.
     */
    private var questionIndex: Int = 0
    private lateinit var selectType: String
    private lateinit var questionList: MutableList<KechengQuestionModel>
    private lateinit var publishId: String
    /**
     * Reset to -1 by updateQuestionView, so the first click on a newly shown question always takes
     * the "no previous selection" branch in onItemClick.
     */
    private var selectedOption: Int = -1 // 标识上次点击的选项的下标
    /**
     * Read from the "status" extra and used only by applyOperatorStatus, together with
     * operatorStatus.
     */
    private var status: Int = 0
    /**
     * 0 means answering (options clickable, analysis hidden); 1 means review. It stays -1 when
     * operatorStatus is neither 1 nor 2, or when status is not 0, 1 or 2 under operatorStatus 1.
     * In that case options are drawn but not clickable, and the analysis panel is shown.
     */
    private var displayMode: Int = -1
    private var operatorStatus: Int = 0
    //移除字符串中的特定字符
    private fun String.removeChar(chars: Char): String{
        // Builds a new string that skips every occurrence of the char, e.g. "ABC".removeChar('B')
        // gives "AC". Multi-select uses it to take a deselected option out of studentanswer.
        var str = ""
        val array = this.toCharArray()
        array.forEach {
            if (it != chars) {
                str+=it
            }
        }
        return str
    }
    //比较答案和作答是不是一致
    private fun compareAnswer(studentanswer: String, answer: String): String {
        val result:String
        // A length mismatch is wrong at once, e.g. ("AB", "A") gives "0".
        if(studentanswer.length!=answer.length){

            result="0"
        }else{
            var  list1:List<Char>
            var  list2:List<Char>
            // A single character is compared case-insensitively, so ("a", "A") gives "1". Longer
            // answers are compared as sorted character lists, which ignores order but respects
            // case: ("BA", "AB") sorts both to [A, B] and gives "1".
            if(studentanswer.length==1){
                result=if(studentanswer.equals(answer,ignoreCase = true)){
                    "1"
                }else{
                    "0"
                }
            }else{
               list1=studentanswer.toList().sorted()
                list2=answer.toList().sorted()
                result=if(list1 == list2){
                    "1"
                }else{
                    "0"
                }
            }
        }
        // Returns "1" or "0" as a string because the result is stored in rightorwrong, which the
        // review views compare against "1" and "0".
        return result
    }
    private fun showMessageDialog(message:String){
        // Single-button notice; the button only dismisses the dialog.
        AlertDialog.Builder(this)
                .setTitle(message)
                .setNegativeButton("确定", ConfirmClickListener).create().show()
    }
    /**
     * 弹出确认退出的对话框
     */
    private fun showExitConfirm(msg: String) {

        AlertDialog.Builder(this)
                .setTitle(msg)
                .setPositiveButton("仍然返回", DialogInterface.OnClickListener { dialog, which ->
                    questionList.clear()
                    val intent = Intent()
                    intent.putExtra("timuList", questionList as Serializable)
                    setResult(Activity.RESULT_OK, intent)
                    dialog.dismiss()
                    finish()
                })
                .setNegativeButton("取消", CancelClickListener).create().show()
    }

    /**
     * 根据operatorStatus状态设置相应的模式、工具栏右按钮的显示
     */
    private fun applyOperatorStatus() {
        // Must run before updateQuestionView and any adapter binding, since displayMode controls
        // what they show. It also sets the toolbar right button that triggers onRightButtonClick.
        when (operatorStatus) {
            1 -> {
                when (status) {
                    //作答模式，显示"完成"按钮
                    0 -> {
                        displayMode = 0
                        rightButton.text = "完成"
                        rightButton.visibility = View.VISIBLE
                    }
                    //批阅模式，隐藏"完成"按钮
                    1 -> {
                        displayMode = 1
                        rightButton.visibility = View.GONE
                    }
                    //批阅模式，隐藏"完成"按钮
                    2 -> {
                        displayMode = 1
                        rightButton.visibility = View.GONE
                    }
                }
            }
            2 -> {
                // With operatorStatus 2 the right button is left untouched, only the review mode
                // is set.
                displayMode = 1
            }
        }
    }

    private fun loadQuestionList() {
        // Fetches the questions for publishId and selectType; used only when the intent brought an
        // empty list.
        OkHttpTask.get().url("http://onlineapi.school.example/stutask/going/getquestionlist")
                .param("publish_id", publishId)
                .param("select_type", selectType)
                .build().queue(object : NormalCallBack<BaseModel<MutableList<KechengQuestionModel>>>() {
                    override fun before(id: Int?) {
                        // The before hook shows the waiting indicator and the after hook hides it;
                        // errors only show a toast, so the screen stays without questions.
                        showWaiting()
                    }

                    override fun error(call: Call?, exception: String?, id: Int?) {
                        showToast(exception)
                    }

                    override fun success(src: BaseModel<MutableList<KechengQuestionModel>>, id: Int?) {
                        // The server list replaces the field, then each question is given fresh
                        // client-side options and a type derived from its answer text.
                        questionList = src.data
                        questionList.forEach {
                            it.optionList = mutableListOf()
                            //判断题
                            if (it.answer == "0" || it.answer == "1") {
                                it.questionType = QuestionType.panduan
                                val range = 0 until 2
                                range.forEach { index ->
                                    val model = KeguanOpitonModel()
                                    model.option = CommonString.BINARY_DIGITS[index].toCharArray()[0]
                                    it.optionList.add(model)
                                }
                            }else{
                                // Otherwise a multi-character answer means multi-select and a
                                // single character means single choice. option_item options are
                                // built from the leading entries of CommonString.LETTERS, e.g.
                                // option_item 4 gives LETTERS[0] to LETTERS[3].
                                it.questionType = if (it.answer.length > 1) {
                                    QuestionType.duoxuan
                                } else {
                                    QuestionType.xuanze
                                }
                                val range = 0 until it.option_item
                                range.forEach { index ->
                                    val model = KeguanOpitonModel()
                                    model.option = CommonString.LETTERS[index].toCharArray()[0]
                                    it.optionList.add(model)
                                }
                            }
                        }

                        // Same startup sequence as onCreate's non-empty branch: highlight the
                        // current number, render the question, then build the number bar.
                        questionList[questionIndex].isChecked = true
                        updateQuestionView()
                        setupNumList()
                    }

                    override fun after(id: Int?) {
                        dismissProgress()
                    }
                })
    }

    //初始化底部题号栏
    fun setupNumList() {
        // The adapter is built once; later calls do nothing, because item clicks and option
        // changes refresh it through notify calls.
        if (rlvBottomNum.adapter == null) {
            rlvBottomNum.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            rlvBottomNum.adapter = object : BaseAdapter() {
                override fun getViewType(position: Int) = R.layout.item_num_with_bg

                override fun onItemClick(v: View?, position: Int) {
                    // Tapping the number already shown is ignored. Otherwise the checked flag
                    // moves to the tapped question so only one number is highlighted, and the
                    // question view is redrawn.
                    if (questionIndex != position) {
                        questionList[questionIndex].isChecked = false
                        questionList[position].isChecked = true
                        questionIndex = position
                        notifyDataSetChanged()
                        updateQuestionView()
                    }
                }

                override fun isItemClickable() = true

                override fun bindViewHolder(holder: BaseViewHolder?, position: Int) {
                    val tvNumWithBg = holder?.findView<NumView>(R.id.tvNum)
                    tvNumWithBg?.text = questionList[position].sort
                    // The highlight and colour depend on displayMode and the question's flags, so
                    // they are set on every bind.
                    updateNumStatus(tvNumWithBg, position)
                }

                override fun getItemCount() = questionList.size
            }
        }
    }

    //完成或更新底部题号栏显示状态
    fun updateNumStatus(tvNumWithBg: NumView?, i: Int) {
        // Picks the NumView status from the question's state. The boolean passed says whether this
        // is the question on screen. Any displayMode other than 0 or 1 leaves the view unchanged.
        when (displayMode) {
            0 -> {
                //作答模式
                if (questionList[i].isChecked) {
                    //当前选中本题之时
                    if (questionList[i].isFinish) {
                        //题目已完成
                        tvNumWithBg?.setStatus(NumView.Status.zuo,true)
                    } else {
                        //题目未完成
                        tvNumWithBg?.setStatus(NumView.Status.meizuo,true)
                    }
                } else {
                    //未选中本题之时
                    if (questionList[i].isFinish) {
                        //题目已完成
                        tvNumWithBg?.setStatus(NumView.Status.zuo,false)
                    } else {
                        //题目未完成
                        tvNumWithBg?.setStatus(NumView.Status.meizuo,false)
                    }

                }
            }
            1 -> {
                if (questionList[i].isChecked) {
                    //当前选中本题之时
                    if (questionList[i].rightorwrong.isNullOrEmpty()) {
                        tvNumWithBg?.setStatus(NumView.Status.meizuo,true)
                    } else if (questionList[i].rightorwrong.toInt() ==1) {
                        tvNumWithBg?.setStatus(NumView.Status.right,true)
                    } else {
                        tvNumWithBg?.setStatus(NumView.Status.wrong,true)
                    }
                } else {
                    //未选中本题之时
                    if (questionList[i].rightorwrong.isNullOrEmpty()) {
                        tvNumWithBg?.setStatus(NumView.Status.meizuo,false)
                    } else if (questionList[i].rightorwrong.toInt() ==1) {
                        tvNumWithBg?.setStatus(NumView.Status.right,false)
                    } else {
                        tvNumWithBg?.setStatus(NumView.Status.wrong,false)
                    }

                }
            }
        }
    }

    fun updateQuestionView() {
        // Redraws everything for questionList[questionIndex]; called on first load and whenever
        // another number is tapped.
        tvNum.text = "${questionList[questionIndex].sort}."
        //加载题目
        htmlTiMu.loadHtml(questionList[questionIndex].dtitle)

        // Clears the last-clicked option so clicks on the new question start fresh.
        selectedOption = -1

        if (displayMode == 0) {
            llShowAnaly.visibility = View.GONE
        } else {
            llShowAnaly.visibility = View.VISIBLE
            //加载正确答案
            if (questionList[questionIndex].answer == "1") {
                tvChoseAnswer.text = "√"
            } else if (questionList[questionIndex].answer == "0") {
                tvChoseAnswer.text = "X"
            }else{
                tvChoseAnswer.text = questionList[questionIndex].answer
            }
            //加载答案解析
            if (android.text.TextUtils.isEmpty(questionList[questionIndex].analysis)) {
                htmlAnaly.visibility = View.GONE
                tvNoAnalyze.visibility = View.VISIBLE
            } else {
                htmlAnaly.visibility = View.VISIBLE
                tvNoAnalyze.visibility = View.GONE
                htmlAnaly.loadHtml(questionList[questionIndex].analysis)
            }
        }
        //主观题不显示答案
        if (selectType == "3") {
            tvAnswer.visibility = View.GONE
            tvChoseAnswer.visibility = View.GONE
        }
        // Must come last so the option adapter reads the question and selectedOption just set up
        // above.
        setupOptionList()
    }

    //初始化底部选项列表
    private fun setupOptionList() {
        // Built on the first call only; later calls just notify it, because its methods read
        // questionIndex live.
        if (questionOptionRv.adapter == null) {
            questionOptionRv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            questionOptionRv.adapter = object : BaseAdapter() {
                // Positions below option_item use the normal option layout; any further position
                // uses the multi-select layout. That only happens for multi-select, whose item
                // count is option_item + 1.
                override fun getViewType(position: Int) = if (selectType == "3") {
                    R.layout.item_zhuguan_option
                } else {
                    if (position < questionList[questionIndex].option_item) {
                        R.layout.item_kecheng_keguan_option
                    } else {
                        R.layout.item_kecheng_keguan_duoxuan
                    }
                }

                override fun onItemClick(v: View?, position: Int) {
                    // For multi-select the extra tail item sits at index optionList.size, so this
                    // test makes it ignore clicks.
                    if (position != questionList[questionIndex].optionList.size) { //末尾项不响应点击

                        // Three cases follow: the same option clicked again, the first click on
                        // this question, and a click on a different option than the last one.
                        if (selectedOption == position) { //再次点击上次点击的选项
                            when (questionList[questionIndex].questionType) {
                                QuestionType.panduan -> {
                                    // For true/false and single choice a second click on a checked
                                    // option clears the answer, and on an unchecked one sets it to
                                    // that option. The toggle below then flips the checked flag.
                                    if (questionList[questionIndex].optionList[selectedOption].isChecked) {
                                        questionList[questionIndex].studentanswer = ""
                                    } else {
                                        questionList[questionIndex].studentanswer = questionList[questionIndex].optionList[position].option.toString()
                                    }

                                }
                                QuestionType.xuanze -> {
                                    if (questionList[questionIndex].optionList[selectedOption].isChecked) {
                                        questionList[questionIndex].studentanswer = ""
                                    } else {
                                        questionList[questionIndex].studentanswer = questionList[questionIndex].optionList[position].option.toString()
                                    }
                                }
                                QuestionType.duoxuan -> {
                                    if (questionList[questionIndex].optionList[selectedOption].isChecked) {
                                        // Multi-select keeps studentanswer as the concatenated
                                        // letters of checked options, e.g. "A" plus clicking B
                                        // gives "AB", and clicking A again while checked gives
                                        // "B".
                                        questionList[questionIndex].studentanswer = questionList[questionIndex].studentanswer.removeChar(
                                                questionList[questionIndex].optionList[position].option)
                                    } else {
                                        questionList[questionIndex].studentanswer += questionList[questionIndex].optionList[position].option.toString()
                                    }

                                }
                            }

                            questionList[questionIndex].optionList[position].isChecked =
                                    !questionList[questionIndex].optionList[position].isChecked

                        } else if (selectedOption == -1) { //无选中项，选择当前项
                            when (questionList[questionIndex].questionType) {
                                QuestionType.duoxuan -> {
                                    if (questionList[questionIndex].optionList[position].isChecked) {
                                        questionList[questionIndex].studentanswer = questionList[questionIndex].studentanswer.removeChar(
                                                questionList[questionIndex].optionList[position].option)
                                        questionList[questionIndex].optionList[position].isChecked = false
                                    } else {
                                        questionList[questionIndex].studentanswer += questionList[questionIndex].optionList[position].option.toString()
                                        questionList[questionIndex].optionList[position].isChecked = true
                                    }

                                }
                                else -> {
                                    //如果点击之位置是选中位置的话，那么答案则是“”
                                    if (questionList[questionIndex].optionList[position].isChecked) {
                                        questionList[questionIndex].studentanswer = ""
                                        questionList[questionIndex].optionList[position].isChecked = false
                                    } else {
                                        // Unchecks every option first, so single choice and
                                        // true/false keep at most one option checked before the
                                        // clicked one is set.
                                        for (item in questionList[questionIndex].optionList) {
                                            item.isChecked = false
                                            questionList[questionIndex].studentanswer = ""
                                        }
                                        questionList[questionIndex].studentanswer = questionList[questionIndex].optionList[position].option.toString()
                                        questionList[questionIndex].optionList[position].isChecked = true
                                    }

                                }
                            }
                        } else { //有选中项，且点击位置不是选中位置
                            when (questionList[questionIndex].questionType) {
                                QuestionType.duoxuan -> {
                                    if (questionList[questionIndex].optionList[position].isChecked) {
                                        questionList[questionIndex].studentanswer = questionList[questionIndex].studentanswer.removeChar(
                                                questionList[questionIndex].optionList[position].option)
                                    } else {
                                        questionList[questionIndex].studentanswer += questionList[questionIndex].optionList[position].option.toString()
                                    }

                                    questionList[questionIndex].optionList[position].isChecked =
                                            !questionList[questionIndex].optionList[position].isChecked

                                }
                                else -> {
                                    // The previously clicked option is unchecked only when the
                                    // correct answer has length 1. studentanswer is replaced by
                                    // the clicked option in every case.
                                    questionList[questionIndex].optionList[position].isChecked = true
                                    if(questionList[questionIndex].answer.length==1){
                                        questionList[questionIndex].optionList[selectedOption].isChecked = false
                                    }
                                    questionList[questionIndex].studentanswer = questionList[questionIndex].optionList[position].option.toString()

                                }
                            }
                        }
                        // isFinish follows whether any answer text remains, which the bottom bar
                        // reads in answering mode.
                        questionList[questionIndex].isFinish = !questionList[questionIndex].studentanswer.isNullOrEmpty()
                        // Remembered so the next click can tell a repeat click from a click on
                        // another option.
                        selectedOption = position

                        notifyDataSetChanged()
                        // Only the current number is refreshed, so its done/not-done look follows
                        // the new isFinish.
                        rlvBottomNum.adapter.notifyItemChanged(questionIndex)
                    }
                }

                // Clicks are accepted only in answering mode; in review the options are
                // display-only.
                override fun isItemClickable() = displayMode == 0

                override fun bindViewHolder(holder: BaseViewHolder?, position: Int) {
                    val itemOption = holder?.findView<IconTextView>(R.id.item_exercise_recycler_item)
                    if (selectType == "3") {
                        // For subjective questions the single item is a grade badge driven by
                        // rightorwrong. Other values leave the item unchanged.
                        when (questionList[questionIndex].rightorwrong) {
                            "0" -> {
                                itemOption?.text="错误"
                                itemOption?.setBackgroundResource(R.drawable.zhuguan_correct_wrong)
                            }
                            "1" -> {
                                itemOption?.text="正确"
                                itemOption?.setBackgroundResource(R.drawable.zhuguan_correct_right)
                            }
                        }
                    } else {
                        when (displayMode) {
                            1 -> {
                                //显示作答情况
                                if (questionList[questionIndex].studentanswer[position].toString() == "0") {
                                    itemOption?.text=getString(R.string.icon_error)
                                } else if (questionList[questionIndex].studentanswer[position].toString() == "1") {
                                    itemOption?.text=getString(R.string.icon_correct)
                                } else {
                                    itemOption?.text = "${questionList[questionIndex].studentanswer[position]}"
                                }
                                when (questionList[questionIndex].rightorwrong) {
                                    "1" -> {
                                        itemOption?.setBackgroundResource(R.drawable.ex_correct_right)
                                    }
                                    else -> {

                                        itemOption?.setBackgroundResource(R.drawable.ex_correct_wrong)
                                    }
                                }
                            }
                            else -> {
                                //显示选项
                                if (position < questionList[questionIndex].option_item ) {
                                    if (questionList[questionIndex].optionList[position].option == '0') {
                                        itemOption?.text = getString(R.string.icon_error)
                                    } else if (questionList[questionIndex].optionList[position].option == '1') {
                                        itemOption?.text = getString(R.string.icon_correct)
                                    } else {
                                        itemOption?.text = "${questionList[questionIndex].optionList[position].option}"
                                    }
                                    if (questionList[questionIndex].optionList[position].isChecked) {
                                        itemOption?.setBackgroundResource(R.drawable.kecheng_option_ischecked)
                                    } else {
                                        itemOption?.setBackgroundResource(R.drawable.ex_correct_before)
                                    }

                                }
                            }
                        }

                    }
                }

                override fun getItemCount(): Int {
                    // Must match what bindViewHolder indexes. Subjective gives one badge once
                    // graded and none before. Review gives one item per answered character, e.g.
                    // "AC" gives 2. Otherwise there are 2 for true/false, option_item + 1 for
                    // multi-select (the extra tail item), and option_item for single choice.
                    return if (selectType == "3") {
                        //主观题
                        if (questionList[questionIndex].rightorwrong.isNullOrEmpty()) 0 else 1
                    } else {
                        when (displayMode) {
                            1 -> {
                                //作答的字符数
                                questionList[questionIndex].studentanswer.length
                            }
                            else -> {
                                //选项数
                                when (questionList[questionIndex].questionType) {
                                    QuestionType.panduan -> {
                                        2
                                    }
                                    QuestionType.duoxuan -> {
                                        questionList[questionIndex].option_item + 1
                                    }
                                    else -> {
                                        questionList[questionIndex].option_item
                                    }
                                }

                            }
                        }
                    }
                }
            }
        } else {
            questionOptionRv.adapter.notifyDataSetChanged()
        }
    }

    override fun onBackPressed() {
        // While answering, leaving asks for confirmation because the exit path returns an empty
        // list. Any other mode just finishes without setting a result.
        when (displayMode) {
            0 -> {
                showExitConfirm("请点击“完成”返回详情页，否则答案将被清空。")
            }
            else -> finish()
        }
    }

    override fun onRightButtonClick() {
        //提交问题检查
        var canSubmit = true
        // Stops at the first question with no answer and shows one notice, so nothing is graded or
        // returned until every question has an answer.
        for(question in questionList){
            if(question.studentanswer.isNullOrEmpty()){
                canSubmit=false
                showMessageDialog("客观题还未答完，必须完成客观题的作答。")
                break
            }
        }
        if(canSubmit){
            // Grades every question into rightorwrong and clears the highlight flags before
            // returning the whole list to the caller under "timuList".
            for(question in questionList){
                question.rightorwrong=compareAnswer(question.studentanswer,question.answer)
                question.isChecked=false
            }
            val intent = Intent()
            intent.putExtra("timuList", questionList as Serializable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

    }

    /**
     * Stateless listeners kept as objects so every dialog reuses one instance; both only dismiss.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object ConfirmClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ibject_analy)
        // publish_id and select_type are required: they fill the lateinit fields used by
        // loadQuestionList and by all the selectType checks.
        publishId = intent.getStringExtra("publish_id")
        selectType = intent.getStringExtra("select_type")
        status = intent.getIntExtra("status", 0)
        operatorStatus = intent.getIntExtra("operatorstatus", 0)
        // The caller's list under "list"; an empty list triggers a server load below.
        questionList = intent.getSerializableExtra("list") as MutableList<KechengQuestionModel>

        // Runs before any rendering so displayMode is set when the views are drawn.
        applyOperatorStatus()

        when (selectType) {
            "1" -> {
                setTitleText("选择题")
            }
            "2" -> {
                setTitleText("判断题")
            }
            "3" -> {
                setTitleText("主观题")
            }
        }

        if (questionList.isEmpty()) {
            loadQuestionList()
        } else {
            // Without network loading, the same sequence as the load callback: highlight the first
            // question, render it, then build the number bar.
            questionList[questionIndex].isChecked = true
            updateQuestionView()
            setupNumList()
        }
    }
}
