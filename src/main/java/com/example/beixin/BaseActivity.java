/*
 * Base activity that registers itself with AppManager for its whole lifetime, hides the soft
 * keyboard when a touch lands outside the focused EditText, and offers helpers for toasts, typed
 * view lookup and one progress dialog. The progressDialog field is shared by showProgress,
 * showWaiting and dismissProgress, so only the latest dialog opened through them is tracked.
 */
package com.example.beixin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.example.beixin.data.ToastHelper;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.example.zhangyi.bxzx_tob_android.R;

public class BaseActivity extends RxAppCompatActivity {


    public ProgressDialog progressDialog;

    /**
     * Read on every ACTION_DOWN; subclasses call setKeyboardHideEnabled(false) to keep the
     * keyboard up when tapping elsewhere.
     */
    private boolean keyboardHideEnabled = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 点击EditText以外区域
            if (!isKeyboardHideEnabled()){
                return super.dispatchTouchEvent(ev);
            }
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        // The event is always passed on after the check, so hiding the keyboard never consumes the
        // tap.
        return super.dispatchTouchEvent(ev);
    }

    // 获取InputMethodManager，隐藏软键盘
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // 判定是否需要隐藏
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // Example: an EditText at (20,100) sized 300x50 gives left 20, right 320, top 100,
            // bottom 150, so a tap at (10,120) is outside and hides the keyboard. The comparisons
            // are strict, so a tap exactly on an edge also counts as outside.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 如果用户点击的是EditText的话，保留该EditText的焦点
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Paired with popActivity in onDestroy so AppManager.finishAllActivities can reach every
        // live subclass.
        AppManager.getInstance().pushActivity(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().popActivity(this);
    }



    public void showProgress(String title, String contest) {
        // The old dialog is closed before the field is replaced, since nothing else would keep a
        // reference to dismiss it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(this, title, contest, true, false);
        // Replaces the false passed to show(): Back cancels the dialog, while the next line stops
        // taps outside it from doing so.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);


    }

    public void setKeyboardHideEnabled(boolean keyboardHideEnabled) {
        this.keyboardHideEnabled = keyboardHideEnabled;
    }

    public final <E extends View> E getView(int id) {
        // Unchecked cast to the caller's inferred type, so a wrong type fails with
        // ClassCastException at the call site.
        return (E) findViewById(id);
    }
    @UiThread
    public void showToast(String contest) {
        ToastHelper.getInstance(getApplicationContext()).show(contest);
    }

    public boolean isKeyboardHideEnabled() {
        return keyboardHideEnabled;
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showWaiting() {

        showProgress("", getString(R.string.action_waiting));
    }
}
