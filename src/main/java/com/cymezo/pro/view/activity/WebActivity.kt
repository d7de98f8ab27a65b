/*
 * Shows a web page in an in-app WebView. initUI reads the "url" extra, falling back to a fixed
 * page when it is null or empty, then configures the WebView and loads the page. The chrome client
 * drives the progress bar, and the view client sets the title text when a page finishes and
 * decides which links leave the WebView. Back presses step through page history before closing the
 * screen.
 */
package com.cymezo.pro.view.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.config.AppConfig
import com.cymezo.pro.view.base.BaseActivity
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity: BaseActivity() {
    private val TAG = "WebActivity"

    override fun getView(): Int {
        return R.layout.activity_web
    }

    // Set in initUI before initWebView runs, because initWebView compares it with the privacy URL
    // to decide whether to enable zoom.
    private var webUrl: String? = null

    override fun initUI() {
        val url = intent.getStringExtra("url")
        webUrl = if(TextUtils.isEmpty(url)){
            "http://www.service-host.example/payrule"
        }else{
            url
        }
        initWebView()
        // Never null here, because both branches above yield a string: the fallback when the extra
        // is missing or empty, otherwise the extra itself.
        loadWebView(webUrl!!)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        val webSetting = pay_rule_web_view.settings

        webSetting.javaScriptEnabled = true

        webSetting.useWideViewPort = true

        webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

        webSetting.blockNetworkImage = false

        webSetting.loadWithOverviewMode = true

        // Zoom and its on-screen controls are turned on only for the privacy page; other pages
        // keep the WebView defaults.
        if (webUrl == AppConfig.privacyUrl) {
            webSetting.setSupportZoom(true)

            webSetting.builtInZoomControls = true

            webSetting.displayZoomControls = true
        }

        pay_rule_web_view.webViewClient = webViewClient

        pay_rule_web_view.webChromeClient = webChromeClient
    }

    private fun loadWebView(url: String) {
        pay_rule_web_view.loadUrl(url)
    }

    private val webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            com.cymezo.pro.util.Logger.d("progress: $newProgress")
            // At 100 the bar is hidden rather than shown full; below that it tracks the reported
            // percentage.
            if (newProgress == 100) {
                progress_bar.visibility = View.GONE
            } else {
                progress_bar.progress = newProgress
            }
        }
    }

    private val webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // When the reported title equals the URL, the fixed app name is shown instead.
            if (view.title != url) {
                tv_title.text =view.title
            } else {
                tv_title.text ="「示例应用」"
            }
            com.cymezo.pro.util.Logger.d("view.title:${view.title}")
        }

        override fun shouldOverrideUrlLoading(view: WebView,url: String): Boolean {
            // Links with these schemes or that host are handed to the system as ACTION_VIEW
            // intents and never loaded in the WebView. If no app can take one, the exception is
            // swallowed and the link is still consumed by returning true.
            if (url.startsWith("weixin://") //微信
                || url.startsWith("alipays://") //支付宝
                || url.startsWith("mailto:") //邮件
                || url.startsWith("tel:")//电话
                || url.startsWith("market://")//应用商店
                || url.contains("a.app.qq.com")//腾讯应用宝
            ) {
                try {
                    //以下固定写法
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

                    startActivity(intent)
                } catch (e: Exception) {
                    // no app can handle the link; ignored
                }

                return true
            }
            return !URLUtil.isNetworkUrl(url)
        }
    }

    override fun onBackPressed() {
        if (pay_rule_web_view.canGoBack()) {
            pay_rule_web_view.goBack()
        } else {
            super.onBackPressed()
        }
    }

}
