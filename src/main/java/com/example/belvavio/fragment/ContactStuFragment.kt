/*
 * Shows contact students as an expandable two-level list. Each outer row is one student record,
 * and its classid entries supply a header name, a count and an inner list of students. The data
 * lives in lists on the companion, which every instance shares. onActivityCreated calls
 * loadStudents, which copies MainActivity.getContactStudents() into students, pads checkedStates
 * and calls refreshRecycler to build or refresh the adapters. Tapping an outer row flips its
 * checkedStates entry and rebinds to show or hide the inner list, and tapping an inner row opens
 * ContactTalkActivity with that student's fields as extras.
 */
package com.example.belvavio.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.beixin.BaseFragment
import com.example.beixin.activity.ContactTalkActivity
import com.example.beixin.activity.MainActivity
import com.example.beixin.adapter.BaseAdapter
import com.example.beixin.adapter.BaseViewHolder
import com.example.belvavio.data.CommonUtils
import com.example.belvavio.model.ContactStuInModel
import com.example.belvavio.model.ContactStuModel
import com.example.beixin.widget.IconTextView
import com.example.zhangyi.bxzx_tob_android.R
import com.jiang.android.multirecyclerview.MultiRecyclerView
import com.bravirio.android.kotlin.extract.impl.IntentImpl
import kotlinx.android.synthetic.main.fragment_contact_stu.*

