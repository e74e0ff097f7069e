/* Part of the stand-in for com.jiang.android.multirecyclerview (see MultiRecyclerView.java). */
package com.jiang.android.multirecyclerview.inter;

public interface OnLoadMoreListener {
    void onLoadMore();
}
