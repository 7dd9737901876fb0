/*
 * Shows one web page full screen. onCreate inflates the layout, then init reads the required "URL"
 * intent extra, turns on JavaScript and zoom in the WebView, and loads the page. A WebViewClient
 * shows loading_bar when a page starts and hides it when the page finishes or fails. Both the
 * toolbar up arrow and the back key finish the activity, so the page's own history is never
 * stepped back through.
 */
package com.pelvedor.swiftryde.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity() {
    var webUrl = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        init()
    }

    private fun init() {
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.title = ""
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }

        // Throws NullPointerException if the extra is absent, so every caller must supply a URL
        // string.
        webUrl = intent.getStringExtra("URL")!!

        web_view.settings.javaScriptEnabled = true
        web_view.isHorizontalScrollBarEnabled = false
        web_view.settings.setSupportZoom(true)
        web_view.settings.builtInZoomControls = true
        web_view.webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                loading_bar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String) {
                loading_bar.visibility = View.GONE
            }

            // The bar is also hidden here so that a failed request does not leave it showing.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                loading_bar.visibility = View.GONE
            }
        }
        web_view.loadUrl(webUrl)
    }

    override fun onResume() {
        super.onResume()
        AppController.mInstance.setCurrentActivity(this)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        finish()
    }
}
