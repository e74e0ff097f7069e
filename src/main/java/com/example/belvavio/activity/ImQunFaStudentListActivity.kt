/*
 * Lets the user pick students, grouped by class, and sends the picked set to ImQunFaActivity.
 * onCreate copies ContactStuFragment.students into chooseModels and builds a two-level list: one
 * outer row per class, which expands into an inner list of that class's students. Every checkbox
 * handler changes chooseModels in place and then asks the outer adapter to rebind, so chooseModels
 * is the one state that both adapters read. Finishing starts ImQunFaActivity with request code
 * 10102, and the list it returns replaces the current checks in onActivityResult.
 */
package com.example.belvavio.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.example.belvavio.data.CommonUtils
import com.example.belvavio.fragment.ContactStuFragment
import com.example.beixin.activity.ImQunFaActivity
import com.example.belvavio.model.ChooseStuInModel
import com.example.belvavio.model.ChooseStuModel
import com.example.belvavio.model.ContactStuModel
import com.example.beixin.widget.IconTextView
import com.example.zhangyi.bxzx_tob_android.R
import com.jiang.android.multirecyclerview.MultiRecyclerView
import com.jiang.android.multirecyclerview.adapter.BaseAdapter
import com.jiang.android.multirecyclerview.adapter.BaseViewHolder
import com.bravirio.android.kotlin.extract.impl.IntentImpl

class ImQunFaStudentListActivity : Activity(), View.OnClickListener {

    /**
     * Holds the last class model that loadContacts built; the full set is kept in chooseModels.
     */
    lateinit var currentModel: ChooseStuModel
    /**
     * Holds the last student model that loadContacts built; each one is also added to its class
     * list.
     */
    private lateinit var currentInModel: ChooseStuInModel
    /**
     * Reset to 0 and recounted on every getCheckedCount call; clicks never update it.
     */
    private var checkedCount = 0
    private var contactStuModels: MutableList<ContactStuModel> = ArrayList()
    /**
     * One entry per class, in the same order as ContactStuFragment.students. Its is_click,
     * is_expand and num fields, and the is_check flag of each student, are what both adapters and
     * every handler read and write.
     */
    val chooseModels: MutableList<ChooseStuModel> = ArrayList()

    private fun setListeners() {
        findViewById<TextView>(R.id.choose_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.choose_finish).setOnClickListener(this)
    }

    /**
     * Appends one ChooseStuModel to chooseModels for each contact class, keeping the class order.
     */
    private fun loadContacts() {
        contactStuModels.clear()
        contactStuModels = ContactStuFragment.students // 通讯录取出来的所有学生
        for (i in contactStuModels.indices) {
            val chooseStuInModels = ArrayList<ChooseStuInModel>()
            // A null classid counts as a class without students.
            for (j in contactStuModels[i].classid.orEmpty().indices) {
                // The fields are copied into a new ChooseStuInModel, so check state lives in
                // chooseModels and not in the contact data. classid is non-null here because the
                // loop only runs over a non-empty range.
                val student_name = contactStuModels[i].classid!![j].student_name
                val student_class = contactStuModels[i].classid!![j].student_class
                val student_photo = contactStuModels[i].classid!![j].student_photo
                val student_phone = contactStuModels[i].classid!![j].student_phone
                val student_id = contactStuModels[i].classid!![j].student_id
                val student_sex = contactStuModels[i].classid!![j].student_sex
                val class_name = contactStuModels[i].classid!![j].class_name

                currentInModel = ChooseStuInModel(student_name, student_class, student_photo, student_phone, student_id, student_sex, class_name, false)
                chooseStuInModels.add(currentInModel)
            }

            // A class starts with both flags false and a selected count of 0.
            currentModel = ChooseStuModel(false, false, 0, chooseStuInModels)
            chooseModels.add(currentModel)
        }
    }

    /**
     * Flattens every class list and keeps the students with is_check set. For example, classes of
     * 3 and 2 students with 1 and 2 checked give 3. Every classid must be non-null, which
     * loadContacts ensures.
     */
    private fun getCheckedCount(): Int {
        checkedCount = 0
        val list = ArrayList<ChooseStuInModel>()
        var listTemp = ArrayList<ChooseStuInModel>()

        for (chooseStuModel in chooseModels) {
            list.addAll(chooseStuModel.classid!!)
        }

        for (chooseStuInModel in list) {
            if (chooseStuInModel.is_check)
                listTemp.add(chooseStuInModel)
        }

        for (temp in listTemp) {
            checkedCount++
        }
        return checkedCount
    }

