/*
 * Lets the user pick teachers from the locally stored teacher list and passes the picks to
 * ImQunFaActivity. loadTeachers fills teacherList from DbUtils, then builds the adapter and the
 * letter index over that list. Selection changes arrive as RxBus events that adjust selectedCount.
 * The select-all box and the returned result set the check flags directly. onCreate subscribes and
 * loads before it wires the buttons, and onDestroy disposes the bus subscription.
 */
package com.example.beixin.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import com.example.beixin.BaseActivity
import com.example.beixin.adapter.ChooseTeacherAdapter
import com.example.belvavio.bus.RxBus
import com.example.belvavio.data.TeacherListHolder
import com.example.belvavio.data.UserSession
import com.example.beixin.db.helper.DbUtils
import com.example.beixin.model.ChooseTeaModel
import com.example.belvavio.widget.SideBar
import com.example.zhangyi.bxzx_tob_android.R
import com.bravirio.android.kotlin.extract.impl.IntentImpl
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_im_qunfa_teacher.*

class ImQunFaTeacherListActivity : BaseActivity(), View.OnClickListener {

    private lateinit var adapter: ChooseTeacherAdapter
    // Holds the teacher rows from the database except the user; the adapter shows this same list,
    // so set_check on these entries shows in the list after notifyDataSetChanged.
    private val teacherList: MutableList<ChooseTeaModel> = ArrayList()
    // The count is kept from bus events and bulk actions rather than by scanning teacherList, so
    // every bulk change to the check flags must also reset it.
    private var selectedCount = 0
    private var subscription: Disposable? = null

    // Rebuilds teacherList from the database rows, each starting unchecked, and then builds a
    // fresh adapter over it.
    private fun loadTeachers() {
        teacherList.clear()

        if (DbUtils.getInstance().dbTeacherList.size != 0) {
            DbUtils.getInstance().dbTeacherList
                    .mapTo(teacherList) {
                        ChooseTeaModel(
                                it.teacher_id, it.teacher_name, it.teacher_photo, it.teacher_phone, it.teacher_sex, it.class_id,
                                it.class_name, it.course_code, it.course_name, it.fristPinyin, it.pinyin, false
                        )
                    }
        }
        setupListAdapter()
    }

    private fun setupListAdapter() {
        // the logged-in teacher is left out of the list
        adapter = ChooseTeacherAdapter(this, teacherList.apply {
                removeAll {
                    // The user's row carries their tch_id, or their chat id where the list has
                    // that instead. It throws if no user info is stored.
                    it.teacher_id == UserSession.getUserInfo(this@ImQunFaTeacherListActivity)!!.tch_id || it.teacher_id == UserSession.getImid(this@ImQunFaTeacherListActivity)
                }
        })

        sortListView.adapter = adapter
        setupSideBar()
    }

