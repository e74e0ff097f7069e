/*
 * Wraps a RecyclerView row and caches its child views by id, so repeated binds avoid findViewById.
 * Its setters resolve views through that cache and return the holder, so calls can be chained.
 */
package com.example.beixin.adapter;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder{
    protected View itemView;
    protected final SparseArray<View> views = new SparseArray<View>();

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    public View getView() {
        return itemView;
    }

    /** The callers' name for findView. */
    public <T extends View> T getView(@IdRes int viewId) {
        return findView(viewId);
    }

    /**
     * A lookup that finds nothing stores null, which SparseArray.get cannot tell apart from a
     * miss, so such ids are searched again on each call.
     */
    public <T extends View> T findView(@IdRes int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: the caller's T must match the view's real type, or a ClassCastException
        // appears at the call site.
        return (T) view;
    }

    public BaseViewHolder setText(@IdRes int viewId, String value) {
        TextView tv = findView(viewId);
        tv.setText(value);
        return this;
    }

    public BaseViewHolder setBackgroundColor(@IdRes int viewId, int value) {
        findView(viewId).setBackgroundColor(value);
        return this;
    }

    public BaseViewHolder setVisibility(@IdRes int viewId, int value) {
        // Only VISIBLE, GONE and INVISIBLE are applied; any other value leaves the view as it is.
        switch (value) {
            case View.VISIBLE:
                findView(viewId).setVisibility(View.VISIBLE);
                break;
            case View.GONE:
                findView(viewId).setVisibility(View.GONE);
                break;
            case View.INVISIBLE:
                findView(viewId).setVisibility(View.INVISIBLE);
                break;
        }
        return this;
    }

    public BaseViewHolder setTextColor(int viewId, int value) {
        TextView tv = findView(viewId);
        tv.setTextColor(value);
        return this;
    }
}
