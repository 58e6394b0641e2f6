/*
 * Shows the page named by the intent's "url" extra in a WebView with JavaScript and DOM storage
 * enabled, and uses the "from" extra as the title. onCreate reads the extras before binding and
 * setup, because setupWebview needs both values. The client keeps link navigation inside the
 * WebView and hides the progress bar when a page finishes. The back control closes the activity.
 */
package com.zalravik.wallpapers.views.webview

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.zalravik.wallpapers.R
import com.zalravik.wallpapers.databinding.ActivityWebViewBinding

class WebViewActivity : AppCompatActivity() {
    private lateinit var binding: ActivityWebViewBinding
    private var url : String =""
    var from : String =""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getData()
        setupBinding()
        setupWebview()
    }

    private fun setupWebview() {
        binding.webviewSec.getSettings().setJavaScriptEnabled(true)
        binding.webviewSec.getSettings().setDomStorageEnabled(true)

        binding.webviewSec.setWebViewClient(client)
        binding.webviewSec.setOverScrollMode(View.OVER_SCROLL_NEVER)
        binding.webviewSec.loadUrl(url)

        binding.title.setText(from)
    }

    /**
     * Created at construction, before onCreate. It reads binding only inside callbacks, which run
     * after setupBinding.
     */
    private val client: WebViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Load the URL within the WebView itself.
            if (url != null) {
                if (view != null) {
                    view.loadUrl(url)
                }
            }
            // Returning true tells the WebView the app handled the request itself, so the page
            // loads here instead of in an outside browser.
            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The bar is only hidden here and nothing shown shows it again, so later loads run
            // without it.
            binding.progressBar2.setVisibility(View.GONE)
        }
    }

    private fun getData() {
        if(intent != null){
            // Calling toString on a missing extra yields the text "null", not an empty string.
            from = intent.getStringExtra("from").toString()
            url = intent.getStringExtra("url").toString()

        }

    }

    private fun setupBinding() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_web_view);
        binding.lifecycleOwner = this

        binding.back.setOnClickListener {
            finish()
        }
    }
}
