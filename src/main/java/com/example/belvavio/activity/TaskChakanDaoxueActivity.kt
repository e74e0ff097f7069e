/*
 * Shows one student's finished-assignment result from a serialized TaskWanChakanModel that the
 * launching screen puts in the intent under "chakanModel". onCreate sets the layout and calls
 * initData, which reads the model, sets the title to the student's name and then calls bindViews.
 * The model must be assigned before bindViews runs, because every view decision reads it.
 * bindViews hides the question block when quest_total is "0" and shows either errorNo or an
 * all-correct message. It also lays the answer images out in a three-column grid; tapping an image
 * opens PhotoPagerActivity at that position.
 */
package com.example.belvavio.activity

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.zhangyi.bxzx_tob_android.R.id.task_wancheng_chankan_cuoti
import com.example.zhangyi.bxzx_tob_android.R.id.task_wancheng_chankan_layout
import com.example.zhangyi.bxzx_tob_android.R.id.task_wancheng_chankan_recycle
import com.example.beixin.BaseToolBarActivity
import com.example.beixin.adapter.BaseAdapter
import com.example.beixin.adapter.BaseViewHolder
import com.example.belvavio.data.CommonUtils
import com.example.belvavio.model.TaskWanChakanModel
import com.example.belvavio.widget.PhotoPagerActivity
import com.example.zhangyi.bxzx_tob_android.R
import com.bravirio.android.kotlin.extract.impl.IntentImpl

class TaskChakanDaoxueActivity : BaseToolBarActivity() {

    lateinit var model: TaskWanChakanModel
    /**
     * Starts empty and is replaced only when answerURL is non-empty; the adapter's item count,
     * image binding and click handler all read this field, so the grid and the photo pager see the
     * same list.
     */
    var imageUrls: List<String> = mutableListOf()

    private fun initData() {
        // Requires the caller to have put a TaskWanChakanModel under "chakanModel"; the cast
        // targets a non-null type, so the extra has to be present.
        model = intent.getSerializableExtra("chakanModel") as TaskWanChakanModel
        setTitleText(model.student_Name)
        bindViews()
    }

    private fun bindViews() {
        // quest_total is compared as text, so only the exact string "0" hides the block; any other
        // value, including an empty string, keeps it visible.
        findViewById<LinearLayout>(task_wancheng_chankan_layout)
            .visibility = if (model.quest_total == "0") View.GONE else View.VISIBLE

        // A null or empty errorNo means nothing was marked wrong, so the else branch shows the
        // fixed all-correct text in R.color._4CD964 instead of a count in R.color._4a4a4a.
        if (!model.errorNo.isNullOrEmpty()) {
            findViewById<TextView>(task_wancheng_chankan_cuoti).text = model.errorNo
            findViewById<TextView>(task_wancheng_chankan_cuoti).setTextColor(resources.getColor(R.color._4a4a4a))
        } else {
            findViewById<TextView>(task_wancheng_chankan_cuoti).text = "全部正确"
            findViewById<TextView>(task_wancheng_chankan_cuoti).setTextColor(resources.getColor(R.color._4CD964))
        }

        val answerUrl = model.answerURL
        if (!answerUrl.isNullOrEmpty()) {
            // CommonUtils.splitToList turns the single answerURL string into the list of image
            // URLs that drives the grid.
            imageUrls = CommonUtils.splitToList(answerUrl)
            findViewById<RecyclerView>(task_wancheng_chankan_recycle).visibility = View.VISIBLE
            findViewById<RecyclerView>(task_wancheng_chankan_recycle).layoutManager = GridLayoutManager(this, 3)
            findViewById<RecyclerView>(task_wancheng_chankan_recycle).adapter = object : BaseAdapter() {
                override fun getViewType(position: Int): Int = R.layout.item_task_wanchengdajuan
                override fun bindViewHolder(holder: BaseViewHolder?, position: Int) {
                    val image: ImageView? = holder?.getView(R.id.item_task_wancheng_dajuan)
                    val layoutParams = image!!.layoutParams
                    // Each cell is a third of the display width and square: a 1080-pixel-wide
                    // display gives 360×360 images, which fills the three spans of the
                    // GridLayoutManager.
                    layoutParams.width = window.windowManager.defaultDisplay.width / 3
                    layoutParams.height = layoutParams.width
                    image.layoutParams = layoutParams
                    CommonUtils.loadImage(this@TaskChakanDaoxueActivity, imageUrls[position], image)

                }

                override fun getItemCount(): Int = imageUrls.size
                override fun isItemClickable(): Boolean = true
                override fun onItemClick(view: View?, position: Int) {
                    // Passes the whole URL list together with the tapped index, so the pager opens
                    // on the image that was tapped.
                    IntentImpl.startAcivity(this@TaskChakanDaoxueActivity, PhotoPagerActivity::class.java, arrayOf("lists" to imageUrls, "list_position" to position))
                }
            }
        } else {
            findViewById<RecyclerView>(task_wancheng_chankan_recycle).visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_taskwancheng)
        // initData runs after setContentView because bindViews looks up views in that layout.
        initData()
    }

}
