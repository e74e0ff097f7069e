/*
 * Lists a teacher's published tasks for one course in three tabs, one per task type code. The
 * title, teacher id and course id come from the intent and go unchanged to each FinderListFragment
 * along with its type code. The pager, labels and tab styling are built the same way as on the
 * detail screen, ending with tab 0 selected.
 */
package com.example.beixin.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;

import com.example.beixin.BaseFragment;
import com.example.beixin.BaseToolBarActivity;
import com.example.belvavio.fragment.FinderListFragment;
import com.example.belvavio.widget.PointTextView;
import com.example.zhangyi.bxzx_tob_android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布任务列表页，按导学、练习、作业分标签展示
 */
public class FinderListActivity extends BaseToolBarActivity {

    private String courseId;
    private String title;
    private List<BaseFragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String teacherId;

    /**
     * The tab order is 3, 2, 1. Each label is the word FinderDetailActivity uses for that code: 3
     * is "导学", 2 is "练习" and 1 is "作业".
     */
    private void initFragments() {
        titles.add("导学");
        fragments.add(FinderListFragment.newInstance(courseId, teacherId, title, 3));
        titles.add("练习");
        fragments.add(FinderListFragment.newInstance(courseId, teacherId, title, 2));
        titles.add("作业");
        fragments.add(FinderListFragment.newInstance(courseId, teacherId, title, 1));
    }

    /**
     * There are no defaults here. A missing extra makes getStringExtra return null, and that null
     * is passed to all three fragments.
     */
    private void readIntent() {
        title = getIntent().getStringExtra("title");
        teacherId = getIntent().getStringExtra("teacher_id");
        courseId = getIntent().getStringExtra("course_id");
    }

    private void setupViewPager() {
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
        // One tab is created per page, so getTabAt(i) in the loop below has a tab for each index
        // from 0 to 2. The labels come only from the custom views.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        for (int i = 0; i < fragments.size(); i++) {
            PointTextView textView = new PointTextView(this);
            textView.setText(titles.get(i));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(14);
            textView.setDotVisible(false);
            textView.setTextColor(ContextCompat.getColor(this, R.color._9b9b9b));
            tabLayout.getTabAt(i).setCustomView(textView);
        }
        // Selected and reselected tabs get 16sp blue text and unselected ones 14sp grey. The dot
        // stays hidden in every state.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                PointTextView textView = (PointTextView) tab.getCustomView();
                textView.setTextSize(16);
                textView.setDotVisible(false);
                textView.setTextColor(ContextCompat.getColor(FinderListActivity.this, R.color._007AFF));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                PointTextView textView = (PointTextView) tab.getCustomView();
                textView.setTextSize(14);
                textView.setDotVisible(false);
                textView.setTextColor(ContextCompat.getColor(FinderListActivity.this, R.color._9b9b9b));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                PointTextView textView = (PointTextView) tab.getCustomView();
                textView.setTextSize(16);
                textView.setDotVisible(false);
                textView.setTextColor(ContextCompat.getColor(FinderListActivity.this, R.color._007AFF));
                onReselect();
            }
        });
        // setupWithViewPager selected tab 0 before this listener existed, so that tab still has
        // the grey style. Selecting it again is reported as a reselect, which applies the blue
        // style.
        tabLayout.getTabAt(0).select();
    }

    private void onReselect() {
    }

    private void bindViews() {
        tabLayout = getView(R.id.finder_list_tabs);
        viewPager = getView(R.id.finder_list_vp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finder_list);
        setTitleText("发布任务");
        readIntent();
        bindViews();
        initFragments();
        setupViewPager();
    }
}
