/*
 * Shows a weekly timetable: one column per weekday, plus a left column of 11 numbered sections.
 * onCreate registers the seven day panels and draws the section column, then loadWeeks fetches the
 * week list and picks a current week. After that, the date header is rebuilt and loadCourses
 * fetches that week's courses. Each course is parsed into a start section and a span, bucketed by
 * weekday into weekdayCourses, and drawn as stacked blocks in the matching panel. Choosing a week
 * in the picker repeats the header and course steps. Every row uses a 50dp unit, so section
 * labels, course heights and gaps stay aligned.
 */
package com.example.beixin.activity

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.example.beixin.BaseToolBarActivity
import com.example.belvavio.data.CommonUtils
import com.example.belvavio.activity.CourseDetailActivity
import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.CourseListModel
import com.example.belvavio.model.NormalCallBack
import com.example.belvavio.model.WeekLislModel
import com.example.beixin.widget.CornerTextView
import com.example.beixin.widget.wheel.WheelPickerPopup
import com.example.beixin.widget.wheel.adapter.WheelListAdapter
import com.example.zhangyi.bxzx_tob_android.R
import com.bravirio.android.kotlin.extract._dip2px
import com.bravirio.android.kotlin.extract.impl.IntentImpl
import com.bravirio.okhttptask.OkHttpTask
import okhttp3.Call
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class CourseTableActivity : BaseToolBarActivity(), View.OnClickListener {

    /**
     * Set only once a week list arrives or a week is picked; the header, the month label and the
     * course request all read it, so they must run after that point.
     */
    private lateinit var currWeek: WeekLislModel
    /**
     * Number of section rows in the left column, each 50dp tall, matching the per-section height
     * used in drawCourses.
     */
    private val sectionCount = 11
    /**
     * Filled in onCreate in the order weekPanel_1..weekPanel_7; its size (7) also fixes how many
     * weekday cells buildWeekHeader adds after the month cell.
     */
    private val weekLayouts: MutableList<LinearLayout> = ArrayList()
    /**
     * Index i holds the courses drawn into weekLayouts[i]; assignCoursesToDays replaces all seven
     * lists before each render.
     */
    private val weekdayCourses = arrayOfNulls<MutableList<CourseListModel>>(7)
    /**
     * Built lazily on first use and then reused, so its start index and adapter come from weekList
     * as it was at that moment.
     */
    private var weekPicker: WheelPickerPopup<WeekLislModel>? = null
    private val weekList = mutableListOf<WeekLislModel>()

    private fun loadWeeks() {
        OkHttpTask.get()
            .url("http://onlineapi.campus.example/tchTask/getweekinfo")
            .build()
            .queue(object : NormalCallBack<BaseModel<MutableList<WeekLislModel>>>() {
                override fun success(t: BaseModel<MutableList<WeekLislModel>>, integer: Int?) {
                    // A null payload or an empty list leaves the screen with only the section
                    // column; neither the header nor any course request is started.
                    val weeks = t.data ?: return
                    if (weeks.isEmpty()) return
                    weekList.addAll(weeks)
                    try {
                        // Prefer the week marked as the current one, otherwise fall back to the last week
                        val currentWeekIndex = weekList.indexOfFirst { it.name.contains("本周") }
                        // An empty week list returned above, so the last() fallback always has a week.
                        currWeek = if (currentWeekIndex >= 0) weekList[currentWeekIndex] else weekList.last()
                        findViewById<TextView>(R.id.current_week).text = currWeek.name
                    } catch (error: Exception) {
                        error.printStackTrace()
                    }
                    // The header and course request are started here rather than in onCreate
                    // because both depend on currWeek.
                    buildWeekHeader()
                    loadCourses()
                }

                override fun error(call: Call, message: String?, integer: Int?) {
                    showToast(message)
                }
            })
    }

    /**
     * Draws blocks top to bottom, with each block's top margin measured from the previous block's
     * end, so the list must be in ascending section order. Example: a course at section 3 with
     * span 2 as the first item gets a 100dp margin and 100dp height. A following course at section
     * 7 gets (7 - (3 + 2)) * 50 = 100dp of margin.
     */
    private fun drawCourses(container: LinearLayout?, courses: MutableList<CourseListModel>) {
        if (container == null || courses.size < 1) return
        var previousCourse = courses[0]
        courses.forEachIndexed { index, course ->
            if (course.section == 0 || course.sectionSpan == 0) return@forEachIndexed
            val courseFrame = FrameLayout(this)
            // Math.random() * 10 truncates to 0..9, so each block gets one of the ten listed
            // colors at random and the GRAY branch is not reached from here.
            val courseView = CornerTextView(
                this, courseColor((Math.random() * 10).toInt()),
                CommonUtils.dipToPx(this, 3f)
            )
            // Height is 50dp per section covered, e.g. a span of 2 gives 100dp.
            val frameParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                _dip2px(50) * course.sectionSpan
            )
            val viewParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            // The top margin fills the gap of empty sections before this course
            if (index == 0) {
                frameParams.setMargins(0, (course.section - 1) * _dip2px(50), 0, 0)
            } else {
                frameParams.setMargins(
                    0,
                    (course.section - (previousCourse.section + previousCourse.sectionSpan)) * _dip2px(50),
                    0,
                    0
                )
            }
            courseView.layoutParams = viewParams
            courseView.gravity = Gravity.CENTER
            courseView.setTextSize(12f)
            courseView.setTextColor(Color.parseColor("#FFFFFF"))
            courseView.text = course.cou_name
            courseFrame.layoutParams = frameParams
            courseFrame.addView(courseView)
            courseFrame.setPadding(2, 2, 2, 2)
            container.addView(courseFrame)
            // Recorded before the listener is set; the next iteration's margin depends on this
            // course's end section.
            previousCourse = course
            // Opens the detail screen for this course, passing its name, id, code and teacher id
            // as extras.
            courseView.setOnClickListener {
                IntentImpl.startAcivity(
                    this@CourseTableActivity,
                    CourseDetailActivity::class.java,
                    "course_name" to course.cou_name,
                    "course_id" to course.cou_id,
                    "course_code" to course.cou_code,
                    "teacher_id" to course.teacher_id
                )
            }
        }
    }

    /**
     * Courses whose weekday is outside 0..6 match no branch and are not drawn. Weekday 0 goes to
     * the first panel, under the first weekday header cell.
     */
    private fun assignCoursesToDays(courses: MutableList<CourseListModel>) {
        for (i in weekdayCourses.indices) weekdayCourses[i] = mutableListOf()
        for (course in courses) {
            when (course.weekday) {
                0 -> weekdayCourses[0]?.add(course)
                1 -> weekdayCourses[1]?.add(course)
                2 -> weekdayCourses[2]?.add(course)
                3 -> weekdayCourses[3]?.add(course)
                4 -> weekdayCourses[4]?.add(course)
                5 -> weekdayCourses[5]?.add(course)
                6 -> weekdayCourses[6]?.add(course)
            }
        }
        // Redraws from scratch: renderCourses clears all panels first, so repeated calls do not
        // stack duplicate blocks.
        renderCourses()
    }

    private fun addWeekPanels(vararg panels: LinearLayout) {
        for (panel in panels) {
            weekLayouts.add(panel)
        }
    }

    // Lists every day from start to end inclusive, both given as yyyyMMdd
    private fun buildDateRange(start: String, end: String): ArrayList<String> {
        // The loop adds each day strictly before end, then end is appended once. Two dates six
        // days apart yield seven entries, one per header cell. buildWeekHeader indexes entries
        // 0..6, so a shorter range would fail there.
        val dateFormat = SimpleDateFormat("yyyyMMdd")
        val result = ArrayList<String>()
        result.add(start)
        val calendar = Calendar.getInstance()
        calendar.time = dateFormat.parse(start)
        while (true) {
            calendar.add(Calendar.DATE, 1)
            if (!dateFormat.parse(end).after(calendar.time)) break
            result.add(dateFormat.format(calendar.time))
        }
        result.add(end)
        return result
    }

    private fun courseColor(index: Int): Int {
        return when (index) {
            0 -> Color.parseColor("#95e987")
            1 -> Color.parseColor("#ffb67e")
            2 -> Color.parseColor("#8cc7fe")
            3 -> Color.parseColor("#7ba3eb")
            4 -> Color.parseColor("#e3ade8")
            5 -> Color.parseColor("#f9728b")
            6 -> Color.parseColor("#85e9cd")
            7 -> Color.parseColor("#f5a8cf")
            8 -> Color.parseColor("#a9e2a0")
            9 -> Color.parseColor("#70cec7")
            else -> Color.GRAY
        }
    }

    /**
     * Labels for header cells 1..7, where 7 gets the Sunday character and any other value falls
     * back to the first label.
     */
    private fun chineseNumeral(value: Int): String = when (value) {
        1 -> "一"
        2 -> "二"
        3 -> "三"
        4 -> "四"
        5 -> "五"
        6 -> "六"
        7 -> "日"
        else -> "一"
    }

    private fun loadCourses() {
        OkHttpTask.get()
            .url("http://onlineapi.campus.example/tchTask/getweekclass")
            .param("select_start", currWeek.weekstartday)
            .param("select_end", currWeek.weekendday)
            .build()
            .queue(object : NormalCallBack<BaseModel<MutableList<CourseListModel>>>() {
                override fun success(t: BaseModel<MutableList<CourseListModel>>, integer: Int?) {
                    val courses = t.data ?: return
                    courses.forEach { course ->
                        // section_sta_end holds the first and last section, e.g. "3-4"
                        val sectionParts = course.section_sta_end.split("-")
                        val start = sectionParts[0]
                        val end = sectionParts[1]
                        course.section = start.toInt()
                        course.sectionSpan = end.toInt() - start.toInt() + 1
                        assignCoursesToDays(courses)
                    }
                }

                override fun before(integer: Int?) = showWaiting()

                override fun after(integer: Int?) = dismissProgress()

                override fun error(call: Call, message: String?, integer: Int?) {
                    showToast(message)
                }

                // When the server reports no courses, the previous week's blocks are removed so
                // they are not shown under the newly selected week.
                override fun empty(integer: Int?) {
                    clearCourseViews()
                    showToast("本周无课程")
                }
            })
    }

    /**
     * The first call builds the popup, preselecting the week whose name contains the current-week
     * marker. Every call toggles it anchored to the week label.
     */
    private fun showWeekPicker() {
        if (weekPicker == null) {
            weekPicker = WheelPickerPopup.Builder<WeekLislModel>(this)
                .setIndex(weekList.indexOfFirst { it.name.contains("本周") })
                .setAdapter(object : WheelListAdapter<WeekLislModel>(this, weekList) {
                    override fun getItemText(position: Int): CharSequence = weekList[position].name
                })
                .setTitle("请选择周数")
                .setListener(object : WheelPickerPopup.WheelPickerListener {
                    override fun onCancel() {}
                    // Confirming updates the label and currWeek first, because buildWeekHeader and
                    // loadCourses both read currWeek.
                    override fun onConfirm(position: Int) {
                        findViewById<TextView>(R.id.current_week).text = weekList[position].name
                        currWeek = weekList[position]
                        buildWeekHeader()
                        loadCourses()
                    }
                })
                .build()
            weekPicker?.toggle(findViewById<TextView>(R.id.current_week))
        } else {
            weekPicker?.toggle(findViewById<TextView>(R.id.current_week))
        }
    }

    /**
     * Only the seven day panels are cleared; the header and section column are rebuilt or left by
     * their own methods.
     */
    private fun clearCourseViews() {
        for (panel in weekLayouts) {
            if (panel.childCount > 0) {
                panel.removeAllViews()
            }
        }
    }

    private fun buildWeekHeader() {
        val weekHeader = findViewById<LinearLayout>(R.id.weekNames)
        // Cleared so picking another week replaces the old cells instead of appending after them.
        if (weekHeader.childCount != 0) weekHeader.removeAllViews()
        // Index 0 is the month cell, 1..7 are the weekdays
        for (index in 0..weekLayouts.size) {
            val textView = TextView(this)
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.gravity = Gravity.CENTER
            if (index != 0) {
                layoutParams.weight = 1f
                // Dashes are stripped to match buildDateRange's yyyyMMdd format. substring(4)
                // later drops the year, leaving MMdd under the weekday label.
                val dateLabels = buildDateRange(
                    currWeek.weekstartday.replace("-", ""),
                    currWeek.weekendday.replace("-", "")
                )
                textView.text = "周${chineseNumeral(index)}\n${dateLabels[index - 1].substring(4)}"
                // A cell is highlighted only when its index equals today's weekday and today's
                // date lies inside the shown week. Any other week keeps all cells grey.
                if (index == getTodayIndex() && dateLabels.contains(SimpleDateFormat("yyyyMMdd").format(Date()))) {
                    textView.setTextColor(Color.parseColor("#007AFF"))
                } else {
                    textView.setTextColor(Color.parseColor("#757575"))
                }
            } else {
                // The month cell takes slightly less width (0.8) than each weekday cell (1).
                layoutParams.weight = 0.8f
                textView.text = "${getCurrentMonth()}月"
            }
            textView.gravity = Gravity.CENTER_HORIZONTAL
            textView.layoutParams = layoutParams
            textView.setTextSize(14f)
            weekHeader.addView(textView)
        }
    }

    private fun buildSectionColumn() {
        for (index in 1..sectionCount) {
            val textView = TextView(this)
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                _dip2px(50)
            )
            layoutParams.gravity = Gravity.CENTER
            textView.gravity = Gravity.CENTER
            textView.text = index.toString()
            textView.layoutParams = layoutParams
            // The label height is the same 50dp unit used for course blocks, so row n lines up
            // with section n.
            findViewById<LinearLayout>(R.id.sections).addView(textView)
        }
    }

    // Monday is 1 and Sunday is 7
    private fun getTodayIndex(): Int {
        // Calendar.DAY_OF_WEEK counts Sunday as 1, so subtracting 1 gives Monday 1 through
        // Saturday 6, and Sunday's 0 is mapped to 7.
        val index = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1
        return if (index > 0) index else 7
    }

    /**
     * The month of the shown week's Monday (weekstartday is yyyy-MM-dd).
     */
    private fun getCurrentMonth(): Int = currWeek.weekstartday.split("-")[1].toInt()

    private fun renderCourses() {
        clearCourseViews()
        for (index in weekLayouts.indices) {
            // The cast holds once assignCoursesToDays has run, since it fills every slot with a
            // list.
            drawCourses(weekLayouts[index], weekdayCourses[index] as MutableList<CourseListModel>)
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.current_week) {
            showWeekPicker()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_table)
        // Panels must be registered before loadWeeks, because buildWeekHeader sizes the header
        // from weekLayouts and renderCourses draws into it.
        addWeekPanels(
            findViewById(R.id.weekPanel_1),
            findViewById(R.id.weekPanel_2),
            findViewById(R.id.weekPanel_3),
            findViewById(R.id.weekPanel_4),
            findViewById(R.id.weekPanel_5),
            findViewById(R.id.weekPanel_6),
            findViewById(R.id.weekPanel_7)
        )
        findViewById<TextView>(R.id.current_week).setOnClickListener(this)
        setTitleText("课程表")
        buildSectionColumn()
        // Started last so the panels and section column exist before any response arrives.
        loadWeeks()
    }
}
