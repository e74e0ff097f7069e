/*
 * Part of the stand-in for com.jiang.android.multirecyclerview, which no registry serves (see
 * MultiRecyclerView.java): a holder that finds child views by id once and keeps them.
 */
package com.jiang.android.multirecyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
