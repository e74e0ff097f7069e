/*
 * Reads a comma-separated string of image addresses and a title from the launching intent, and
 * shows the images as a three-column grid. onCreate fills pics before setupRecyclerView installs
 * the adapter, and the adapter reads pics both for its item count and when binding each cell.
 * Tapping a cell opens PhotoPagerActivity with the whole list, positioned at that cell.
 */
package com.example.belvavio.activity

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.example.beixin.BaseToolBarActivity
import com.example.beixin.adapter.BaseAdapter
import com.example.beixin.adapter.BaseViewHolder
import com.example.belvavio.data.CommonUtils
import com.example.belvavio.widget.PhotoPagerActivity
import com.example.zhangyi.bxzx_tob_android.R
import com.bravirio.android.kotlin.extract.impl.IntentImpl

class AnswerPicActivity:BaseToolBarActivity(){
    val context: Context = this
    private lateinit var answerUrlString:String
    private lateinit var type :String
    /**
     * Holds one entry per grid cell; the adapter's count and bindings come from this list, so it
     * must be filled before the adapter is set.
     */
    var  pics: List<String> = ArrayList()
        private set

    private fun setupRecyclerView(){
        findViewById<RecyclerView>(R.id.answer_pic_rv).layoutManager?.setAutoMeasureEnabled(true)
        findViewById<RecyclerView>(R.id.answer_pic_rv).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.answer_pic_rv).layoutManager = GridLayoutManager(this, 3)

        findViewById<RecyclerView>(R.id.answer_pic_rv).adapter = object : BaseAdapter() {
            override fun getViewType(position: Int): Int {
                return R.layout.item_publish_imgs
            }

            override fun isItemClickable(): Boolean {
                return true
            }

            override fun onItemClick(view: View?, position: Int) {
                super.onItemClick(view, position)
                // An empty list has no cells to tap, so this only skips opening an empty pager.
                if (pics.isNotEmpty()){
                    openPhotoPager(position,pics)
                }

            }

            override fun getItemCount(): Int {
                return pics.size
            }

            override fun bindViewHolder(holder: BaseViewHolder?, position: Int) {
                val img_bg = holder?.findView<ImageView>(R.id.item_jiaxiao_publish_img_bg)
                val img_delete = holder?.findView<ImageView>(R.id.item_jiaxiao_publish_img_delete)
                // The shared item layout has a delete icon, but nothing on this screen removes
                // pictures, so it stays hidden.
                img_delete?.visibility = View.GONE
                CommonUtils.loadImage(context, pics[position], img_bg)
            }
        }
    }
    /**
     * The pager gets the full list plus the index, so swiping works across all images and starts
     * at the tapped one.
     */
    fun openPhotoPager(position:Int,fullImsg:List<String>) {
        IntentImpl.startAcivity(this,PhotoPagerActivity::class.java ,
            arrayOf("lists" to fullImsg, "list_position" to position))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_answer_pic)
        // Both extras must be present, because a null cannot be stored in these non-null
        // properties.
        answerUrlString = intent.getStringExtra("answer_url")
        type = intent.getStringExtra("type")
        setTitleText(type)

        // An empty string installs no adapter, so the grid stays empty; "a.jpg,b.jpg" becomes two
        // cells.
        if (answerUrlString.isNotEmpty()){
            pics = answerUrlString.split(",").toMutableList()
            setupRecyclerView()
        }
    }

}
