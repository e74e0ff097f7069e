/*
 * Shows one tab's timeline items in a MultiRecyclerView whose rows come straight from
 * TongzhiPresenter.mData. onCreate reads the tab kind from the arguments, builds the presenter and
 * subscribes to RxBus. Lazy load, swipe, loadOnce and bus events call presenter.refresh, and
 * scrolling to the end calls presenter.loadMore. Results come back through onDataLoaded and
 * onLoadMoreFinished, which set the list state and call refreshAdapter. bindItem fills each row
 * and openDetail routes clicks; the presenter is released in onStop and the subscription is
 * disposed in onDestroy.
 */
package com.example.belvavio.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.belvavio.activity.TaskDetailActivity
import com.example.belvavio.activity.TongzhiDetailActivity
import com.example.beixin.adapter.BaseAdapter
import com.example.beixin.adapter.BaseViewHolder
import com.example.beixin.bus.EventType
import com.example.belvavio.bus.RxBus
import com.example.belvavio.common.CommonString
import com.example.belvavio.data.CommonUtils
import com.example.belvavio.model.TimeLineCommonModel
import com.example.belvavio.presenter.TongzhiPresenter
import com.example.beixin.widget.IconTextView
import com.example.zhangyi.bxzx_tob_android.R
import com.jiang.android.multirecyclerview.MultiRecyclerView
import com.jiang.android.multirecyclerview.inter.OnLoadMoreListener
import com.bravirio.android.kotlin.extract._toast
import com.bravirio.android.kotlin.extract.startAcivity
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_main_timeline.*
import java.text.SimpleDateFormat

class TongzhiFragment : BaseIndexFragment() {


    /**
     * Tab kind id, compared against CommonString.TabModules ids; stays 0 until onCreate reads it
     * from the "tongzhiType_" argument.
     */
    private var tongzhiType = 0
    /**
     * Created in onCreate, so every callback that touches it must run after onCreate or it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: TongzhiPresenter
    private var eventDisposable: Disposable? = null

    /**
     * Looks up all eight row views by id on every bind; each cast throws ClassCastException if the
     * item layout uses a different widget type.
     */
    private fun bindViews(holder: BaseViewHolder): HolderView {
        return HolderView(
            avator = holder.getView(R.id.tongzhi_avator) as ImageView,
            name = holder.getView(R.id.tongzhi_name) as TextView,
            time = holder.getView(R.id.tongzhi_time) as TextView,
            type = holder.getView(R.id.tongzhi_type) as TextView,
            title = holder.getView(R.id.tongzhi_title) as TextView,
            content = holder.getView(R.id.tongzhi_content) as TextView,
            times = holder.getView(R.id.tongzhi_time_shichang) as IconTextView,
            duixiang = holder.getView(R.id.tongzhi_fabuduixiang) as TextView
        )
    }

