/*
 * Fragment base that delays the first data load until the view is created and the page has been
 * shown to the user, then reports later visibility changes through onVisible, onFirstHidden and
 * onHidden. Visibility comes from setUserVisibleHint, as a pager delivers it, and from onResume
 * and onPause; the flags record which of these events have already happened once.
 */
package com.example.beixin;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

public abstract class BaseLazyFragment extends BaseFragment {

    private boolean loaded;
    private boolean skipFirstResume = true;
    private boolean firstVisible = true;
    private boolean firstHidden = true;

    /**
     * @param isVisibleToUser Whether visible to user or not
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if(firstVisible) {
                firstVisible = false;
                loadOnce();
            } else {
                onVisible();
            }
        } else {
            if (firstHidden) {
                firstHidden = false;
                onFirstHidden();
            } else {
                onHidden();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadOnce();
    }

    /**
     * 延迟加载，保证只在初始化后调用一次{@link #onLazyLoad()}，且在所在页面可见时执行
     */
    private synchronized void loadOnce() {
        // Reached at most twice, from onActivityCreated and from the first visible hint; the first
        // caller only sets loaded and the second runs onLazyLoad, so the load waits for both in
        // either order.
        if (loaded) {
            onLazyLoad();
        } else {
            loaded = true;
        }
    }

    /**
     * 在界面可见时加载数据，本方法只保证在初始化后调用一次
     */
    public abstract void onLazyLoad();

    /**
     * 当界面对用户可见时调用
     */
    public void onVisible(){}

    /**
     * 当界面第一次对用户隐藏时调用
     */
    public void onFirstHidden(){}

    /**
     * 当界面对用户隐藏时调用
     */
    public void onHidden(){}

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    public void onPause() {
        super.onPause();
        if(getUserVisibleHint()) {
            onHidden();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    public void onResume() {
        super.onResume();
        // The first resume comes with initial creation and is skipped so onVisible doesn't fire
        // alongside the initial load.
        if (skipFirstResume) {
            skipFirstResume = false;
            return;
        }
        if(getUserVisibleHint()) {
            onVisible();
        }
    }
}