class ContactStuFragment: BaseFragment() {
    // The instance and the lists here outlive any one fragment, so every ContactStuFragment reads
    // and writes the same data.
    companion object {
        @SuppressLint("StaticFieldLeak")
        var instance: ContactStuFragment? = null
        val names = mutableListOf<String>()
        val checkedStates = mutableListOf<Boolean>()
        val students = mutableListOf<ContactStuModel>()

        /**
         * Creates the fragment on the first call and returns that same object on every later call.
         */
        fun requireInstance(): ContactStuFragment {
            if (instance == null) {
                instance = ContactStuFragment()
            }
            return instance as ContactStuFragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // 加载学生
        loadStudents()
    }

    override fun getLayoutId() = R.layout.fragment_contact_stu

    /**
     *  [Function] 加载学生
     */
    private fun loadStudents() {
        // 更新学生列表
        students.clear()
        // The list is cleared first, so repeated loads replace its contents rather than append to
        // them.
        students.addAll(MainActivity.getContactStudents())

        // 更新状态列表
        if (names.size != 0) {
            // One false is appended per name without clearing first; the click and bind code index
            // checkedStates by outer row, so it must hold at least students.size entries. When
            // names is empty, no refresh happens at all.
            for (index in names.indices) {
                checkedStates.add(false)
            }
            refreshRecycler()
        }
    }

    /**
     *  [Function] 刷新RecyclerView
     */
    private fun refreshRecycler() {
        // 刷新RecyclerView
        val adapter = contact_stu_recycler?.adapter
        // The adapter is built only when the recycler exists but has none, and the safe call on
        // config does nothing while the view is null. Later refreshes only notify the existing
        // adapter.
        if (contact_stu_recycler == null
            || adapter == null) {
            contact_stu_recycler?.config(
                LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false), object : BaseAdapter() {
                    override fun getItemCount() = students.size

                    override fun getViewType(viewType: Int) = R.layout.item_contact_stu

                    // Example: if checkedStates[2] is false, tapping row 2 sets it to true, and
                    // the full rebind shows that row's inner list with the up icon.
                    override fun onItemClick(view: View, position: Int) {
                        // 显示/折叠当前项
                        checkedStates[position] = !checkedStates[position]
                        notifyDataSetChanged()
                    }

                    override fun isItemClickable() = true

                    // The four casts assume every outer row is inflated from item_contact_stu and
                    // holds these views.
                    override fun bindViewHolder(holder: BaseViewHolder?, position: Int) {
                        val subRecycler = holder?.getView(R.id.in_recycler) as MultiRecyclerView
                        val name = holder?.getView(R.id.stu_num) as TextView
                        val count = holder?.getView(R.id.stu_count) as TextView
                        val indicator = holder?.getView(R.id.indicate) as IconTextView
                        //设置当前项的显示状态
                        if (checkedStates[position])
                        {
                            subRecycler.visibility = View.VISIBLE
                            indicator.text = resources.getString(R.string.icon_indicator_up)
                        } else {
                            subRecycler.visibility = View.GONE
                            indicator.text = resources.getString(R.string.icon_indicator_down)
                        }

                        // 设置列表数据
                        if (!students[position].classid.isNullOrEmpty()) {
                            // 设置班级名称
                            name.text = students[position].classid!![0].class_name

                            // 设置学生人数
                            count.text = students[position].classid!!.size.toString()

                            // Each sub-list gets its adapter once; later binds of the same view
                            // only notify it. Its tag holds the row now bound, which the adapter reads.
                            subRecycler.tag = position
                            // This whole block runs only for a non-empty classid, so for a null or
                            // empty one the name, count and sub-list keep whatever the recycled
                            // view last showed. With three entries, for example, the row shows the
                            // first entry's class_name and a count of "3".
                            val subAdapter = subRecycler.adapter
                            if (subAdapter == null) {
                                subRecycler.config(
                                    LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false),
                                    object : BaseAdapter() {
                                        // Reading the tag on each call ties the count to whichever
                                        // outer row the view was last bound to, not the row it was
                                        // created for.
                                        override fun getItemCount() = students[subRecycler.tag as Int].classid!!.size

                                        override fun getViewType(viewType: Int) = R.layout.item_contact_stu_in

                                        // The extras come from the tapped inner entry under the
                                        // keys shown, with course_name empty, and each !! requires
                                        // that field to be set.
                                        override fun onItemClick(view: View, innerPosition: Int) =
                                            IntentImpl.startAcivity(activity, ContactTalkActivity::class.java,
                                                "title" to students[subRecycler.tag as Int].classid!![innerPosition].student_name!!,
                                                "teacher_id" to students[subRecycler.tag as Int].classid!![innerPosition].student_id!!,
                                                "teacher_name" to students[subRecycler.tag as Int].classid!![innerPosition].student_name!!,
                                                "teacher_sex" to students[subRecycler.tag as Int].classid!![innerPosition].student_sex!!,
                                                "teacher_photo" to students[subRecycler.tag as Int].classid!![innerPosition].student_photo!!,
                                                "course_name" to "")

                                        override fun isItemClickable() = true

                                        override fun bindViewHolder(
                                            itemHolder: BaseViewHolder?,
                                            innerPosition: Int
                                        ) {
                                            val iv_avatar = itemHolder?.getView(R.id.avater) as ImageView
                                            val tv_name = itemHolder?.getView(R.id.name) as TextView
                                            // Avatar loading is handed to CommonUtils.loadAvatar,
                                            // using the name, sex and photo of the same inner
                                            // entry.
                                            CommonUtils.loadAvatar(
                                                activity,
                                                students[subRecycler.tag as Int].classid!![innerPosition].student_name,
                                                students[subRecycler.tag as Int].classid!![innerPosition].student_sex,
                                                iv_avatar,
                                                students[subRecycler.tag as Int].classid!![innerPosition].student_photo,
                                                20
                                            )
                                            tv_name.text = students[subRecycler.tag as Int].classid!![innerPosition].student_name
                                        }
                                    }
                                )
                            } else {
                                // The existing inner adapter reads the tag just updated, so a
                                // notify is enough to show the new row's students.
                                subAdapter.notifyDataSetChanged()
                            }

                            // 设置子列表
                            subRecycler.viewState = MultiRecyclerView.ViewState.CONTENT
                            subRecycler.setLoadMoreEnabled(false)
                        }
                    }
                }
            )
        } else {
            adapter.notifyDataSetChanged()
        }
        // These two settings are applied on every refresh, whichever branch ran above.
        contact_stu_recycler.viewState = MultiRecyclerView.ViewState.CONTENT
        contact_stu_recycler.setLoadMoreEnabled(false)
    }

    // This only delegates to the superclass, so instance and the companion lists keep their
    // contents after the view is gone.
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
