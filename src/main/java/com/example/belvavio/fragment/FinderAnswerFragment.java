/*
 * Shows a resource's answer images in a three-column grid and opens a full-screen pager on tap.
 * onActivityCreated reads the resource id from arguments, configures the grid with an adapter that
 * reads fileUrls, sets LOADING and then requests the image URLs. The callback refills fileUrls and
 * previewUrls from comma-separated response strings and switches the grid to CONTENT, EMPTY or
 * ERROR. The adapter and the callback share fileUrls, so that list is cleared and refilled in
 * place rather than replaced.
 */
package com.example.belvavio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.beixin.BaseFragment;
import com.example.beixin.GlideApp;
import com.example.beixin.adapter.BaseAdapter;
import com.example.beixin.adapter.BaseViewHolder;
import com.example.belvavio.data.CommonUtils;
import com.example.belvavio.model.BaseModel;
import com.example.belvavio.model.FinderAnswerModel;
import com.example.belvavio.model.NormalCallBack;
import com.example.belvavio.widget.PhotoPagerActivity;
import com.example.zhangyi.bxzx_tob_android.R;
import com.jiang.android.multirecyclerview.MultiRecyclerView;
import com.bravirio.okhttptask.OkHttpTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

public class FinderAnswerFragment extends BaseFragment {
    private MultiRecyclerView recyclerView;


    private String resourceId;
    /**
     * Backing list of the grid: its size is the item count and its order is the pager order.
     */
    private List<String> fileUrls = new ArrayList<>();
    /**
     * Refilled from preview_url alongside fileUrls; the grid and pager in this class read
     * fileUrls.
     */
    private List<String> previewUrls = new ArrayList<>();

    /**
     * Stores the id under "resource", which onActivityCreated reads back; a fragment built without
     * these arguments has null getArguments() there.
     */
    public static FinderAnswerFragment newInstance(String resourceId) {
        Bundle bundle = new Bundle();
        bundle.putString("resource", resourceId);
        FinderAnswerFragment answerFragment = new FinderAnswerFragment();
        answerFragment.setArguments(bundle);
        return answerFragment;
    }

    private void loadImageUrls() {
        OkHttpTask.get()
                .url("http://service.campus.example/tchTask/getResourceImageUrl")
                .param("resourceId", resourceId)
                .build()
                .queue(new NormalCallBack<BaseModel<FinderAnswerModel>>() {
                    public void handleResult(BaseModel<FinderAnswerModel> data, Integer integer) {
                        // An empty file_url shows the empty state; a value like "a.jpg,b.jpg"
                        // splits into two grid items in that order.
                        if (TextUtils.isEmpty(data.getData().getFile_url())) {
                            recyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
                        } else {
                            fileUrls.clear();
                            fileUrls.addAll(Arrays.asList(data.getData().getFile_url().split(",")));
                            previewUrls.clear();
                            previewUrls.addAll(Arrays.asList(data.getData().getPreview_url().split(",")));
                            recyclerView.setViewState(MultiRecyclerView.ViewState.CONTENT);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void empty(Integer integer) {
                        recyclerView.setViewState(MultiRecyclerView.ViewState.EMPTY);
                    }

                    @Override
                    public void error(Call call, String err, Integer id) {
                        recyclerView.setViewState(MultiRecyclerView.ViewState.ERROR);
                    }

                    // Delegates to handleResult so the response parsing lives in one place.
                    @Override
                    public void success(BaseModel<FinderAnswerModel> o, Integer integer) {
                        handleResult(o, integer);
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_rv;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        resourceId = getArguments().getString("resource");
        recyclerView = (MultiRecyclerView) rootView.findViewById(R.id.answer_rv);
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.config(new GridLayoutManager(getActivity(), 3), new BaseAdapter() {
            @Override
            public int getViewType(int position) {
                return R.layout.item_publish_imgs;
            }

            @Override
            public void onItemClick(View v, int position) {
                // The pager receives the tapped index and the full URL list, so it opens on that
                // image and can move through the rest.
                Intent intent = new Intent(getActivity(), PhotoPagerActivity.class);
                intent.putExtra("list_position", position);
                // The cast holds because fileUrls is created as an ArrayList and is only refilled
                // in place, never reassigned.
                intent.putStringArrayListExtra("lists", (ArrayList<String>) fileUrls);
                startActivity(intent);
            }

            @Override
            public void bindViewHolder(BaseViewHolder holder, int position) {
                ImageView imageView = (ImageView) holder.findView(R.id.item_jiaxiao_publish_img_bg);
                ImageView deleteImg = (ImageView) holder.findView(R.id.item_jiaxiao_publish_img_delete);
                // The shared item layout carries a delete badge; this grid offers no removal, so
                // it is hidden.
                deleteImg.setVisibility(View.GONE);
                // Relative paths are made absolute through CommonUtils.toAbsoluteUrl, and Glide
                // keeps both source and transformed images in its disk cache.
                GlideApp.with(getActivity()).loadAny(CommonUtils.toAbsoluteUrl(getActivity(), fileUrls.get(position))).setDiskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
            }

            @Override
            public boolean isItemClickable() {
                return true;
            }

            @Override
            public int getItemCount() {
                return fileUrls.size();
            }
        });
        // LOADING is shown until the callback replaces it with CONTENT, EMPTY or ERROR.
        recyclerView.setViewState(MultiRecyclerView.ViewState.LOADING);
        loadImageUrls();
    }
}
