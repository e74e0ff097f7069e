package com.example.beixin.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView adapter in which the view type is the layout resource id: onCreateViewHolder
 * inflates viewType directly, so getViewType must return a layout id.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter {

    public abstract int getViewType(int position);

    /**
     * The click listener reads the holder's adapter position when clicked, so it stays right after
     * items are inserted or removed without a rebind. Binding itself uses the holder's current
     * layout position.
     */
    public void bindItem(final BaseViewHolder holder, final int position){
        // When items are not clickable, no listener is set here, so a recycled view keeps any
        // listener it already had.
        if(isItemClickable()){
            holder.getView().setClickable(true);
            holder.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After a full data change the adapter position is unknown until the next
                    // layout; the row then still shows what it was bound with.
                    int current = holder.getAdapterPosition();
                    onItemClick(v, current != RecyclerView.NO_POSITION ? current : position);
                }
            });
        }
        bindViewHolder(holder,holder.getLayoutPosition());
    }

    public abstract boolean isItemClickable();

    public abstract void bindViewHolder(BaseViewHolder holder, int position);

    public void onItemClick(View v, int postion) {
    }

    public BaseViewHolder createBaseViewHolder(ViewGroup parentView, int layoutId) {
        View view = LayoutInflater.from(parentView.getContext()).inflate(layoutId, parentView, false);
        return new BaseViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, viewType);
    }
}