    private fun setupSideBar() {
        sideBar.setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetter(s: String?) {
                // The first character code of the touched letter is the section key. A result of
                // -1 means no row starts with that letter, so the list stays where it is. A null
                // or empty letter throws.
                val position = adapter.getPositionForSection(s!![0].toInt())
                if (position != -1) {
                    sortListView.setSelection(position)
                }
            }
        })

        sortListView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                //首字母
                val section = adapter.getSectionForPosition(firstVisibleItem)
                // section is the character code of the first visible row's letter; -1 hides the
                // floating header.
                if (section == -1) {
                    xuanfuLayout.visibility = View.GONE
                } else {
                    //下一个section开始
                    val nextSecPosition = adapter.getPositionForSection(section + 1)
                    // The header is reset to its resting margin and relabelled only when the top
                    // row changes, so scrolling within one row does not rewrite it.
                    if (firstVisibleItem != lastScrollPosition) {
                        val params = xuanfuLayout.layoutParams as ViewGroup.MarginLayoutParams
                        params.topMargin = 0
                        xuanfuLayout.layoutParams = params

                        top_char.text = section.toChar().toString()
                    }
                    // The next section starts at the second visible row, so the floating header is
                    // about to meet the next section's heading.
                    if (nextSecPosition == firstVisibleItem + 1) {
                        val childView = view.getChildAt(0)
                        if (childView != null) {
                            val titleHeight = xuanfuLayout.height
                            val bottom = childView.bottom
                            val params = xuanfuLayout.layoutParams as ViewGroup.MarginLayoutParams

                            // Example: with a 40 px header and the first row's bottom at 25 px,
                            // topMargin becomes -15 and the header slides up as the next heading
                            // pushes it.
                            if (bottom < titleHeight) {
                                //向上滚动时被顶上去
                                val pushedDistance = bottom - titleHeight
                                params.topMargin = pushedDistance
                                xuanfuLayout.layoutParams = params
                            } else if (params.topMargin != 0) {
                                // Once the row bottom clears the header height again, the margin
                                // is restored.
                                params.topMargin = 0
                                xuanfuLayout.layoutParams = params
                            }
                        }
                    }
                    // This is recorded only when a section exists, so after a -1 pass the next
                    // visible section relabels the header.
                    lastScrollPosition = firstVisibleItem
                }
            }
        })
    }

    // Starts at -1 so that the first onScroll with a section always sets the header text.
    private var lastScrollPosition = -1

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.choose_cancel -> {
                finish()
            }

            R.id.choose_finish -> {
                // A count over 100 shows a warning, and a count of 0 or below does nothing.
                if (selectedCount > 100) {
                    AlertDialog.Builder(this).setMessage("人数超过100，请重新选择").setPositiveButton("确定", null).show()
                } else if (selectedCount in 1..100) {
                    TeacherListHolder.teachers.clear()
                    // The whole list goes into the holder, checked and unchecked rows alike, with
                    // the count passed alongside; 10101 is the request code that onActivityResult
                    // matches.
                    TeacherListHolder.teachers.addAll(teacherList)
                    IntentImpl.startActivityForResult(this, ImQunFaActivity::class.java, 10101,
                            arrayOf("count" to selectedCount, "fromType" to 10101))
                }
            }

            R.id.tvCheckBox -> {
                for (entity in teacherList) {
                    // Every row is checked or unchecked to match the box, and the count then
                    // becomes the list size or zero.
                    entity.set_check(tvCheckBox.isChecked)
                }
                adapter.notifyDataSetChanged()
                if (tvCheckBox.isChecked) {
                    selectedCount = teacherList.size
                    tvCount.text = "已选${selectedCount}人"
                } else {
                    selectedCount = 0
                    tvCount.text = "已选${selectedCount}人"

                }
            }
        }
    }

    // The bus subscription is made before the list loads, and the click listeners are set only
    // after the adapter exists.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_im_qunfa_teacher)

        //接收账号点击的回调
        subscribeSelectionEvents()

        //教职工
        loadTeachers()

        choose_cancel.setOnClickListener(this)
        choose_finish.setOnClickListener(this)
        tvCheckBox.setOnClickListener(this)

    }

    // Bus events with code 112233 carry a clickType flag. True adds one to the count. False
    // subtracts one and unchecks the select-all box, since no longer every row is selected.
    private fun subscribeSelectionEvents() {
        subscription = RxBus.ofType(RxBus.MsgEvent::class.java)
                .subscribe { (code, bundle) ->
                    if (code == 112233) {
                        if (bundle!!.getBoolean("clickType")) {
                            selectedCount++
                        } else {
                            selectedCount--
                            tvCheckBox.isChecked = false
                        }
                        tvCount.text = "已选${selectedCount}人"
                    }
                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (resultCode == Activity.RESULT_OK && requestCode == 10101) {
            // Clears every flag, then checks each row whose teacher_id appears in the returned
            // sendlist.
            for (entity in teacherList) {
                entity.set_check(false)
            }
            val choose = data!!.getSerializableExtra("sendlist") as MutableList<ChooseTeaModel>
            for (i in choose.indices) {
                teacherList.filter { choose[i].teacher_id == it.teacher_id }
                        .forEach { it.set_check(true) }

            }
            // The count is the size of the returned list even if some ids matched no row; for
            // example, three returned entries show 3.
            selectedCount = choose.size
            tvCount.text = "已选${selectedCount}人"

            adapter.notifyDataSetChanged()

        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Disposing stops bus events from touching this activity's views after it is destroyed.
        subscription?.dispose()
        super.onDestroy()
    }

}
