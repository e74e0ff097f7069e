/*
 * Shows one published task as two swipeable tabs, a detail page and an answer page, chosen by the
 * resource id and type code from the launching intent. onCreate reads the intent, builds the
 * title, binds the views, fills the page and label lists, and only then builds the pager, because
 * the adapter and the tab loop read those lists by index.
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
import com.example.belvavio.fragment.FinderAnswerFragment;
import com.example.belvavio.fragment.FinderDetailFragment;
import com.example.belvavio.widget.PointTextView;
import com.example.zhangyi.bxzx_tob_android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业/练习/导学详情页，分详情与答案两个标签
 */
public class FinderDetailActivity extends BaseToolBarActivity {
    /**
     * Pages and tab labels are parallel lists: initFragments adds to both in the same order, so
     * index i of one matches index i of the other.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String resourceId;
    private int type;
    private String typeName;

    private void initFragments() {
        titles.add("详情");
        // Only the detail page gets the type code; the answer page gets just the resource id.
        fragments.add(FinderDetailFragment.newInstance(resourceId, type));
        titles.add("答案");
        fragments.add(FinderAnswerFragment.newInstance(resourceId));
    }

    private void readIntent() {
        resourceId = getIntent().getStringExtra("resource_id");
        // A missing type extra falls back to 1, which onCreate shows as "作业".
        type = getIntent().getIntExtra("type", 1);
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
        // setupWithViewPager makes one tab per adapter page, so getTabAt(i) below finds a tab for
        // each index. The adapter gives no page titles, so the custom views supply the visible
        // labels.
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
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                PointTextView textView = (PointTextView) tab.getCustomView();
                textView.setTextSize(16);
                textView.setDotVisible(false);
                textView.setTextColor(ContextCompat.getColor(FinderDetailActivity.this, R.color._007AFF));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                PointTextView textView = (PointTextView) tab.getCustomView();
                textView.setTextSize(14);
                textView.setDotVisible(false);
                textView.setTextColor(ContextCompat.getColor(FinderDetailActivity.this, R.color._9b9b9b));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                PointTextView textView = (PointTextView) tab.getCustomView();
                textView.setTextSize(16);
                textView.setDotVisible(false);
                textView.setTextColor(ContextCompat.getColor(FinderDetailActivity.this, R.color._007AFF));
                onReselect();
            }
        });
        // Tab 0 was selected before the listener was added, so it still has the grey 14sp style.
        // Selecting the current tab again is reported as a reselect, and onTabReselected gives it
        // the blue 16sp style.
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
        readIntent();
        // Type 1 gives "作业", 2 gives "练习", and any other value gives "导学". The title is that word
        // plus "详情".
        if (type == 1) {
            typeName = "作业";
        } else if (type == 2) {
            typeName = "练习";
        } else {
            typeName = "导学";
        }
        setTitleText(typeName + "详情");
        bindViews();
        initFragments();
        setupViewPager();
    }
}
