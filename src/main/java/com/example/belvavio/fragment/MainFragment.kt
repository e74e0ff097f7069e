/*
 * Builds the home screen's tabbed pager from the shared TimelineRegistry. The registry's models
 * give the page count, titles and dot flags, and its fragments list gives the pages, both read by
 * the same position. Each tab gets a PointTextView that is restyled on select and unselect.
 * Tapping the selected tab again reloads that page through refreshCurrentFragment.
 */
package com.example.belvavio.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import com.example.beixin.BaseFragment
import com.example.beixin.data.TimelineRegistry
import com.example.belvavio.widget.PointTextView
import com.example.zhangyi.bxzx_tob_android.R
import kotlinx.android.synthetic.main.fragment_main.*

/**
 *
 *首页
 */
class MainFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_main
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViewPager()
    }

    private fun setupViewPager() {
        // With the limit equal to the page count, every page stays created while the user swipes.
        // For example, 4 pages give a limit of 4, which covers the 3 other pages on either side.
        main_fr_viewpager.setOffscreenPageLimit(TimelineRegistry.instance.timelineModels.size)
        val manager = activity.supportFragmentManager
        val adapter = TimeLineAdapter(manager)
        main_fr_viewpager.adapter = adapter
        // setupWithViewPager rebuilds the tabs from getPageTitle, so the custom views below must
        // be set after it.
        main_fr_tablayout.setupWithViewPager(main_fr_viewpager)
        main_fr_viewpager.currentItem = 0
        for (i in 0..(TimelineRegistry.instance.timelineModels.size - 1)) {
            main_fr_tablayout.getTabAt(i)?.let {
                it.customView = adapter.createTabView(i)
            }
        }
        // Selecting a tab enlarges it, turns it blue and hides its dot for good, because
        // unselecting does not bring the dot back.
        main_fr_tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                (tab?.customView as PointTextView).let {
                    it.setTextSize(16f)
                    it.setDotVisible(false)
                    it.setTextColor(ContextCompat.getColor(activity, R.color._007AFF))
                }
                refreshCurrentFragment()
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                (tab?.customView as PointTextView).let {
                    it.setTextSize(16f)
                    it.setDotVisible(false)
                    it.setTextColor(ContextCompat.getColor(activity, R.color._007AFF))
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                (tab?.customView as PointTextView).let {
                    it.setTextSize(14f)
                    it.setTextColor(ContextCompat.getColor(activity, R.color._9b9b9b))
                }
            }
        })
        // setupWithViewPager has already selected tab 0, so this select goes through
        // onTabReselected. That styles tab 0 and loads its page.
        main_fr_tablayout.getTabAt(0)?.select()
    }


    // Assumes that every page from TimelineRegistry.instance.fragments is a BaseIndexFragment; any other type
    // makes the cast throw.
    fun refreshCurrentFragment() {
        (TimelineRegistry.instance.fragments[main_fr_tablayout.selectedTabPosition] as BaseIndexFragment).loadOnce()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    // getCount reads timelineModels while getItem reads fragments. The two registry lists must
    // have the same length and order.
    inner class TimeLineAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

        override fun getCount(): Int {
            return TimelineRegistry.instance.timelineModels.size
        }

        override fun getItem(position: Int): Fragment {
            return TimelineRegistry.instance.fragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence {
            return TimelineRegistry.instance.timelineModels[position].title
        }

        /**
         * Builds each tab in the unselected style, 14f and grey, with a dot shown when the model's
         * hasPoint is set.
         */
        fun createTabView(position: Int): View {
            return PointTextView(context).apply {
                text = getPageTitle(position)
                gravity = Gravity.CENTER
                setTextSize(14f)
                setDotVisible(TimelineRegistry.instance.timelineModels[position].hasPoint)
                setTextColor(ContextCompat.getColor(activity, R.color._9b9b9b))
            }
        }
    }
}
