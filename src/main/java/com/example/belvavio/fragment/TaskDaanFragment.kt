/*
 * Shows the answer images for a task in the 导学, 练习 or 作业 module, identified by a publish id and a
 * module type passed in as fragment arguments. When the view is ready, the fragment reads those
 * arguments, sets a "no answer uploaded" message for the module and fetches the preview image
 * URLs. The network callback picks the view to show: a three-column image grid when URLs come
 * back, the message when none do, or the list's error state when the request fails. Tapping an
 * image opens a photo pager at that position, and any request still pending is cancelled by tag in
 * onDestroy.
 */
package com.example.belvavio.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.example.beixin.adapter.BaseAdapter
import com.example.beixin.adapter.BaseViewHolder
import com.example.belvavio.common.CommonString
import com.example.belvavio.data.CommonUtils as Utils
import com.example.belvavio.model.BaseModel
import com.example.belvavio.model.NormalCallBack
import com.example.belvavio.model.TaskList
import com.example.belvavio.widget.PhotoPagerActivity
import com.example.zhangyi.bxzx_tob_android.R
import com.jiang.android.multirecyclerview.MultiRecyclerView
import com.bravirio.android.kotlin.extract.impl.IntentImpl
import com.bravirio.okhttptask.OkHttpTask
import kotlinx.android.synthetic.main.fragment_daan.*
import okhttp3.Call

/**
 * 功能：学生进入导学、练习、作业三个模块 进入的正确答案页面
 */
class TaskDaanFragment : BaseIndexFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_daan
    }

    override fun loadOnce() {

    }

    private val TAG = "TaskDaanFragment"
    /**
     * Both fields are filled from the arguments in onActivityCreated, so reading them any earlier
     * throws.
     */
    lateinit var publish_id: String
    lateinit var mType: String

    @SuppressLint("SetTextI18n")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The list shows its loading state until one of the request callbacks replaces it.
        fragment_daan_recycle.viewState = MultiRecyclerView.ViewState.LOADING

        // The !! throws if the fragment was built without the bundle that newInstance writes.
        publish_id = arguments?.getString("publish_id")!!
        mType = arguments?.getString("mType")!!

        // If mType equals the PRACTICE id as a string, the text reads "本次练习未上传答案"; any unmatched
        // value falls back to the 作业 wording.
        fragment_daan_text.text = "本次" +
                when (mType) {
                    CommonString.TabModules.STUDY.id.toString() -> "导学"
                    CommonString.TabModules.PRACTICE.id.toString() -> "练习"
                    CommonString.TabModules.HOMEWORK.id.toString() -> "作业"
                    else -> "作业"
                } + "未上传答案"
        requestPreviewUrls()
    }

    private fun requestPreviewUrls() {
        // The TAG on this request is what onDestroy uses to cancel it.
        OkHttpTask.get().tag(TAG).url("http://onlineapi.school.example/tchTask/getTaskImageUrl")
                .param("publish_id", publish_id).build().queue(object : NormalCallBack<BaseModel<TaskList>>() {

            override fun success(t: BaseModel<TaskList>, id: Int?) {
                // Images are shown only when data is present and preview_url is neither null nor
                // empty; every other case shows the message instead.
                if (t.data != null && !(t.data?.preview_url == null || t.data?.preview_url?.isEmpty()!!)) {
                    fragment_daan_text.visibility = View.GONE
                    fragment_daan_recycle.visibility = View.VISIBLE
                    // preview_url arrives as a single string, and splitToList turns it into the
                    // list of image URLs for the grid.
                    showImages(Utils.splitToList(t.data?.preview_url))
                } else {
                    fragment_daan_text.visibility = View.VISIBLE
                    fragment_daan_recycle.visibility = View.GONE
                }
            }

            // An empty response is handled the same way as a missing answer.
            override fun empty(id: Int?) {
                fragment_daan_text.visibility = View.VISIBLE
                fragment_daan_recycle.visibility = View.GONE
            }

            // A failure shows the list in its error state rather than the message text.
            override fun error(e: Call?, errorMsg: String?, id: Int?) {
                fragment_daan_text.visibility = View.GONE
                fragment_daan_recycle.visibility = View.VISIBLE
                fragment_daan_recycle.viewState = MultiRecyclerView.ViewState.ERROR
            }
        })
    }

    private fun showImages(images: List<String>) {
        // Load-more is switched off because all the images arrive in one response.
        fragment_daan_recycle.setLoadMoreEnabled(false)
        if (fragment_daan_recycle.adapter != null) {
            fragment_daan_recycle.adapter.notifyDataSetChanged()
        } else {
            // The adapter is created on the first call only and lays the images out three per row.
            fragment_daan_recycle.config(GridLayoutManager(activity, 3), object : BaseAdapter() {
                override fun getViewType(position: Int): Int {
                    return R.layout.item_task_wanchengdajuan
                }
                override fun isItemClickable(): Boolean {
                    return true
                }
                override fun onItemClick(view: View?, position: Int) {
                    // The pager gets the full URL list plus the tapped index, so it opens on the
                    // image the user chose.
                    IntentImpl.startAcivity(activity, PhotoPagerActivity::class.java, "lists" to images, "list_position" to position)
                }
                override fun getItemCount(): Int {
                    return images.size
                }
                override fun bindViewHolder(holder: BaseViewHolder?, position: Int) {
                    val img = holder?.findView<ImageView>(R.id.item_task_wancheng_dajuan)
                    val params: ViewGroup.LayoutParams = img!!.layoutParams
                    // 每张图片为正方形，宽度取屏幕宽度的三分之一
                    params.width = (activity.window.windowManager.defaultDisplay.width / 3)
                    params.height = params.width
                    img.layoutParams = params
                    Utils.loadImage(activity, images[position], img)
                }
            })
        }
        // The list is moved out of its loading state once the images are bound.
        if (fragment_daan_recycle.viewState != MultiRecyclerView.ViewState.CONTENT) {
            fragment_daan_recycle.viewState = MultiRecyclerView.ViewState.CONTENT
        }
    }

    override fun onLazyLoad() {

    }

    override fun onDestroy() {
        // Cancelling by tag stops a pending request for this fragment from finishing after it is
        // destroyed.
        OkHttpTask.instance().cancelTag(TAG)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    companion object {
        /**
         * 创建 fragment
         *
         * @param publish_id publishID
         * @param mType 模块类型
         * @return TaskDaanFragment
         */
        fun newInstance(publish_id: String, mType: String): TaskDaanFragment {
            // The two strings stored here are read back in onActivityCreated under the same keys.
            val fragment = TaskDaanFragment()
            val bundle = Bundle()
            bundle.putString("publish_id", publish_id)
            bundle.putString("mType", mType)
            fragment.arguments = bundle
            return fragment
        }
    }
}
