/*
 * Hosts the contact area: a TabLayout bound to a ViewPager whose titles and pages come from
 * ContactTabs. When the activity is created, it first starts WebSocketService, recording the
 * intent in the companion and in AppManager, and then wires the pager. Each tab gets a
 * PointTextView as its custom view so it can show a dot. A selection listener then switches tabs
 * between a larger blue style that hides the dot and a smaller grey style.
 */
package com.example.beixin.fragment

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import com.example.beixin.BaseFragment
import com.example.belvavio.data.ContactTabs
import com.example.beixin.service.WebSocketService
import com.example.beixin.AppManager
import com.example.belvavio.widget.PointTextView
import com.example.zhangyi.bxzx_tob_android.R
import kotlinx.android.synthetic.main.fragment_contact_index.*

class ContactIndexFragment : BaseFragment() {


    override fun getLayoutId(): Int {
        return R.layout.fragment_contact_index
    }

    companion object {
        /**
         * It lives in the companion object, so it outlives any single fragment instance and is
         * overwritten each time the service is started.
         */
        var serviceIntent: Intent? = null

        fun newInstance(): ContactIndexFragment {
                return ContactIndexFragment()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The service is started before the pager is built, and this runs again whenever
        // onActivityCreated is called, for example when the fragment is recreated.
        startSocketService()
        setupViewPager()
    }

    private fun setupViewPager() {
        /*设置缓存, 其余fragment会被回收重新创建*/
        contact_viewpager.offscreenPageLimit = ContactTabs.timeLines.size

        // Uses this fragment's own manager, so the tab pages go with this fragment.
        val adapter = TimeLineAdapter(childFragmentManager)
        // The adapter must be set before setupWithViewPager, which builds the tabs from the
        // adapter's page titles.
        contact_viewpager.adapter = adapter

        // setupWithViewPager rebuilds the tab list from the adapter, so custom tab views can only
        // be attached after this call.
        contact_tab.setupWithViewPager(contact_viewpager)
        contact_viewpager.currentItem = 0

        // ContactTabs.timeLines decides the tab count; getTabAt returns null past the last tab,
        // which the safe call skips.
        val size = ContactTabs.timeLines.size
        for (i in 0 until size) {
            contact_tab.getTabAt(i)?.customView = adapter.createTabView(i)
        }

        contact_tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Reselecting applies the same style as selecting, so a tab that is already current
            // still gets 16sp, blue text and a hidden dot.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                (tab?.customView as PointTextView).apply {
                    textSize = 16f
                    setDotVisible(false)
                    setTextColor(ContextCompat.getColor(activity, R.color._007AFF))
                }
            }

            // Selecting a tab clears its dot for good; onTabUnselected never shows it again.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                (tab?.customView as PointTextView).apply {
                    textSize = 16f
                    setDotVisible(false)
                    setTextColor(ContextCompat.getColor(activity, R.color._007AFF))
                }
            }

            // The unselected style restores 14sp and grey text but leaves the dot hidden if it was
            // cleared earlier.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                (tab?.customView as PointTextView).apply {
                    textSize = 14f
                    setTextColor(ContextCompat.getColor(activity, R.color._9b9b9b))
                }
            }
        })
        // Tab 0 is already current after setupWithViewPager, and the listener was added after
        // that. Calling select on it fires onTabReselected, which gives the first tab its selected
        // style.
        contact_tab.getTabAt(0)?.select()
    }

    /**
     * 有dot 所以自己设置view
     */
    inner class TimeLineAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
        /**
         * Count, titles and pages are all indexed into ContactTabs, so ContactTabs.fragments needs
         * at least as many entries as timeLines.
         */
        override fun getCount() = ContactTabs.timeLines.size

        override fun getPageTitle(position: Int) = ContactTabs.timeLines[position].title

        /**
         * Pages are taken from ContactTabs.fragments by position, not newly built for each call.
         */
        override fun getItem(position: Int) = ContactTabs.fragments[position]

        /**
         * Builds the unselected look (14sp, grey), with the dot shown only where the timeline
         * entry's hasPoint is true.
         */
        fun createTabView(i: Int): View {
            val dotView = PointTextView(context)
            dotView.text = getPageTitle(i)
            dotView.gravity = Gravity.CENTER
            dotView.textSize = 14f
            dotView.setDotVisible(ContactTabs.timeLines[i].hasPoint)
            dotView.setTextColor(ContextCompat.getColor(activity, R.color._9b9b9b))
            return dotView
        }
    }

    /**
     * webSocket 服务
     */
    fun startSocketService() {
        // The intent is stored in the companion and handed to AppManager before the service
        // starts.
        serviceIntent = Intent(activity, WebSocketService::class.java)
        AppManager.setPendingIntent(serviceIntent)
        activity.startService(serviceIntent)
    }

    // Only calls super; no views or listeners are released here.
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