    /**
     * Sets every view's visibility on both branches of each check, because recycled rows keep
     * whatever the previous item left on them.
     */
    private fun bindItem(holder: BaseViewHolder, model: TimeLineCommonModel) {
        val views = bindViews(holder)
        val avator = views.avator
        val name = views.name
        val time = views.time
        val type = views.type
        val title = views.title
        val content = views.content
        val duration = views.times
        val target = views.duixiang

        CommonUtils.loadAvatar(context,model.teacher_name,model.teacher_sex,avator,model.avator,14)
        name.text = model.teacher_name

        // time diff
        var timediff: String? = ""
        try{
            // Only strings in exactly this pattern parse; anything else throws, is caught, and the
            // raw publish_time is used as the display text instead.
            val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
            val publishDate = sdf.parse(model.publish_time)
            // formatTimeAgo is given the epoch milliseconds as a string, not a Date.
            timediff = CommonUtils.formatTimeAgo(publishDate.time.toString())
        }catch (e:Exception){
            e.printStackTrace()
            timediff = model.publish_time
        }
        // The relative text is kept only if it reads like "…前" or "刚刚"; any other result falls
        // back to the raw publish_time.
        time.text =  if(timediff!!.contains("前") || timediff.contains("刚刚") ) timediff  else model.publish_time



        val classId = model.class_id
        // A null or empty class_id leaves just the "发布对象：" label.
        target.text = "发布对象：" + (if(classId?.isEmpty() ?: true) "" else model.class_id)

        // show status tags instead of the type name on study, practice and homework pages
        if(tongzhiType == CommonString.TabModules.STUDY.id || tongzhiType == CommonString.TabModules.PRACTICE.id || tongzhiType == CommonString.TabModules.HOMEWORK.id ) {
            // Checks run in order, so a closed item (effectiveflag "0") shows "已关闭" whatever its
            // status; with effectiveflag set otherwise, status "0" shows "未开始", "1" shows "进行中",
            // and any other status hides the tag.
            if (model.effectiveflag == "0") {
                type.visibility = View.VISIBLE
                type.text = "已关闭"
                type.setTextColor(resources.getColor(R.color._ffffff))
                type.setBackgroundColor(resources.getColor(R.color._cccccc))
            } else if (model.status == "0") {
                type.visibility = View.VISIBLE
                type.text = "未开始"
                type.setTextColor(resources.getColor(R.color._4a4a4a))
                type.setBackgroundColor(resources.getColor(R.color._f1f1f1))
            } else if (model.status == "1") {
                type.visibility = View.VISIBLE
                type.text = "进行中"
                type.setTextColor(resources.getColor(R.color._FF9500))
                type.setBackgroundColor(resources.getColor(R.color._ffeacc))
            } else {
                type.visibility = View.GONE
            }
        }else{
            // Every other tab shows the item's type name in blue on the bordered background
            // instead of a status.
            type.visibility = View.VISIBLE
            type.text = getTypeName(model.type)
            type.setTextColor(resources.getColor(R.color._007aff))
            type.setBackgroundResource(R.drawable.timeline_type_bounder)
        }

        // hide title if publish practice or homework
        if(model.type == CommonString.TabModules.PRACTICE.id || model.type == CommonString.TabModules.HOMEWORK.id){
            // Practice and homework items have no title line; the rest show one bold line, cut
            // with an ellipsis.
            title.visibility = View.GONE
        }else{
            title.visibility = View.VISIBLE
            title.text = model.title
            title.maxLines = 1
            title.ellipsize = TextUtils.TruncateAt.END
            title.setTypeface(null,Typeface.BOLD)
        }

        // set max lines if publish practice or homework
        if(model.content!!.length > 0) {
            content.text = model.content
            content.visibility = View.VISIBLE
            // Practice and homework get two lines of content because they have no title; other
            // items get one line under the title.
            if (model.type == CommonString.TabModules.PRACTICE.id || model.type == CommonString.TabModules.HOMEWORK.id) {
                content.maxLines = 2
                content.ellipsize = TextUtils.TruncateAt.END
                content.setTypeface(null, Typeface.NORMAL)
            } else {
                content.maxLines = 1
                content.ellipsize = TextUtils.TruncateAt.END
                content.setTypeface(null, Typeface.NORMAL)
            }
        }else{
            content.visibility = View.GONE
        }

        // The date range is hidden only when both ends are empty; if just one is set, the row
        // still shows.
        if(model.start_time.isNullOrEmpty() && model.end_time.isNullOrEmpty()){
            duration.visibility = View.GONE
        }else {
            duration.visibility = View.VISIBLE
            // The first part is a glyph string that IconTextView draws as a calendar icon,
            // followed by "start~end".
            duration.text = resources.getString(R.string.icon_calendar) + " " + model.start_time + "~" + model.end_time
        }
    }

