/*
 * Adds a horizontal ProgressBar as a child of the WebView at construction and drives it from
 * WebChromeClient progress, hiding it once progress reaches 100.
 */
package com.example.belvavio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * A WebView with a thin loading bar along its top; links open inside it and scripts run.
 */
public class ProgressWebView extends WebView {
    private final ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Full width and 3 dp high, placed at x 0, y 0 through the absolute LayoutParams that
        // WebView inherits.
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (3 * getResources().getDisplayMetrics().density), 0, 0));
        addView(progressBar);
        getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient set, navigations load in this view instead of being handed to
        // another app.
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
