/*
 * Base fragment that inflates its layout from getLayoutId() once and returns that same view on
 * later onCreateView calls, with progress-dialog and toast helpers like those of BaseActivity.
 * rootView and progressDialog are public, so subclasses read them directly.
 */
package com.example.beixin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.beixin.data.ToastHelper;
import com.trello.rxlifecycle2.components.support.RxFragment;

public abstract class BaseFragment extends RxFragment {


    public View rootView;

    public final <E extends View> E findView(View parent, int id) {
        return parent.findViewById(id);
    }

    public ProgressDialog progressDialog;

    public void showProgress(String title, String contest) {
        if (progressDialog != null)
            progressDialog.dismiss();
        // Needs an attached fragment, because getActivity() supplies the dialog's context.
        progressDialog = ProgressDialog.show(getActivity(), title, contest, true, false);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @UiThread
    public void showToast(String contest) {
        // Skipped when detached, since getActivity() is null then.
        if (getActivity()!=null)
        ToastHelper.getInstance(getActivity().getApplicationContext()).show(contest);
    }

    /** The fragment's view; throws when it has none (before onCreateView or after onDestroyView). */
    public View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view");
        }
        return view;
    }

    @LayoutRes
    public abstract int getLayoutId();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable  ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);

        }
        // A reused view may still sit in its old container, and adding a View that already has a
        // parent throws IllegalStateException, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
}
