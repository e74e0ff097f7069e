/*
 * Shows one school term's teaching tasks as three fixed sections (guide, practice and homework),
 * each with its own collapsible nested list. When the view is ready, the term id and title are
 * read from the arguments and one request is sent. The reply is sorted into three shared lists by
 * publish type, and the outer list is then built or refreshed. Each outer row binds one of those
 * lists into its nested RecyclerView through setupRecycler. Tapping a nested item opens
 * TaskIndexActivity with that item's ids.
 */
package com.example.belvavio.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.beixin.BaseFragment
import com.example.belvavio.activity.TaskIndexActivity
import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.JiaoxueLiebiaoModel
import com.example.belvavio.model.NormalCallBack
import com.example.beixin.widget.IconTextView
import com.example.zhangyi.bxzx_tob_android.R
import com.jiang.android.multirecyclerview.MultiRecyclerView
import com.jiang.android.multirecyclerview.adapter.BaseAdapter
import com.jiang.android.multirecyclerview.adapter.BaseViewHolder
import com.bravirio.android.kotlin.extract.impl.IntentImpl
import com.bravirio.okhttptask.OkHttpTask
import kotlinx.android.synthetic.main.fragment_jiaoxue.*
import okhttp3.Call

/***
 *
 * 教与学
 */
class JiaoxueXueFragment:BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_jiaoxue
    }

    /**
     * Set from the arguments in onActivityCreated, so they can only be read after that call.
     */
    lateinit var schoolTermId:String
    lateinit var title:String
    /**
     * Whether the section whose header was tapped last is open; each tap first reads it from that
     * section's own list, so the three sections open and close on their own.
     */
    var expanded=false
    /**
     * The three lists are cleared and refilled on each successful load, and are bound by outer
     * rows 0, 1 and 2 in that order.
     */
    val guideList= mutableListOf<JiaoxueLiebiaoModel>()
    val practiceList= mutableListOf<JiaoxueLiebiaoModel>()
    val homeworkList= mutableListOf<JiaoxueLiebiaoModel>()
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        jiaoxue_recycler.setLoadMoreEnabled(false)
        // These keys must match the ones newInstance writes into the bundle.
        schoolTermId=arguments.getString("school_term_id")
        title=arguments.getString("title")
        loadTerm(schoolTermId,title)
    }

    /**
     * Called from each outer row bind, so every rebind gives the nested list a new adapter over
     * the same shared list.
     */
    private fun setupRecycler(recyclerView: RecyclerView,models:MutableList<JiaoxueLiebiaoModel>){
        val layoutManager=LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false)
        // Auto-measure lets the nested list take the height of all its items inside the outer row,
        // instead of scrolling on its own.
        layoutManager.isAutoMeasureEnabled=true
        recyclerView.layoutManager=layoutManager
        recyclerView.adapter=object:BaseAdapter(){
            override fun clickable(): Boolean {
                return true
            }

            override fun getItemCount(): Int {
                return models.size
            }

            override fun getLayoutID(p0: Int): Int {
                return R.layout.item_item_jiaoxue
            }

            override fun onBindView(holder: BaseViewHolder?, position: Int) {
                // The view with id item_item_view is hidden only on the last item, so with 3 items
                // only position 2 hides it. It is shown again on the other positions because
                // holders are reused.
                val itemView=holder?.getView(R.id.item_item_view)!!
                val titleView=holder!!.getView(R.id.item_item_jiaoxue_title) as TextView
                val numView=holder.getView(R.id.item_item_jiaoxue_num) as TextView

                if(position==models.size-1){
                    itemView.visibility=View.GONE
                }else{
                    itemView.visibility=View.VISIBLE
                }
                titleView.text=models[position].course_Name
                numView.text=models[position].class_Name
            }

            // Passes the tapped item's fields as extras under fixed keys. publish_Type goes in as
            // "mType", so the activity receives "1", "2" or "3".
            override fun onItemClick(view: View?, position: Int) {
                IntentImpl.startAcivity(activity, TaskIndexActivity::class.java, arrayOf<Pair<String, Any?>>(
                        "mType" to models[position].publish_Type,
                        "course_id" to models[position].course_ID,
                        "teacher_id" to models[position].teacher_ID,
                        "class_id" to models[position].class_ID,
                        "course_name" to models[position].course_Name
                ))
            }
        }
    }


    /**
     * The request only fills the lists. Drawing them and setting the view state are left to the
     * callbacks below.
     */
    private fun loadData(schoolTermId:String){
        OkHttpTask.get().url("http://api.school.example/tchTask/getTeachingTaskHomeworkList")
            .param("school_term_id",schoolTermId)
            .build().queue(object :NormalCallBack<BaseModel<MutableList<JiaoxueLiebiaoModel>>>(){
                override fun success(result: BaseModel<MutableList<JiaoxueLiebiaoModel>>, code: Int?) {
                    // Clearing first means a repeated load replaces the lists instead of adding to
                    // them.
                    guideList.clear()
                    practiceList.clear()
                    homeworkList.clear()
                    // Items whose publish_Type is not "3", "2" or "1" match no branch and are left
                    // out of every section.
                    for(item in result.data){
                        when(item.publish_Type){
                            "3"->guideList.add(item)
                            "2"->practiceList.add(item)
                            "1"->homeworkList.add(item)
                        }
                    }
                    // The outer list is shown even if all three lists end up empty after sorting.
                    showContent()
                }

                // The progress dialog is closed here whatever the result was, after success, empty
                // or error.
                override fun after(code: Int?) {
                    dismissProgress()
                }

                // Empty and error replace the loading state set in loadTerm, so the list does not
                // stay on loading.
                override fun empty(code: Int?) {
                    jiaoxue_recycler.viewState=MultiRecyclerView.ViewState.EMPTY
                }

                override fun error(call: Call?, message: String?, code: Int?) {
                    jiaoxue_recycler.viewState=MultiRecyclerView.ViewState.ERROR
                }
            })
    }

    /**
     * Builds the outer list the first time it runs. Later runs only rebind the rows that already
     * exist.
     */
    private fun showContent(){

        jiaoxue_recycler.let{

            // A rebind calls onBindView for each row again. That runs setupRecycler on the
            // refreshed list and sets a new header click listener.
            if(it.adapter!=null){
                it.adapter.notifyDataSetChanged()
            }else{
                jiaoxue_recycler.let {
                    it?.config(
                            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false),
                            object : BaseAdapter() {
                                override fun clickable(): Boolean {
                                    return false
                                }

                                override fun getItemCount(): Int {
                                    // The row count is fixed at 3, one per section, whatever the
                                    // lists hold.
                                    return 3
                                }

                                override fun getLayoutID(p0: Int): Int {
                                    return R.layout.item_jiaoxue
                                }

                                // The nested list's visibility and the arrow icon are not set
                                // here. A row shows whatever state its view already has, and only
                                // the click listener changes it.
                                override fun onBindView(holder: BaseViewHolder?, position: Int) {
                                    val layout = (holder?.getView(R.id.item_jiaoxue_layout) as RelativeLayout?)!!
                                    val iconView = holder!!.getView(R.id.item_jiaoxue_icon) as IconTextView
                                    val nameView = holder.getView(R.id.item_jiaoxue_name) as TextView
                                    val rightIcon = holder.getView(R.id.item_jiaoxue_righticon) as IconTextView
                                    val recycler = holder.getView(R.id.item_jiaoxue_recycler) as RecyclerView
                                    val lineView=holder.getView(R.id.item_jiaoxue_view)

                                    // position fixes which list and icon each row uses; changing the
                                    // order here also changes the bottom row, which has no line
                                    // below it.
                                    when (position) {
                                        0 -> {
                                            iconView.text = resources.getString(R.string.icon_daoxue)
                                            iconView.background= resources.getDrawable(R.drawable.jiaoxue_daoxue_bg)
                                            nameView.text = "导学"
                                            lineView.visibility=View.VISIBLE
                                            setupRecycler(recycler,guideList)
                                        }
                                        1 -> {
                                            iconView.text = resources.getString(R.string.icon_lianxi)
                                            iconView.background= resources.getDrawable(R.drawable.jiaoxue_lianxi_bg)
                                            nameView.text = "练习"
                                            lineView.visibility=View.VISIBLE
                                            setupRecycler(recycler,practiceList)
                                        }
                                        2 -> {
                                            iconView.text = resources.getString(R.string.icon_zuoye)
                                            iconView.background= resources.getDrawable(R.drawable.jiaoxue_zuoye_bg)
                                            nameView.text = "作业"
                                            setupRecycler(recycler,homeworkList)
                                            lineView.visibility=View.GONE
                                        }

                                    }

                                    // Each header tap toggles its nested list and the arrow icon,
                                    // from that list's own visibility.
                                    layout.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(p0: View?) {
                                            expanded = recycler.visibility == View.VISIBLE
                                            if (expanded) {
                                                rightIcon.setText(R.string.icon_down_to)
                                                recycler.visibility = View.GONE
                                            } else {
                                                rightIcon.setText(R.string.icon_up_to)
                                                recycler.visibility = View.VISIBLE
                                            }
                                            // After the toggle, expanded holds whether the list is
                                            // now shown. For example, a visible list reads true,
                                            // gets hidden, and expanded ends as false.
                                            expanded=!expanded
                                        }
                                    })
                                }
                            })
                }
            }
            // Switches from loading, empty or error to content. The check skips setting the state
            // again when content is already shown.
            if(jiaoxue_recycler.viewState!= MultiRecyclerView.ViewState.CONTENT){
                jiaoxue_recycler.viewState= MultiRecyclerView.ViewState.CONTENT
            }
        }
    }

    /**
     * Public so a term can be loaded again on this fragment. The request is queued first, then the
     * title is set and the loading state is shown.
     */
    fun loadTerm(schoolTermId: String?,title:String?){
        loadData(schoolTermId!!)
        jiaoxue_title.setText(title)
        jiaoxue_recycler.viewState= MultiRecyclerView.ViewState.LOADING
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
        /**
         * Either argument may be null. A null term id makes loadTerm throw when it runs from
         * onActivityCreated.
         */
        fun newInstance(schoolTermId:String?,title:String?): JiaoxueXueFragment {
            val fragment = JiaoxueXueFragment()
            val bundle = Bundle()
            bundle.putString("school_term_id",schoolTermId)
            bundle.putString("title",title)
            fragment.arguments = bundle
            return fragment
        }
    }
}
