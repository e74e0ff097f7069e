/*
 * Shows a date bar followed by one row per presenter item, and opens other screens from those
 * rows. Every load goes through presenter.loadData(). A load can come from lazy load,
 * swipe-to-refresh, loadOnce at the list top, reload() or an OK result from QiandaoActivity.
 * onLoadFinished ends a load by stopping the spinner and refreshing the adapter. The adapter is
 * built once and afterwards only notified, and it reads items and the selected date from the
 * presenter on every bind, so the presenter holds the list state. The presenter is created in
 * onActivityCreated, so no load path may run before that.
 */
package com.example.belvavio.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.example.belvavio.activity.CourseDetailActivity
import com.example.beixin.activity.CourseTableActivity
import com.example.belvavio.activity.QiandaoActivity
import com.example.beixin.adapter.BaseAdapter
import com.example.beixin.adapter.BaseViewHolder
import com.example.belvavio.data.CommonUtils
import com.example.belvavio.model.QianDaoItemModel
import com.example.beixin.presenter.QianDaoPresenter
import com.example.beixin.widget.wheel.WheelPickerPopup
import com.example.zhangyi.bxzx_tob_android.R
import com.jiang.android.multirecyclerview.MultiRecyclerView
import com.bravirio.android.kotlin.extract._toast
import com.bravirio.android.kotlin.extract.impl.IntentImpl

class MainQianDaoFragment : BaseIndexFragment() {
    private lateinit var presenter: QianDaoPresenter
    private val statusNone = "0"
    /**
     * Compared with item.sign_status as a string, and only a row whose status equals this value
     * shows the sign button.
     */
    private val statusSigned = "1"
    private val statusClosed = "2"
    /**
     * Request code passed when starting QiandaoActivity for a result.
     */
    private val requestCode = 0x67


    @SuppressLint("WrongConstant")
    private fun bindItem(holder: BaseViewHolder?, item: QianDaoItemModel) {
        val ivCourseIcon = holder?.getView(R.id.qiandao_item_icon) as ImageView?
        val tvCourseSection = holder?.getView(R.id.qiandao_item_jieci) as TextView?
        val tvCourseName = holder?.getView(R.id.qiandao_item_title) as TextView?
        val tvCourseClass = holder?.getView(R.id.qiandao_item_banji) as TextView?
        val tvCourseTeacher =
            holder?.getView(R.id.qiandao_item_jiaoshi) as TextView?
        val tvCourseCount =
            holder?.getView(R.id.qiandao_item_yiqian) as TextView?
        val btnCourseSign =
            holder?.getView(R.id.qiandao_item_qiandao) as TextView?


        CommonUtils.loadCourseCover(activity, CommonUtils.toAbsoluteUrl(activity, item.course_pic), ivCourseIcon)

        tvCourseSection?.text = "${item.section_sta_end}节"
        tvCourseName?.text = item.course_name
        tvCourseClass?.text = item.class_id
        tvCourseTeacher?.visibility = View.GONE
        // With chuqin=12 and total=30 this renders 已签12人/共30人 with the 12 in green via the inline
        // font tag.
        tvCourseCount?.text = Html.fromHtml("已签<font color = \"#4CD964\">${item.chuqin}</font>人/共${item.total}人")
        // The button shows only when sign_status equals "1" exactly; "0", "2", null or any other
        // value hides it.
        btnCourseSign?.visibility = if (statusSigned == item.sign_status) View.VISIBLE else View.GONE
        btnCourseSign?.isClickable = true
        // The listener is set on every bind and replaces the one left by the item this recycled
        // view showed before, so a tap uses the current item.
        btnCourseSign?.setOnClickListener {
            startQiandao(item)
        }
    }

    private fun startQiandao(model : QianDaoItemModel) {
        // Sends the row's ids plus the presenter's selected date; an OK result from this screen
        // triggers a reload in onActivityResult.
        IntentImpl.startActivityForResult(this, QiandaoActivity::class.java, requestCode, arrayOf(
                "task_id" to model.task_id,
                "course_id" to model.course_id,
                "teacher_id" to model.teacher_id,
                "class_id" to model.class_id,
                "section_start_end" to model.section_sta_end,
                "select_date" to presenter.getSelectDate()
        ))
    }

    private fun showDatePicker() {
        val wheelPicker: WheelPickerPopup<String> =
                presenter.showDatePicker()
        // The popup is anchored to the refresh layout; view!! throws if this runs without a view.
        wheelPicker.toggle(view!!.findViewById(R.id.timeline_refresh))
    }

    override fun onLazyLoad() {
        // post defers the LOADING state and the load to a later pass of the UI message queue
        // instead of running them inside onLazyLoad.
        view!!.findViewById<SwipeRefreshLayout>(R.id.timeline_refresh).post(){
            view!!.findViewById<MultiRecyclerView>(R.id.timeline_rv).viewState = MultiRecyclerView.ViewState.LOADING
            presenter.loadData()
        }
    }

    fun onLoadFinished(msg: String?) {
        view!!.findViewById<SwipeRefreshLayout>(R.id.timeline_refresh).isRefreshing = false
        // The toast is skipped when msg is null, but the adapter is refreshed either way.
        if (msg != null) _toast(msg)
        refreshAdapter()
    }

    override fun getLayoutId(): Int = R.layout.fragment_main_timeline

