/*
 * Discovery tab listing the selected term's courses followed by fixed rows, where the first row
 * collapses or expands the list. It gets a FinderViewModel scoped to the host MainActivity and
 * registers with it as a term listener. A term pick goes through viewModel.setTerm; the
 * selectedTerm observer updates the header label and calls loadCourses, and the courses observer
 * rebinds the list. The adapter reads the shared courses list and the expanded flag, mapping
 * visible rows to list indexes when collapsed.
 */
package com.example.belvavio.fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.example.beixin.BaseFragment;
import com.example.beixin.activity.FinderListActivity;
import com.example.beixin.activity.KaoQingTongJiActivity;
import com.example.beixin.activity.MainActivity;
import com.example.beixin.adapter.BaseAdapter;
import com.example.beixin.adapter.BaseViewHolder;
import com.example.belvavio.model.KeChengLocalModel;
import com.example.belvavio.model.XueQiXueNianModel;
import com.example.belvavio.viewmodel.FinderViewModel;
import com.example.beixin.widget.IconTextView;
import com.example.zhangyi.bxzx_tob_android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现
 */
public class FinderFragment extends BaseFragment implements MainActivity.OnTermSelectedListener {


    private RecyclerView recyclerView;

    private FinderViewModel viewModel;
    private TextView schoolTermView;
    /**
     * Refilled in place on each load so the adapter keeps reading the same list.
     */
    private List<KeChengLocalModel> courses = new ArrayList<>();

    /**
     * When false only four rows show: row 0 and the last three entries of courses.
     */
    public boolean expanded = true;

    public static FinderFragment newInstance() {
        return new FinderFragment();
    }

    private void bindCourses(List<KeChengLocalModel> _courses) {
        courses.clear();
        courses.addAll(_courses);
        // The adapter is created on the first load only; later loads just notify it.
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(new BaseAdapter() {
                @Override
                public int getViewType(int position) {
                    return R.layout.item_finer_fragment;
                }

                @Override
                public void onItemClick(View v, int position) {
                    /**
                     * 展开逻辑处理
                     */
                    if (position == 0) {
                        // Row 0 toggles the mode and redraws; with 10 courses the item count
                        // switches between 10 and 4.
                        expanded = !expanded;
                        notifyDataSetChanged();
                        return;
                    }

                    // Collapsed, rows 1 to 3 map to the last three entries: with 10 courses row 1
                    // is index 7 and row 3 is index 9. Row 0 has already returned, so no position
                    // check is needed here.
                    int _newPosition = position;
                    if (!expanded) {
                        _newPosition = position + courses.size() - 4;
                    }
                    // The last two entries ignore taps; with 10 courses those are indexes 8 and 9.
                    if (_newPosition == courses.size() - 1 || _newPosition == courses.size() - 2) {
                        return;
                    }

                    //考勤统计的逻辑
                    if (_newPosition == courses.size() - 3) {
                        // The entry third from the end opens attendance statistics instead of a
                        // course list.
                        startActivity(new Intent(getActivity(), KaoQingTongJiActivity.class));
                        return;
                    }
                    // Every other entry opens FinderListActivity for that course, passing its
                    // teacher id, course id and name.
                    Intent intent = new Intent(getActivity(), FinderListActivity.class);
                    intent.putExtra("teacher_id", courses.get(_newPosition).getTeacher_id());
                    intent.putExtra("course_id", courses.get(_newPosition).getId());
                    intent.putExtra("title", courses.get(_newPosition).getName());
                    startActivity(intent);

                }

                @Override
                public void bindViewHolder(BaseViewHolder holder, int position) {
                    int _newPosition = position;
                    // Same mapping as onItemClick, but row 0 is excluded here because
                    // bindViewHolder also draws it.
                    if (!expanded && position > 0) {
                        _newPosition = position + courses.size() - 4;
                    }
                    IconTextView itemIcon = (IconTextView) holder.findView(R.id.item_finder_icon);
                    TextView itemTitle = (TextView) holder.findView(R.id.item_finder_title);
                    TextView itemExpand = (TextView) holder.findView(R.id.item_finder_in);
                    itemTitle.setText(courses.get(_newPosition).getName());
                    // Entries without an id are drawn as fixed rows with an icon, its background
                    // color and a white selector; course entries hide the icon and use the grey
                    // selector.
                    if (TextUtils.isEmpty(courses.get(_newPosition).getId())) {
                        itemIcon.setVisibility(View.VISIBLE);
                        itemIcon.setText(courses.get(_newPosition).getIcon());
                        itemIcon.setBackgroundDrawable(getResources().getDrawable(courses.get(_newPosition).getIconBgColor()));
                        holder.getView().setBackgroundResource(R.drawable.selector_ffffff);
                    } else {
                        itemIcon.setVisibility(View.GONE);
                        holder.getView().setBackgroundResource(R.drawable.selector_f9f9f9);
                    }
                    // Only entries flagged by getIndicator show the arrow, pointing up while
                    // expanded and down while collapsed.
                    if (!courses.get(_newPosition).getIndicator()) {
                        itemExpand.setVisibility(View.GONE);
                    } else {
                        itemExpand.setVisibility(View.VISIBLE);
                        if (expanded) {
                            itemExpand.setText(getResources().getString(R.string.icon_indicator_up));
                        } else {
                            itemExpand.setText(getResources().getString(R.string.icon_indicator_down));
                        }
                    }
                }

                @Override
                public boolean isItemClickable() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    // Collapsed mode needs at least four entries, because rows 1 to 3 map to
                    // indexes size-3 through size-1.
                    return expanded ? courses.size() : 4;
                }
            });
        }
    }

    private void observeData() {
        viewModel.courses.observe(this, new Observer<List<KeChengLocalModel>>() {
            @Override
            public void onChanged(@Nullable List<KeChengLocalModel> keChengLocalModels) {
                bindCourses(keChengLocalModels);
            }
        });
        viewModel.selectedTerm.observe(this, new Observer<XueQiXueNianModel>() {
            @Override
            public void onChanged(@Nullable XueQiXueNianModel model) {
                // Year and term are concatenated without a separator, and each term change reloads
                // courses for that term id.
                schoolTermView.setText(model.getSchool_Year() + model.getSchool_Term());
                viewModel.loadCourses(model.getSchool_Term_ID());
            }
        });
    }

    private void bindViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.finder_rv);
        schoolTermView = (TextView) rootView.findViewById(R.id.finder_xueqi);
    }

    @Override
    public void onTermSelected(XueQiXueNianModel term, int year) {
        // Routes the pick through the shared view model so the selectedTerm observer does the
        // label update and reload.
        viewModel.setTerm(term);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_finder_layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Activity-scoped, so the view model lives as long as MainActivity; the cast on the next
        // line requires MainActivity as host.
        viewModel = ViewModelProviders.of(getActivity()).get(FinderViewModel.class);
        ((MainActivity) getActivity()).addTermListener(this);
        bindViews();
        // Runs after bindViews because the observers write to recyclerView and schoolTermView.
        observeData();
    }
}
