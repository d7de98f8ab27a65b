/*
 * Hosts a web page in a WebView and lets its script call native code through the object exposed as
 * "payment": starting Alipay or WeChat payments, requesting a print platform image, and closing
 * activities. initUI reads the launch extras, registers a local receiver for WeChat results, sets
 * up the WebView and loads the URL. initWebView has to run before loading so that the clients, the
 * user agent and the bridge are in place. Payment outcomes from both the Alipay observer and the
 * WeChat receiver end up in onAliResult, and image keys arrive through the ViewModel's platform
 * LiveData. Both are passed back to the page by calling its __onAppMessage function on the UI
 * thread.
 */
package com.cymezo.pro.view.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.InjectorUtil
import com.cymezo.pro.network.model.bean.apiV2.PlatformBean
import com.cymezo.pro.network.model.bean.apiV2.PlatformRequestBean
import com.cymezo.pro.network.model.bean.apiV2.PrintImageBean
import com.cymezo.pro.util.ActivityStack
import com.cymezo.pro.util.Logger
import com.cymezo.pro.util.ToastUtil
import com.cymezo.pro.view.base.BaseActivity
import com.cymezo.pro.view.customView.MarqueeTextView
import com.cymezo.pro.viewmodel.PrintViewModel
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class ComposingWebPageActivity : BaseActivity() {
    /**
     * Created lazily on first use, either by initEvent's observe call or by a bridge request,
     * through the injector's factory and scoped to this activity.
     */
    private val model by lazy {
        ViewModelProviders.of(this, InjectorUtil.getPrintVMFactory()).get(PrintViewModel::class.java)
    }
    private var webUrl: String? = null

    private var isMarriage: Boolean = false

    /**
     * These three fields come from the launch intent and are copied into every platform request;
     * isFair defaults to true and backNumber to 0 when the extra is absent.
     */
    private var isFair = true
    private var backNumber: Int = 0
    private var serialNumber: String? = null
    private var wechatPayReceiver: WechatPayReceiver? = null

    /**
     * Suffix appended to the WebView's default user agent; initUI overwrites it with the
     * "UserAgent" extra before initWebView reads it.
     */
    private var mUserAgentString = " app/sampleApp"

    private val webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, progress: Int) {
            super.onProgressChanged(view, progress)
            Logger.d("progress: $progress")
            // At 100 the bar is hidden and stays hidden; later progress only updates its value and
            // does not make it visible again.
            if (progress == 100) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            } else {
                findViewById<ProgressBar>(R.id.progress_bar).progress = progress
            }
        }
    }

    private val webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            findViewById<MarqueeTextView>(R.id.tv_title).text = view.title
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // http and https links stay in the WebView because this returns false. A "tel:" link
            // opens the dialer only when some app can handle it. Any other scheme is loaded into
            // the same WebView and the load is reported as handled.
            return if (URLUtil.isNetworkUrl(url)) {
                false
            } else if (url.startsWith("tel:")) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
                true
            } else {
                view.loadUrl(url)
                true
            }
        }
    }

    override fun getView(): Int = R.layout.activity_web

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        findViewById<WebView>(R.id.pay_rule_web_view).settings.javaScriptEnabled = true
        // 设置webview推荐使用的窗口
        findViewById<WebView>(R.id.pay_rule_web_view).settings.useWideViewPort = true
        // 设置webview加载的页面的模式，自适应屏幕
        findViewById<WebView>(R.id.pay_rule_web_view).settings.loadWithOverviewMode = true
        val userAgentString = findViewById<WebView>(R.id.pay_rule_web_view).settings.userAgentString
        // Reads the current default and appends to it, so the page sees the stock agent followed
        // by mUserAgentString.
        findViewById<WebView>(R.id.pay_rule_web_view).settings.userAgentString = userAgentString + mUserAgentString
        // localStorage、sessionStorage
        findViewById<WebView>(R.id.pay_rule_web_view).settings.domStorageEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http subresources; the version check
            // guards a setting added in Lollipop.
            findViewById<WebView>(R.id.pay_rule_web_view).settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        findViewById<WebView>(R.id.pay_rule_web_view).webViewClient = webViewClient
        findViewById<WebView>(R.id.pay_rule_web_view).webChromeClient = webChromeClient
        // Registers the activity itself, so every method here annotated with @JavascriptInterface
        // can be called from page script as payment.name(...).
        findViewById<WebView>(R.id.pay_rule_web_view).addJavascriptInterface(this, "payment")
    }

    private fun loadWebView(url: String) {
        findViewById<WebView>(R.id.pay_rule_web_view).loadUrl(url)
    }

    @SuppressLint("CheckResult")
    @JavascriptInterface
    fun askAliRequest(orderStr: String) {

        // payV2 blocks until the Alipay flow finishes, so it runs on the io scheduler. The
        // handlers below run on that thread too, which is why onAliResult posts its work to the UI
        // thread.
        Observable.just(orderStr)
                .flatMap {
                    val alipay = PayTask(this@ComposingWebPageActivity)
                    val map = alipay.payV2(it, true)
                    return@flatMap Observable.just(map)
                }
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<Map<String, String>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onError(e: Throwable) {
                        Logger.e("sfy:::$e")
                        onPayError("支付宝支付回调异常~~")
                    }

                    override fun onNext(map: Map<String, String>) {
                        val resultStatus = map["resultStatus"]
                        // Only a resultStatus of "9000" counts as success; any other value,
                        // including a missing key, reports false to the page.
                        val isSuccess = "9000" == resultStatus
                        when {
                            isSuccess -> {
                                onAliResult(true)
                            }
                            !isSuccess -> {
                                onAliResult(false)
                            }
                        }
                    }

                })

    }

    private fun onPayError(message: String) {
        ToastUtil.showToast(message)
    }

    //支付结果回调js方法
    fun onAliResult(isSuccess: Boolean) {
        // Builds a javascript: URL, so isSuccess is written into the object passed to
        // __onAppMessage as the literal true or false.
        runOnUiThread { findViewById<WebView>(R.id.pay_rule_web_view).loadUrl("javascript:__onAppMessage({type:'payResult',value:$isSuccess})") }
    }

    // 把上传得到的图片 key 回传给网页
    private fun uploadImage(imageKey: String) {
        // The key is placed inside single quotes in the script text.
        runOnUiThread { findViewById<WebView>(R.id.pay_rule_web_view).loadUrl("javascript:__onAppMessage({type:'uploadImage',value:'$imageKey'})") }
    }

    /**
     * The same app id registers the API and stamps the request, packageValue is the fixed
     * "Sign=WXPay", and the other fields come straight from the page. The result arrives later
     * through WechatPayReceiver, not from sendReq.
     */
    @JavascriptInterface
    fun askWechatRequest(noncestr: String, partnerid: String, prepayid: String, timestamp: String, sign: String) {
        val api: IWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        api.registerApp("YOUR_WECHAT_APP_ID")
        val request = PayReq()
        request.appId = "YOUR_WECHAT_APP_ID"
        request.nonceStr = noncestr
        request.packageValue = "Sign=WXPay"
        request.partnerId = partnerid
        request.prepayId = prepayid
        request.timeStamp = timestamp
        request.sign = sign
        api.sendReq(request)
    }

    override fun initEvent() {
        model.getPrintPlatform().observe(this, androidx.lifecycle.Observer<PlatformBean> {
            // Only responses with code 200 pass the image key to the page; other codes are ignored
            // without notice.
            if (it.code == 200)
                uploadImage(it.image_key!!)
        })
    }

    override fun initUI() {
        wechatPayReceiver = WechatPayReceiver()
        // Registered here and unregistered in onDestroy, so WeChat results are received only while
        // this activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(wechatPayReceiver!!, IntentFilter("wechat_payment_action"))
        val url = intent.getStringExtra("url")
        Logger.e("sfy::url::$url")
        isMarriage = intent.getBooleanExtra("isMarriage", false)
        serialNumber = intent.getStringExtra("serial_number")
        backNumber = intent.getIntExtra("back_number", 0)
        isFair = intent.getBooleanExtra("is_fair", true)
        mUserAgentString = intent.getStringExtra("UserAgent")!!
        // An empty or missing "url" extra falls back to the built-in payment rules page.
        webUrl = if (TextUtils.isEmpty(url)) "http://www.pay-rules.example/payrule" else url
        initWebView()
        loadWebView(webUrl!!)
    }

    /**
     * Takes the serial number from the launch intent, unlike the JSON overload below. The response
     * comes back through the platform LiveData observed in initEvent.
     */
    @JavascriptInterface
    fun requestImage(name: String, phone: String) {
        val bean = PlatformRequestBean()
        bean.serial_number = serialNumber
        bean.back_number = backNumber
        bean.is_fair = isFair
        bean.consignee_name = name
        bean.consignee_phone = phone
        val json = Gson().toJson(bean)
        val body = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        model.platform(body)
    }

    @JavascriptInterface
    fun requestImage(jsonString: String) {
        // This variant takes the serial number, name, phone and print number from the page's JSON,
        // while back number and fairness still come from the intent fields. The bean is serialized
        // with Gson and sent as a UTF-8 JSON body.
        val imageBean = Gson().fromJson(jsonString, PrintImageBean::class.java)
        val bean = PlatformRequestBean()
        bean.serial_number = imageBean.serialNumber
        bean.back_number = backNumber
        bean.is_fair = isFair
        bean.consignee_name = imageBean.name
        bean.consignee_phone = imageBean.phone
        bean.print_number = imageBean.printNumber
        val json = Gson().toJson(bean)
        val body = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        model.platform(body)
    }

    @JavascriptInterface
    fun resetAppRoute() {
        // The ActivityStack call is posted to the UI thread because bridge methods are invoked off
        // it.
        runOnUiThread { ActivityStack.finishAllExceptKept() }
    }

    @JavascriptInterface
    fun moreOrder() {
        runOnUiThread { ActivityStack.finishAllExceptHome() }
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Back first walks the WebView's history and closes the activity only when no history is
        // left.
        if (findViewById<WebView>(R.id.pay_rule_web_view).canGoBack()) {
            findViewById<WebView>(R.id.pay_rule_web_view).goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (wechatPayReceiver != null) {
            // Removes the receiver registered in initUI; resetting the field makes any later call
            // skip this block.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatPayReceiver!!)
            wechatPayReceiver = null
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Toolbar home behaves like the back key, going through history first and then finishing;
        // returning false leaves the event unconsumed.
        if (item.itemId == android.R.id.home && toolbar != null) {
            if (findViewById<WebView>(R.id.pay_rule_web_view).canGoBack()) {
                findViewById<WebView>(R.id.pay_rule_web_view).goBack()
            } else {
                finish()
            }
        }
        return false
    }

    private inner class WechatPayReceiver : BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            Logger.d("onReceive")
            // A missing code reads as 100 and, like any value other than 0 or -2, sends nothing to
            // the page. 0 reports success and -2 reports failure through the same callback that
            // Alipay uses.
            val code = intent.getIntExtra("code", 100)
            when (code) {
                0 -> {
                    onAliResult(true)
                }
                -2 -> {
                    onAliResult(false)
                }
            }
        }
    }
}
