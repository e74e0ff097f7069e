/*
 * Part of the stand-in for com.jiang.android.multirecyclerview (see MultiRecyclerView.java): lets a
 * screen dress the loading, empty and error views and react to a tap on them.
 */
package com.jiang.android.multirecyclerview;

import android.view.View;

import com.jiang.android.multirecyclerview.adapter.BaseViewHolder;

public interface OtherStateBindImpl {
    void onBindView(BaseViewHolder holder, MultiRecyclerView.ViewState viewState);

    void onItemClick(View view, MultiRecyclerView.ViewState viewState);
}
