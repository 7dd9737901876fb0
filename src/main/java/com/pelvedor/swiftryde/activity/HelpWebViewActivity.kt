/*
 * Loads the URL from the "URL" extra into a JavaScript-enabled WebView and keeps link navigation
 * inside it. The layout is set first because setupActionbar and setupWebview both use its views.
 * Back moves through the WebView's history and closes the activity only when no history is left.
 */
package com.pelvedor.swiftryde.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity
import kotlinx.android.synthetic.main.activity_help_webview.*

class HelpWebViewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_help_webview)
        setupActionbar()
        setupWebview()
    }

    private fun setupWebview() {
        webview.settings.javaScriptEnabled = true

        webview.webViewClient = MyWebViewClient()

        webview.loadUrl(intent.getStringExtra("URL"))
    }

    override fun onResume() {
        super.onResume()
        AppController.mInstance.setCurrentActivity(this)
    }

    private fun setupActionbar() {
        back_iv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    // super is not called: finish is the only way this handler closes the activity.
    override fun onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack()
        } else finish()

    }

    private inner class MyWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Load the url inside the webView
            view.loadUrl(url)
            // Returning true tells the WebView that the app has handled the URL, so the page
            // loaded above stays in this view.
            return true
        }
    }
}
