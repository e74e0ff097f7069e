/*
 * Shows the details of one course. It reads the course identifiers from the launching intent's
 * extras, requests the course detail over HTTP, and shows the result as a list of titled rows. On
 * success, five values are appended to items, one of them a schedule text built from the
 * response's sections, and updateList then shows them. The adapter reads items by position and
 * pairs each row with a title picked by the same index. The before and after callbacks show and
 * dismiss a waiting indicator around the request.
 */
package com.example.belvavio.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import com.example.beixin.BaseToolBarActivity
import com.example.beixin.adapter.BaseAdapter
import com.example.beixin.adapter.BaseViewHolder
import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.CourseDetail
import com.example.belvavio.model.NormalCallBack
import com.example.zhangyi.bxzx_tob_android.R
import com.jiang.android.multirecyclerview.MultiRecyclerView
import com.bravirio.okhttptask.OkHttpTask
import okhttp3.Call

class CourseDetailActivity : BaseToolBarActivity() {

    /**
     * These lateinit fields are filled from the intent extras in onCreate, and they must be set
     * before loadCourseDetail runs because it sends them as request parameters.
     */
    private lateinit var courseName: String
    private lateinit var courseId: String
    private lateinit var courseCode: String
    private lateinit var teacherId: String

    /**
     * Row contents in display order, so the entry at index n is shown under the title getTitle(n).
     */
    private val items = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_detail)
        courseName = intent.extras.getString("course_name")
        courseId = intent.extras.getString("course_id")
        courseCode = intent.extras.getString("course_code")
        teacherId = intent.extras.getString("teacher_id")

        setTitleText(courseName)
        // This runs after the four fields are assigned, since the request reads them.
        loadCourseDetail()

    }

    private fun loadCourseDetail() {
        OkHttpTask.get()
                .url("http://onlineapi.school.example/tchTask/sign/getcoursedetail")
                .param("course_id", courseId)
                .param("course_code", courseCode)
                .param("teacher_id", teacherId)
                .build()
                .queue(object : NormalCallBack<BaseModel<CourseDetail>>() {

                    override fun success(t: BaseModel<CourseDetail>, requestCode: Int?) {
                        if (t.data != null) {
                            // section times grouped by week, one line per section
                            val map = mutableMapOf<String, String>()
                            // The text is grouped by weeks. For example, entries (weeks "1-8",
                            // "Mon", "1-2") and (weeks "1-8", "Wed", "3-4") give map["1-8"] =
                            // "\nMon, 1-2\nWed, 3-4".
                            for (model in t.data!!.section_info) {
                                map[model.weeks] = (if (!map[model.weeks].isNullOrEmpty()) map[model.weeks] else "") + "\n" + model.weekday + ", " + model.section_time
                            }
                            var description = ""
                            if (map.isNotEmpty()) {
                                // mutableMapOf keeps insertion order, so week groups appear in the
                                // order they first occur in section_info.
                                for (entry in map) {
                                    description += entry.key + entry.value + "\n"
                                }
                            }
                            // The order of these adds must match the positions in getTitle, or the
                            // rows get the wrong labels.
                            items.add(t.data!!.course_name)
                            items.add(t.data!!.teacher_name)
                            items.add(t.data!!.class_id)
                            items.add(t.data!!.stu_number)
                            // trim drops the trailing newline that the loop adds after the last
                            // group; an empty section list gives an empty row.
                            items.add(description.trim())
                            updateList()
                        }
                    }

                    override fun error(call: Call?, message: String?, requestCode: Int?) {
                        // A null message shows no toast.
                        message?.let { showToast(it) }
                    }

                    // An empty response leaves the list unchanged.
                    override fun empty(requestCode: Int?) {
                    }

                    override fun before(requestCode: Int?) {
                        showWaiting()
                    }

                    override fun after(requestCode: Int?) {
                        dismissProgress()
                    }
                })
    }

    private fun updateList() {
        // Load-more is turned off because the whole detail arrives in a single response.
        findViewById<MultiRecyclerView>(R.id.rlv_course_detail).setLoadMoreEnabled(false)
        val adapter = findViewById<MultiRecyclerView>(R.id.rlv_course_detail)?.adapter
        // If the list was configured before, only a refresh is needed, since the adapter already
        // reads items.
        if (adapter != null) {
            adapter.notifyDataSetChanged()
        } else {
            // On the first call, the list is set up with a vertical layout and an adapter backed
            // by items.
            findViewById<MultiRecyclerView>(R.id.rlv_course_detail)?.config(
                    LinearLayoutManager(this, OrientationHelper.VERTICAL, false),
                    object : BaseAdapter() {

                        override fun getViewType(position: Int): Int {
                            return R.layout.item_course_detail
                        }

                        override fun bindViewHolder(holder: BaseViewHolder?, position: Int) {
                            holder?.setText(R.id.item_course_detail_title, getTitle(position))
                                    ?.setText(R.id.item_course_detail_content, items[position])
                        }

                        override fun getItemCount(): Int {
                            return items.size
                        }

                        override fun isItemClickable(): Boolean {
                            return false
                        }

                        // Any position without its own case falls back to the first label.
                        fun getTitle(position: Int): String =
                                when (position) {
                                    0 -> "课程"
                                    1 -> "教师"
                                    2 -> "班级"
                                    3 -> "人数"
                                    4 -> "时间"
                                    5 -> "属性"
                                    else -> "课程"
                                }
                    })
        }
        // The list is switched to its content state only after the rows are ready.
        findViewById<MultiRecyclerView>(R.id.rlv_course_detail).setViewState(MultiRecyclerView.ViewState.CONTENT)
    }
}
