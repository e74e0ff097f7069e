/*
 * Base for lazily loaded index-page fragments that memoizes findViewById results per id in a map
 * and empties the map when the view is destroyed, so lookups after a new view is created search
 * the new hierarchy; subclasses supply loadOnce.
 */
package com.example.belvavio.fragment;

import android.view.View;

import com.example.beixin.BaseLazyFragment;

import java.util.HashMap;

/**
 * 首页fragment模版
 */

public abstract class BaseIndexFragment extends BaseLazyFragment {

    private HashMap viewCache;

    public View findCachedView(int viewId){
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(viewId));
        if(view == null) {
            View root = this.getView();
            // With no root view, before onCreateView or after destruction, null is returned and
            // nothing is stored.
            if(root == null) {
                view = null;
            } else {
                view = root.findViewById(viewId);
                this.viewCache.put(Integer.valueOf(viewId), view);
            }
        }

        return view;
    }

    public abstract void loadOnce();

    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }
}