    /**
     * Notices open TongzhiDetailActivity with only the id; study, practice and homework all open
     * TaskDetailActivity with the same four extras, and mType tells that screen which kind it is.
     * Any other type does nothing on click.
     */
    private fun openDetail(model:TimeLineCommonModel) {
        when (model.type) {
            CommonString.TabModules.NOTICE.id -> activity.startAcivity<TongzhiDetailActivity>("notice_id" to model.id as String)
            CommonString.TabModules.STUDY.id -> activity.startAcivity<TaskDetailActivity>("course_name" to model.course_name.toString(),"publish_id" to model.id.toString(),"status" to model.status.toString(),"mType" to model.type.toString())
            CommonString.TabModules.PRACTICE.id -> activity.startAcivity<TaskDetailActivity>("course_name" to model.course_name.toString(),"publish_id" to model.id.toString(),"status" to model.status.toString(),"mType" to model.type.toString())
            CommonString.TabModules.HOMEWORK.id -> activity.startAcivity<TaskDetailActivity>("course_name" to model.course_name.toString(),"publish_id" to model.id.toString(),"status" to model.status.toString(),"mType" to model.type.toString())
            else -> {
            }
        }
    }



    /**
     * Maps a type id to its tab name; an id that matches no module gives an empty string, which
     * leaves the tag blank.
     */
    private fun getTypeName(type: Int): String {
        return if(type == CommonString.TabModules.LATEST.id) {
            CommonString.TabModules.LATEST.getName()
        }else if(type == CommonString.TabModules.NOTICE.id) {
            CommonString.TabModules.NOTICE.getName()
        }else if(type == CommonString.TabModules.STUDY.id) {
            CommonString.TabModules.STUDY.getName()
        }else if(type == CommonString.TabModules.PRACTICE.id) {
            CommonString.TabModules.PRACTICE.getName()
        }else if(type == CommonString.TabModules.HOMEWORK.id) {
            CommonString.TabModules.HOMEWORK.getName()
        }else if(type == CommonString.TabModules.ACTIVITY.id) {
            CommonString.TabModules.ACTIVITY.getName()
        }else{
            ""
        }
    }

