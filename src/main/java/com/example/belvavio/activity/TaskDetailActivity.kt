/*
 * Hosts the three pages of one published assignment's detail screen (details, completion status
 * and answers) in a ViewPager under a TabLayout. onCreate calls initData, initTabs and
 * setupViewPager in that order. The intent extras must be read before the fragments are built from
 * them, and titleModels and fragments must be filled before the adapter reports its count. The
 * adapter reads both lists by index, so entry i of titleModels pairs with entry i of fragments.
 * Selecting a tab restyles its custom PointTextView, and reselecting a tab makes the current
 * fragment load again.
 */
package com.example.belvavio.activity

import android.app.Activity
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import com.example.beixin.BaseToolBarActivity
import com.example.belvavio.fragment.BaseIndexFragment
import com.example.belvavio.fragment.TaskDaanFragment
import com.example.beixin.fragment.TaskDetaileFragment
import com.example.belvavio.fragment.TaskWanchengFragment
import com.example.belvavio.model.DetailTitleModel
import com.example.belvavio.widget.PointTextView
import com.example.zhangyi.bxzx_tob_android.R
import kotlinx.android.synthetic.main.fragment_main.*

/**
 * 描述：教师发布作业后，某项作业的详情Activity
 */
class TaskDetailActivity : BaseToolBarActivity() {

    lateinit var publishId: String   //  指某项作业的发布id
    lateinit var type: String
    // status goes to the details and completion fragments only; the answers fragment receives just
    // publishId and type.
    lateinit var status: String
    lateinit var courseName: String

    // The order of these entries sets the tab order, and each entry's id decides which fragment
    // initTabs builds for that position.
    private val titleModels = mutableListOf<DetailTitleModel>()
    private val fragments = mutableListOf<BaseIndexFragment>()

    // Never creates fragments itself: getItem returns the prebuilt instance at that index from the
    // activity's list, and getCount follows titleModels.
    inner class taskTopAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
        override fun getCount(): Int = titleModels.size

        override fun getItem(position: Int): Fragment = fragments[position]

        override fun getPageTitle(position: Int): CharSequence = titleModels[position].title.toString()

        // Builds the unselected look (14sp, R.color._9b9b9b) and shows the dot only when hasPoint
        // is true; the selection listener later switches the view to 16sp and R.color._007AFF.
        fun createTabView(position: Int): View {
            val textView = PointTextView(this@TaskDetailActivity)
            textView.text = getPageTitle(position)
            textView.gravity = Gravity.CENTER
            textView.textSize = 14f
            textView.setDotVisible(titleModels[position].hasPoint)
            textView.setTextColor(ContextCompat.getColor(this@TaskDetailActivity, R.color._9b9b9b))
            return textView
        }
    }

    private fun initData() {
        courseName = intent.getStringExtra("course_name")
        publishId = intent.getStringExtra("publish_id")
        status = intent.getStringExtra("status")
        type = intent.getStringExtra("mType")
        // The title falls back to an empty string when course_name is null or empty.
        setTitleText(if (courseName.isNullOrEmpty()) "" else courseName)
    }

    private fun initTabs() {
        titleModels.add(DetailTitleModel("详情", 0, false))
        titleModels.add(DetailTitleModel("完成情况", 1, false))
        titleModels.add(DetailTitleModel("答案", 2, false))

        // ids 0, 1 and 2 each map to one fragment type, so fragments gets one entry per title in
        // the same order; an id outside that range would add no fragment.
        for (it in titleModels) {
            if (it.id == 0) {
                fragments.add(TaskDetaileFragment.newInstance(publishId, status, type))
            } else if (it.id == 1) {
                fragments.add(TaskWanchengFragment.newInstance(publishId, status, type))
            } else if (it.id == 2) {
                fragments.add(TaskDaanFragment.newInstance(publishId, type))
            }
        }
    }

    private fun setupViewPager() {
        // A limit of 3 keeps every other page alive next to the current one, so all three
        // fragments stay in memory while the user switches tabs.
        main_fr_viewpager.offscreenPageLimit = 3
        val adapter = taskTopAdapter(supportFragmentManager)
        main_fr_viewpager.adapter = adapter
        main_fr_viewpager.currentItem = 0
        // setupWithViewPager creates one default tab per adapter page, titled by getPageTitle; the
        // loop below replaces each tab's view with a PointTextView.
        main_fr_tablayout.setupWithViewPager(main_fr_viewpager)

        // Covers indices 0–3; with three titles, getTabAt(3) returns null and the null check skips
        // it.
        for (i in 0 until 4) {
            val tab = main_fr_tablayout.getTabAt(i)
            if (tab != null) {
                tab.customView = adapter.createTabView(i)
            }
        }

        main_fr_tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Tapping the tab that is already selected reapplies the highlighted style and then
            // reloads that page through refreshCurrentFragment.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                (tab?.customView as PointTextView).apply {
                    textSize = 16F
                    setTextColor(ContextCompat.getColor(this@TaskDetailActivity, R.color._007AFF))
                }
                refreshCurrentFragment()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                (tab?.customView as PointTextView).apply {
                    textSize = 14F
                    setTextColor(ContextCompat.getColor(this@TaskDetailActivity, R.color._9b9b9b))
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                (tab?.customView as PointTextView).apply {
                    textSize = 16F
                    setTextColor(ContextCompat.getColor(this@TaskDetailActivity, R.color._007AFF))
                }
            }
        })
        // Runs after the listener is attached so the first tab gets the highlighted style. If tab
        // 0 is already selected, TabLayout reports a reselect instead, which also triggers
        // refreshCurrentFragment.
        main_fr_tablayout.getTabAt(0)?.select()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_main)
        initData()
        initTabs()
        setupViewPager()
    }

    // Returns the live list rather than a copy, so changes made by a caller affect what the
    // adapter shows.
    fun getTitleModels() = titleModels

    fun getFragments() = fragments

    fun refreshCurrentFragment() {
        // Uses the selected tab position as the index into fragments, which relies on the tabs and
        // fragments keeping the same order.
        fragments[main_fr_tablayout.selectedTabPosition].loadOnce()
    }

    override fun onDestroy() {
        // RESULT_OK is set on every exit, whatever happened on this screen.
        setResult(Activity.RESULT_OK)
        super.onDestroy()
    }

    companion object {
        var requestCode = 10010;
    }
}