    override fun loadOnce() {
        // CONTENT is only set at the end of refreshAdapter, after config has installed the
        // LinearLayoutManager, so the cast below has a manager to cast; in any other state this
        // method does nothing.
        if (view?.findViewById<MultiRecyclerView>(R.id.timeline_rv)?.viewState == MultiRecyclerView.ViewState.CONTENT) {
            // 现在还在 content 状态,让 state view 滚到顶部
            val llm = view?.findViewById<MultiRecyclerView>(R.id.timeline_rv)?.layoutManager as LinearLayoutManager
            // Position 0 is the date bar, so 0 means the list is at its top; the isRefreshing
            // check keeps a repeated call from starting a second loadData while one is shown as
            // running.
            if (llm.findFirstVisibleItemPosition() == 0) {
                // 已经在顶部了,做代码触发刷一次
                if (!view!!.findViewById<SwipeRefreshLayout>(R.id.timeline_refresh).isRefreshing) {
                    // The spinner set here is turned off again by onLoadFinished.
                    view!!.findViewById<SwipeRefreshLayout>(R.id.timeline_refresh).isRefreshing = true
                    presenter.loadData()
                }
            } else {
                // 不在顶部,让列表滚动回到顶部
                view?.findViewById<MultiRecyclerView>(R.id.timeline_rv)?.smoothScrollToPosition(0)
            }
        }
    }

    /**
     * The first call configures the list with a vertical LinearLayoutManager and an adapter; once
     * that adapter is installed, later calls only notify it, since it reads presenter data on each
     * bind.
     */
    fun refreshAdapter() {
        val adapter = view?.findViewById<MultiRecyclerView>(R.id.timeline_rv)?.adapter
        if (adapter != null) {
            adapter.notifyDataSetChanged()
        } else {
            view?.findViewById<MultiRecyclerView>(R.id.timeline_rv)?.config(LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false),
                    object : BaseAdapter() {
                        override fun getViewType(position: Int): Int {
                            // Row 0 is the date bar and every other row is a course, so data index
                            // = position - 1; with 3 items the list has 4 rows and position 3
                            // shows item 2.
                            return if (position == 0) R.layout.item_fragment_qiandao_top else R.layout.item_fragment_qiandao
                        }

                        override fun onItemClick(view: View?, position: Int) {
                            // The date bar opens CourseTableActivity; a course row opens
                            // CourseDetailActivity with the item at position - 1.
                            if (position == 0) {
                                // top item click
                                IntentImpl.startAcivity(activity, CourseTableActivity::class.java, arrayOf())
                            } else {
                                IntentImpl.startAcivity(activity, CourseDetailActivity::class.java, arrayOf(
                                        "teacher_id" to presenter.getItems().get(position - 1).teacher_id,
                                        "course_code" to presenter.getItems().get(position - 1).course_code,
                                        "course_id" to presenter.getItems().get(position - 1).course_id,
                                        "course_name" to presenter.getItems().get(position - 1).course_name
                                ))
                            }
                        }

                        override fun bindViewHolder(holder: BaseViewHolder?, position: Int) {
                            if (position == 0) {
                                (holder?.getView(R.id.fragment_qiandao_date) as TextView)
                                        .run {
                                            // The date is re-read from the presenter on each bind,
                                            // so a notify after a new date pick shows it.
                                            text = presenter.getSelectDate()
                                            isClickable = true
                                            setOnClickListener {
                                                showDatePicker()
                                            }
                                        }
                            } else {
                                bindItem(holder, presenter.getItems()[position - 1])
                            }
                        }

                        override fun getItemCount(): Int {
                            // With no items the count is still 1, so the date bar stays visible
                            // and a date can still be picked.
                            return presenter.getItems().size + 1 // 顶部日期栏
                        }

                        override fun isItemClickable(): Boolean {
                            return true
                        }
                    })
        }
        // Setting CONTENT here is what lets loadOnce act on later calls; the check avoids
        // reassigning an unchanged state.
        if (view!!.findViewById<MultiRecyclerView>(R.id.timeline_rv).viewState != MultiRecyclerView.ViewState.CONTENT) {
            view!!.findViewById<MultiRecyclerView>(R.id.timeline_rv).viewState = MultiRecyclerView.ViewState.CONTENT
        }
    }

    fun reload(){
        // Starts a load without setting the spinner or the LOADING state.
        presenter.loadData()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Created here, before the refresh listener is registered, because every load path
        // dereferences this lateinit field and would throw if it ran earlier.
        presenter = QianDaoPresenter(this)
        presenter.buildDateLabels()

        // Load-more is off, so only the paths in this fragment start loads.
        view!!.findViewById<MultiRecyclerView>(R.id.timeline_rv).setLoadMoreEnabled(false)
        view!!.findViewById<SwipeRefreshLayout>(R.id.timeline_refresh).setColorSchemeColors(resources.getColor(R.color._007AFF))
        view!!.findViewById<SwipeRefreshLayout>(R.id.timeline_refresh).setOnRefreshListener {
            presenter.loadData()
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result reloads, whatever its request code; other result codes leave the list as
        // it is.
        if (resultCode == Activity.RESULT_OK) presenter.loadData()
    }

    override fun onStop() {
        // release is called on each stop, but the presenter object is kept and used again after a
        // restart.
        presenter.release()
        super.onStop()
    }

    override fun onDestroy() {
        Log.i("mainfragment", "on destory")
        super.onDestroy()
    }

    override fun onDetach() {
        Log.i("mainfragment", "on detach")
        super.onDetach()

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.i("mainfragment", "onCreateView")

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    companion object Factory {
        fun create(): MainQianDaoFragment = MainQianDaoFragment()
    }

}
