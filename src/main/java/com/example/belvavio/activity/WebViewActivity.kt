/*
 * Shows a web page whose title and address arrive as intent extras, with a close control that
 * finishes the screen. The back key and onBackPressed step back through page history first and
 * only leave once none is left; onDestroy releases the web view before superclass teardown.
 */
package com.example.belvavio.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.example.beixin.BaseToolBarActivity
import com.example.belvavio.widget.ProgressWebView
import com.example.zhangyi.bxzx_tob_android.R
import kotlinx.android.synthetic.main.activity_webview.*

class WebViewActivity : BaseToolBarActivity() {

    val titleKey = "webview_title"
    val urlKey = "webview_url"
    private lateinit var title: String
    private lateinit var url: String

    companion object {

        fun newInstance(): WebViewActivity {
            return WebViewActivity()
        }

    }

    private fun loadPage() {
        if (url.isNotEmpty()) {
            if (url.startsWith("http")) {
                webView.loadUrl(url)
            } else {
                webView.loadUrl("http://${url}")
            }
        }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        // The intent must carry extras, and url must be set here before loadPage reads it.
        title = intent.extras!!.getString(titleKey)
        url = intent.extras!!.getString(urlKey)

        loadPage()
        setTitleText(title)
        closeView.visibility = View.VISIBLE
        closeView.setOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            true
        } else super.onKeyDown(keyCode, event)
    }

}
