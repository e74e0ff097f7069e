/*
 * Part of the stand-in for com.jiang.android.multirecyclerview (see MultiRecyclerView.java): an
 * adapter whose item view type is the layout id that getLayoutID gives for the position.
 */
package com.jiang.android.multirecyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public abstract int getLayoutID(int position);

    public abstract boolean clickable();

    public abstract void onBindView(BaseViewHolder holder, int position);

    public void onItemClick(View view, int position) {
    }

    @Override
    public int getItemViewType(int position) {
        return getLayoutID(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        if (clickable()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v, holder.getAdapterPosition());
                }
            });
        }
        onBindView(holder, position);
    }
}
