/*
 * Shows a paged, pull-to-refresh list of items for one course and teacher, read from a
 * FinderListViewModel that holds the arguments, the loaded items and the load and delete outcomes.
 * initViews wires the adapter, swipe refresh and load-more to viewModel.loadList, and observes
 * four LiveData streams. The refreshing flag is shared by these callbacks: each request sets it,
 * and each result checks it to decide whether to stop the refresh spinner or the load-more footer.
 * Tapping a row opens a detail screen. Each row also has delete and publish actions; delete first
 * asks for confirmation.
 */
package com.example.belvavio.fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.arch.lifecycle.LifecycleObserver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.example.beixin.BaseFragment;
import com.example.beixin.activity.FinderDetailActivity;
import com.example.beixin.activity.FinderPublshActivity;
import com.example.beixin.adapter.BaseAdapter;
import com.example.beixin.adapter.BaseViewHolder;
import com.example.belvavio.model.FinderItemModel;
import com.example.belvavio.viewmodel.FinderListViewModel;
import com.example.zhangyi.bxzx_tob_android.R;
import com.jiang.android.multirecyclerview.MultiRecyclerView;
import com.jiang.android.multirecyclerview.inter.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class FinderListFragment extends BaseFragment implements LifecycleObserver {

    private FinderListViewModel viewModel;
    /**
     * Local copy that backs the adapter: the items observer rewrites it and every adapter callback
     * indexes into it by position.
     */
    private List<FinderItemModel> items = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private MultiRecyclerView recyclerView;

    private TextView titleView;
    /**
     * True for a full reload and false for a load-more request; it starts true, so the first load
     * in initViews is treated as a refresh.
     */
    private boolean refreshing = true;


    /**
     * The bundle keys written here are the ones readArguments reads back, so a key renamed in one
     * place must be renamed in the other.
     */
    public static FinderListFragment newInstance(String courseId, String teacherId, String title, int publishType) {
        Bundle args = new Bundle();
        args.putString("course_id", courseId);
        args.putString("teacher_id", teacherId);
        args.putString("title", title);
        args.putInt("type", publishType);
        FinderListFragment fragment = new FinderListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_finder_list;
    }

    /**
     * The order matters: the view model must exist before readArguments writes into it, and
     * bindViews must fill the view fields before initViews uses them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(FinderListViewModel.class);
        readArguments();
        bindViews();
        initViews();
    }

    private void initViews() {
        // The title shown is the "title" argument, which readArguments puts in viewModel.title.
        titleView.setText(viewModel.title);
        recyclerView.config(new BaseAdapter() {
            @Override
            public boolean isItemClickable() {
                return true;
            }

            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(getActivity(), FinderDetailActivity.class);
                // The detail screen gets the row's resource id under "resource_id" and the
                // fragment's publishType under "type".
                intent.putExtra("resource_id", items.get(position).getResource_ID());
                intent.putExtra("type", viewModel.publishType);
                startActivity(intent);
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public int getViewType(int viewType) {
                return R.layout.item_finder;
            }

            @Override
            public void bindViewHolder(final BaseViewHolder holder, final int position) {
                TextView title = (TextView) holder.findView(R.id.item_title);
                TextView content = (TextView) holder.findView(R.id.item_desc);
                AppCompatTextView user = (AppCompatTextView) holder.findView(R.id.item_publish_user);
                AppCompatTextView delete = (AppCompatTextView) holder.findView(R.id.item_delete);
                AppCompatTextView publish = (AppCompatTextView) holder.findView(R.id.item_publish);

                // When publishType is 3 the row heading is the resource title; for any other type
                // it is the resource description.
                if (viewModel.publishType == 3) {
                    title.setText(items.get(position).getResource_Title());
                } else {
                    title.setText(items.get(position).getResource_Description());
                }
                // Subtitle built from the creator name, creation time and update time, each time
                // preceded by a short label.
                content.setText(items.get(position).getCreateName() + "  创建于" + items.get(position).getCreateTime() + "  更新于" + items.get(position).getUpdateTime());
                String publishUser;
                // An empty or null Class_ID hides the published line; otherwise its
                // comma-separated values are rejoined with the "、" separator, so "a,b" is shown as
                // "a、b" after the label.
                if (TextUtils.isEmpty(items.get(position).getClass_ID())) {
                    user.setVisibility(View.GONE);
                } else {
                    publishUser = items.get(position).getClass_ID();
                    publishUser = publishUser.replace(",", "、");
                    publishUser = "已发布: " + publishUser;
                    user.setVisibility(View.VISIBLE);
                    user.setText(publishUser);
                }

                // Listeners are set again on every bind because holders are recycled; each one
                // captures the position of the row it was bound to.
                delete.setClickable(true);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDelete(position);
                    }
                });

                publish.setClickable(true);
                publish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPublish(position);
                    }
                });
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh marks the request as a full reload before it asks the view model
                // for data.
                refreshing = true;
                viewModel.loadList(refreshing);
            }
        });

        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more clears the flag, so the result stops the footer instead of the refresh
                // spinner.
                refreshing = false;
                viewModel.loadList(refreshing);
            }
        });

        // Runs for each new item list. It stops whichever indicator the last request started, then
        // shows the content.
        viewModel.items.observe(this, new Observer<List<FinderItemModel>>() {
            @Override
            public void onChanged(@Nullable List<FinderItemModel> list) {
                if (refreshing) {
                    refreshLayout.setRefreshing(false);
                } else {
                    recyclerView.loadMoreComplete();
                }
                // The emitted list replaces the local list rather than being appended to it.
                items.clear();
                items.addAll(list);
                recyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
                recyclerView.getAdapter().notifyDataSetChanged();
                // Load-more stays enabled only while the list holds at least pageNum times 9
                // items. For example, with pageNum 2 the threshold is 18, so 15 items turn
                // load-more off and 18 leave it on.
                if (items.size() < viewModel.pageNum * 9) {
                    recyclerView.setLoadMoreEnabled(false);
                } else {
                    recyclerView.setLoadMoreEnabled(true);
                }
            }
        });

        // A failed reload replaces the list with the error view. A failed load-more keeps the
        // current rows, stops the footer and shows the message as a toast.
        viewModel.loadError.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String errorMessage) {
                if (refreshing) {
                    refreshLayout.setRefreshing(false);
                    recyclerView.setViewState(MultiRecyclerView.ViewState.ERROR);
                } else {
                    recyclerView.loadMoreComplete();
                    showToast(errorMessage);
                }
            }
        });
        // An empty result on reload shows the empty view. On load-more it only stops the footer
        // and turns further paging off.
        viewModel.emptyMessage.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String emptyMessage) {
                if (refreshing) {
                    refreshLayout.setRefreshing(false);
                    recyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
                } else {
                    recyclerView.loadMoreComplete();
                    recyclerView.setLoadMoreEnabled(false);
                }
            }
        });
        viewModel.deleteError.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@android.support.annotation.Nullable String errorMessage) {
                showToast(errorMessage);
            }
        });
        // Initial fetch, sent with refreshing still true, so its result is handled like a
        // pull-to-refresh.
        viewModel.loadList(refreshing);
        recyclerView.setViewState(MultiRecyclerView.ViewState.LOADING);
    }

    /**
     * The publish screen gets the row's resource, teacher and course ids plus publishType, under
     * keys that differ from the ones used for the detail screen.
     */
    private void openPublish(int position) {
        Intent intent = new Intent(getActivity(), FinderPublshActivity.class);
        intent.putExtra("resourceid", items.get(position).getResource_ID());
        intent.putExtra("teacherid", items.get(position).getTeacher_ID());
        intent.putExtra("courseid", items.get(position).getCourse_ID());
        intent.putExtra("publishType", viewModel.publishType);
        startActivity(intent);
    }

    /**
     * viewModel.deleteItem runs only when the positive button is pressed; the negative button does
     * nothing beyond the dialog's own dismissal.
     */
    private void confirmDelete(final int position) {
        new AlertDialog.Builder(getActivity())
                .setMessage("确定删除这一条?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewModel.deleteItem(position);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
    }

    /**
     * getArguments() returns null unless arguments were set, as newInstance does, so creating the
     * fragment any other way fails here. A missing "type" reads as 0.
     */
    private void readArguments() {
        viewModel.title = getArguments().getString("title");
        viewModel.teacherId = getArguments().getString("teacher_id");
        viewModel.courseId = getArguments().getString("course_id");
        viewModel.publishType = getArguments().getInt("type");
    }


    /**
     * Looks up the three views in rootView, the inflated layout from BaseFragment; initViews
     * depends on these fields being set.
     */
    private void bindViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.finder_list_refresh);
        recyclerView = (MultiRecyclerView) rootView.findViewById(R.id.finder_list_rv);
        titleView = (TextView) rootView.findViewById(R.id.finder_list_title);
    }

}
