/*
 * Shows per-course attendance percentages in a list. The activity is its own LifecycleOwner
 * through lifecycleRegistry. It gets KaoQingViewModel, observes its totalPercent, errorMessage and
 * emptyMessage data, and then asks it to load. Each observer dismisses the progress indicator. The
 * first observer binds the records into the RecyclerView, and the other two show a toast. Each
 * rate text is colored by the thresholds in getRateColor.
 */
package com.example.beixin.activity

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleRegistry
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.example.beixin.BaseToolBarActivity
import com.example.beixin.adapter.BaseAdapter
import com.example.beixin.adapter.BaseViewHolder
import com.example.belvavio.model.KaoQingTongJiModel
import com.example.beixin.viewmodel.KaoQingViewModel
import com.example.zhangyi.bxzx_tob_android.R

/**
 * 总考勤统计
 */
class KaoQingTongJiActivity : BaseToolBarActivity(), LifecycleOwner {

    private var recyclerView: RecyclerView? = null
    private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)
    private var viewModel: KaoQingViewModel? = null

    /**
     * The observers in initViewModel are bound to this registry, so LiveData delivers to them only
     * while it reports at least a started state.
     */
    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kaoqingjilu)
        setTitleText("考勤统计")
        // The RecyclerView is looked up before the view model is set up, so it exists when data is
        // bound; bindRecords skips binding if it is null.
        findRecyclerView()
        initViewModel()
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(KaoQingViewModel::class.java)
        // Each of the three observers dismisses this progress indicator when it fires.
        showWaiting()
        viewModel?.apply {
            this.totalPercent.observe(this@KaoQingTongJiActivity, Observer<ArrayList<KaoQingTongJiModel>> {
                dismissProgress()
                this@KaoQingTongJiActivity.bindRecords(it!!)

            })
            errorMessage.observe(this@KaoQingTongJiActivity, Observer<String> {
                dismissProgress()
                this@KaoQingTongJiActivity.showToast(it)
            })
            emptyMessage.observe(this@KaoQingTongJiActivity, Observer<String> {
                dismissProgress()
                this@KaoQingTongJiActivity.showToast(it)
            })
        }
        // Loading starts only after all observers are registered.
        viewModel?.loadTotalPercent()
    }

    /**
     * Each delivery installs a new layout manager and adapter rather than updating the old ones.
     */
    private fun bindRecords(records: ArrayList<KaoQingTongJiModel>) {

        recyclerView?.apply {
            layoutManager = LinearLayoutManager(this@KaoQingTongJiActivity, LinearLayoutManager.VERTICAL, false)

            adapter = object : BaseAdapter() {
                override fun getViewType(position: Int): Int {
                    return R.layout.item_kaoqingtongji
                }

                override fun getItemCount(): Int {
                    return records.size
                }

                // sign_percent must be non-null here, or the color lookup throws.
                override fun bindViewHolder(holder: BaseViewHolder?, position: Int) {
                    val title = holder?.findView<TextView>(R.id.item_kqtj_title)
                    val id = holder?.findView<TextView>(R.id.item_kqtj_id)
                    val rate = holder?.findView<TextView>(R.id.item_kqtj_rate)
                    title?.text = records[position].course_name
                    id?.text = records[position].class_id
                    rate?.text = records[position].sign_percent

                    rate?.setTextColor(this@KaoQingTongJiActivity.getRateColor(records[position].sign_percent!!))
                }

                // Rows do not respond to clicks.
                override fun isItemClickable(): Boolean {
                    return false
                }
            }
        }
    }

    /**
     * Expects a number followed by one trailing character, such as a percent sign; an empty string
     * or a non-numeric remainder throws. Values below 0 and values of 90 or more share _4CD964.
     * Values below 60 get _ff3b30, 60 to below 80 get _FF9500, and 80 to below 90 get _007aff. For
     * example, "85%" parses to 85.0 and gets _007aff.
     */
    private fun getRateColor(rate: String): Int {

        // drop the trailing percent sign before parsing
        var str = rate.substring(0, rate.length - 1)

        var rateValue : Double = str.toDouble()
        var color:Int?

        if(rateValue<0){

            color = resources.getColor(R.color._4CD964)
        }else if(rateValue < 60){

            color = resources.getColor(R.color._ff3b30)
        }else if(rateValue<80){

            color = resources.getColor(R.color._FF9500)
        }else if(rateValue<90){

            color = resources.getColor(R.color._007aff)
        }else{

            color = resources.getColor(R.color._4CD964)
        }

        return color
    }

    private fun findRecyclerView() {
        recyclerView = findViewById<View>(R.id.kaoqing_tongji_rv) as RecyclerView
    }
}