    /**
     * The first call installs the layout manager and an adapter that reads presenter.mData live;
     * later calls only notify, so the same adapter and list are reused.
     */
    private fun refreshAdapter(){
        if (timeline_rv.adapter != null) {
            timeline_rv.adapter.notifyDataSetChanged()
        } else {
            timeline_rv.config(LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false), object : BaseAdapter(){
                override fun getViewType(position: Int): Int {
                    // All rows share one layout, so the layout id doubles as the only view type.
                    return R.layout.item_tongzhidongtai
                }

                override fun bindViewHolder(holder: BaseViewHolder, position: Int) {
                    // Positions index straight into presenter.mData, so the item list must
                    // not change between notify and bind.
                    bindItem(holder,presenter.mData[position])
                }

                override fun getItemCount(): Int {
                    return presenter.mData.count()
                }

                override fun isItemClickable(): Boolean {
                    return true
                }

                override fun onItemClick(view: View, position: Int) {
                    openDetail(presenter.mData[position])
                }
            })
        }
        // Leaves the LOADING, EMPTY or ERROR placeholder so the rows become visible.
        if (timeline_rv.getViewState() !== MultiRecyclerView.ViewState.CONTENT) timeline_rv.viewState = MultiRecyclerView.ViewState.CONTENT
    }

    /**
     * Any event code other than the two notice codes is ignored.
     */
    private fun subscribeEvents() {
        // Registered in onCreate and disposed in onDestroy, so list-change events refresh the
        // presenter even when the view is not shown.
        eventDisposable = RxBus.ofType(RxBus.MsgEvent::class.java).subscribe{
            when(it.code) {
                EventType.Codes.noticeChanged(), EventType.Codes.noticePublished() -> {
                    presenter.refresh()
                }
            }
        }
    }



    override fun onLazyLoad() {
        // Posted so the state change and refresh run from the view's message queue after the
        // current layout work, not during the lazy-load callback itself.
        timeline_refresh.post(object :Runnable{
            override fun run() {
                timeline_rv.setViewState(MultiRecyclerView.ViewState.LOADING)
                presenter.refresh()
            }
        })
    }

    /**
     * The error state is used only when msg is set and the list is empty; with items already
     * present an error is ignored and the old rows stay, e.g. msg set with 3 items still shows
     * content.
     */
    fun onDataLoaded(msg: String?, noMoreData: Boolean) {
        // Results can arrive after detach or after the view is destroyed, when the synthetic views are gone.
        if (isDetached || view == null) return
        timeline_refresh?.isRefreshing = false
        if (msg != null && presenter.mData.size == 0) {
            timeline_rv.viewState = MultiRecyclerView.ViewState.ERROR
            timeline_rv.isLoadMoreEnabled = false
        } else {
            if (presenter.mData.size == 0) {
                // Load-more is switched off on empty and error so the footer cannot trigger
                // loadMore on an empty list.
                timeline_rv.viewState = MultiRecyclerView.ViewState.EMPTY
                timeline_rv.isLoadMoreEnabled = false
            } else {
                // Load-more stays on while pages remain.
                if (timeline_rv != null) timeline_rv.isLoadMoreEnabled = !noMoreData
                refreshAdapter()
            }
        }
    }

    /**
     * Shows the error as a toast rather than switching state, since the rows already loaded stay
     * valid.
     */
    fun onLoadMoreFinished(msg: String?, noMoreData: Boolean) {
        if (msg != null) _toast(msg)
        // The loader has to be completed before load-more is switched on again, or the footer
        // stays in its loading state.
        timeline_rv.loadMoreComplete()
        timeline_rv.isLoadMoreEnabled = !noMoreData
        refreshAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_timeline
    }

    /**
     * Acts only while content is shown. At the top of the list it starts a refresh unless one is
     * already running; otherwise it scrolls to the top first, so a second call is needed to
     * refresh.
     */
    override fun loadOnce() {
        if (timeline_rv?.getViewState() === MultiRecyclerView.ViewState.CONTENT) {
            val layoutManager = timeline_rv?.layoutManager as LinearLayoutManager
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            if (firstVisibleItemPosition == 0) {
                if (!timeline_refresh.isRefreshing){
                    timeline_refresh.isRefreshing = true
                    presenter.refresh()
                }
            } else {
                timeline_rv?.smoothScrollToPosition(0)
            }
        }
    }

    /**
     * Listeners are set here because the synthetic view references need the created view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        timeline_refresh.setColorSchemeColors(ContextCompat.getColor(activity, R.color._007AFF))
        timeline_refresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                presenter.refresh()
            }
        })
        timeline_rv.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                presenter.loadMore()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        subscribeEvents()
        // Expects the arguments bundle that newInstance sets; a missing key reads as 0.
        tongzhiType = arguments.getInt("tongzhiType_")
        presenter = TongzhiPresenter(this,tongzhiType)
    }

    override fun onDestroy() {
        eventDisposable?.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Released on every stop while the fragment lives on, so later refresh calls reuse the same
     * presenter instance.
     */
    override fun onStop() {
        presenter.release()
        super.onStop()
    }


    /**
     * Groups the row views one bind needs; times holds the date range and duixiang holds the
     * publish-target label.
     */
    data class HolderView(
        val avator:ImageView,
        val name:TextView,
        val time:TextView,
        val type:TextView,
        val title:TextView,
        val content:TextView,
        val times:IconTextView,
        val duixiang:TextView
    )

    companion object {
        /**
         * Stores the tab kind under the same key onCreate reads, so fragments must be built here
         * rather than with the bare constructor.
         */
        fun newInstance(tongzhiType:Int):TongzhiFragment {
            val fragment = TongzhiFragment()
            val args = Bundle()
            args.putInt("tongzhiType_", tongzhiType)
            fragment.arguments = args
            return fragment
        }
    }
}