    /**
     * The outer adapter is created only once. Later calls just rebind it, because it reads
     * chooseModels live.
     */
    private fun refreshRecycler() {
        if (findViewById<MultiRecyclerView>(R.id.choose_recycle)?.adapter != null) {
            findViewById<MultiRecyclerView>(R.id.choose_recycle).adapter.notifyDataSetChanged()
        } else {
            findViewById<MultiRecyclerView>(R.id.choose_recycle)?.config(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false), object : BaseAdapter() {
                override fun getLayoutID(viewType: Int): Int {
                    return R.layout.item_choose_qunfa_stu
                }

                override fun clickable(): Boolean {
                    return true
                }

                // One outer row per class.
                override fun getItemCount(): Int {
                    return chooseModels.size
                }

                override fun onBindView(holder: BaseViewHolder?, position: Int) {
                    val stu_name = holder?.getView(R.id.choose_class_name) as TextView
                    val stu_num = holder.getView(R.id.choose_num) as TextView
                    val stu_expand = holder.getView(R.id.choose_icon) as IconTextView
                    val innerRecycler = holder.getView(R.id.choose_in_recycler) as MultiRecyclerView
                    val checkbox_stu = holder.getView(R.id.checkbox) as CheckBox

                    // The class name is taken from the first student; a class with no students
                    // shows none.
                    stu_name.text = chooseModels[position].classid!!.firstOrNull()?.class_name

                    // Expansion is stored in the model, not in the view, so a recycled row shows
                    // the state of the class it is now bound to.
                    if (chooseModels[position].is_expand) {
                        innerRecycler.visibility = View.VISIBLE
                        stu_expand.setText(resources.getString(R.string.icon_indicator_up))
                    } else {
                        innerRecycler.visibility = View.GONE
                        stu_expand.setText(resources.getString(R.string.icon_indicator_down))
                    }
                    // Shows the class's num, its count of selected students, between two fixed
                    // pieces of text.
                    stu_num.setText("\u5DF2\u9009" + chooseModels[position].num + "\u4EBA")
                    checkbox_stu.isChecked = chooseModels[position].is_click

                    // The class checkbox flips is_click, copies it onto every student and sets num
                    // to the class size or to 0. For example, a class of 5 with 2 checked goes to
                    // 5 checked and num 5; clicking again goes to 0.
                    checkbox_stu.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            chooseModels[position].is_click = !chooseModels[position].is_click

                            for (chooseStuInModel in chooseModels[position].classid!!) {
                                chooseStuInModel.is_check = chooseModels[position].is_click
                            }

                            if (chooseModels[position].is_click) {
                                chooseModels[position].num = chooseModels[position].classid!!.size
                            } else {
                                chooseModels[position].num = 0
                            }
                            notifyDataSetChanged()
                        }
                    })

                    // Recycled rows keep their inner adapter, which reads the row now bound from
                    // the inner list's tag.
                    innerRecycler.tag = position
                    // A recycled row already has an inner adapter, which only needs to rebind for
                    // the new tag.
                    if (innerRecycler.adapter != null) {
                        innerRecycler.adapter.notifyDataSetChanged()
                    } else {
                        innerRecycler.config(LinearLayoutManager(this@ImQunFaStudentListActivity, LinearLayoutManager.VERTICAL, false), object : BaseAdapter() {
                            override fun getLayoutID(viewType: Int): Int {
                                return R.layout.item_choose_qunfa_in_stu
                            }

                            override fun clickable(): Boolean {
                                return true
                            }

                            override fun getItemCount(): Int {
                                // Looks up the size of the class whose index is in the tag when it
                                // is called, not when the adapter was created.
                                return chooseModels[innerRecycler.tag as Int].classid!!.size
                            }

                            override fun onBindView(holder: BaseViewHolder?, itempos: Int) {
                                // The index comes from the tag, not from the outer position
                                // captured when this adapter was first built.
                                val position = innerRecycler.tag as Int
                                val t_stu_icon = holder?.getView(R.id.choose_in_img) as ImageView
                                val t_stu_name = holder.getView(R.id.choose_in_name) as TextView
                                val z_stu_checkbox = holder.getView(R.id.checkbox) as CheckBox

                                CommonUtils.loadAvatar(this@ImQunFaStudentListActivity, chooseModels[position].classid!![itempos].student_name, chooseModels[position].classid!![itempos].student_sex, t_stu_icon, chooseModels[position].classid!![itempos].student_photo, 20)
                                t_stu_name.text = chooseModels[position].classid!![itempos].student_name
                                z_stu_checkbox.isChecked = chooseModels[position].classid!![itempos].is_check

                                // Toggles one student and moves num by one. Unchecking a student
                                // of an all-selected class also clears is_click. Checking the last
                                // unchecked student leaves is_click false.
                                z_stu_checkbox.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        chooseModels[position].classid!![itempos].is_check = !chooseModels[position].classid!![itempos].is_check

                                        if (chooseModels[position].is_click && !chooseModels[position].classid!![itempos].is_check) {
                                            chooseModels[position].is_click = !chooseModels[position].is_click
                                        }

                                        if (chooseModels[position].classid!![itempos].is_check) {
                                            chooseModels[position].num++
                                        } else {
                                            chooseModels[position].num--
                                        }
                                        // Rebinds the outer list, which refreshes the class count
                                        // and checkbox and, through each row's
                                        // notifyDataSetChanged, the inner lists as well.
                                        findViewById<MultiRecyclerView>(R.id.choose_recycle)?.adapter?.notifyDataSetChanged()
                                    }
                                })
                            }
                        })
                    }
                    innerRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT)
                    innerRecycler.setLoadMoreEnabled(false)
                }

                // Tapping a class row changes only is_expand; onBindView then shows or hides the
                // inner list.
                override fun onItemClick(view: View?, position: Int) {
                    chooseModels[position].is_expand = !chooseModels[position].is_expand
                    notifyDataSetChanged()
                }

            })
        }
        findViewById<MultiRecyclerView>(R.id.choose_recycle).setViewState(MultiRecyclerView.ViewState.CONTENT)
        findViewById<MultiRecyclerView>(R.id.choose_recycle).setLoadMoreEnabled(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 10102 is the request code that onClick uses to start ImQunFaActivity.
        if (resultCode == RESULT_OK && requestCode == 10102) {
            // Clears all selections first, so the returned list fully replaces them.
            for (i in 0 until chooseModels.size) {
                chooseModels[i].num = 0
                chooseModels[i].is_click = false
                for (j in 0 until chooseModels[i].classid!!.size) {
                    chooseModels[i].classid!![j].is_check = false
                }
            }
            // sendlist is matched to chooseModels by index, so it must list the classes in the
            // same order and be no longer than chooseModels.
            val sendlist = data!!.getSerializableExtra("sendlist") as MutableList<ChooseStuModel>
            for (i in sendlist.indices) {
                for (j in 0 until sendlist[i].classid!!.size) {
                    for (x in chooseModels[i].classid!!.indices) {
                        // The guard stops a later j from overwriting an earlier match with false.
                        // For example, with returned ids A and B, A is set on j = 0 and then
                        // skipped on j = 1, while B is set on j = 1.
                        if (!chooseModels[i].classid!![x].is_check) {
                            chooseModels[i].classid!![x].is_check = (chooseModels[i].classid!![x].student_id == sendlist[i].classid!![j].student_id)
                        }
                    }
                }
                // num is recounted from the is_check flags. is_click stays false even if the whole
                // class came back selected.
                for (j in chooseModels[i].classid!!.indices) {
                    if (chooseModels[i].classid!![j].is_check) {
                        chooseModels[i].num++
                    }
                }
            }
            findViewById<MultiRecyclerView>(R.id.choose_recycle)?.adapter?.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.choose_cancel -> finish()

            // getCheckedCount runs again for each branch and for the count extra. With 0 checked,
            // neither branch matches and the tap does nothing.
            R.id.choose_finish -> when {
                getCheckedCount() > 100 -> AlertDialog.Builder(this).setMessage("人数超过100，请重新选择").setPositiveButton("确定", null).show()
                getCheckedCount() in 1..100 -> {
                    // Passes the whole chooseModels list, unchecked students included, along with
                    // the count. The answer comes back in onActivityResult under the same request
                    // code.
                    IntentImpl.startActivityForResult(this, ImQunFaActivity::class.java, 10102, arrayOf(
                            "finishList" to chooseModels,
                            "count" to getCheckedCount(),
                            "fromType" to 10102
                    ))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before refreshRecycler and setListeners call findViewById.
        setContentView(R.layout.activity_im_qunfa_student)
        loadContacts()
        refreshRecycler()
        setListeners()
    }
}
