/*
 * Hosts a web page in a WebView and exposes this activity to the page's scripts under the name
 * "android", so the page can close the screen, share an image to WeChat, save a poster, and start
 * WeChat payment or login. initUI registers two local broadcast receivers for payment and login
 * results before loading the page, and onDestroy unregisters them. Results go back to the page by
 * loading javascript: URLs that call androidCallBack functions, always from the UI thread. Only
 * pages on the start page's own host load inside the WebView, and other links leave through
 * intents. The back key and the home menu item step back through WebView history before closing
 * the screen.
 */
package com.cymezo.pro.view.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.MenuItem
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cymezo.pro.ProApplication
import com.cymezo.pro.R
import com.cymezo.pro.network.HttpFactory
import com.cymezo.pro.util.FileUtils
import com.cymezo.pro.util.InstallChecker
import com.cymezo.pro.util.Logger
import com.cymezo.pro.util.PermissionHelper
import com.cymezo.pro.util.ToastUtil
import com.cymezo.pro.view.base.BaseActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class PhaseHallActivity : BaseActivity() {

    companion object {
        /**
         * Serves both as the start page and as the host that shouldOverrideUrlLoading compares
         * each link against.
         */
        private const val H5_URL = "https://app.example/"
    }

    /**
     * Both receivers are kept so onDestroy can unregister the exact instances registered in
     * initUI; they are null before initUI and after onDestroy.
     */
    private var wechatPayReceiver: WechatPayReceiver? = null
    private var weChatLoginReceiver: WechatLoginReceiver? = null

    private fun dismissDialog() {
        dismissProgressBar()
    }

    /**
     * Downloads the image on an IO thread and saves it under the current time in milliseconds plus
     * ".jpg", for example "1700000000000.jpg". onNext stores the Boolean from FileUtils.saveImage
     * in saveSuccess, and onComplete reads it. Observable.just emits once, so onComplete sees that
     * single result. On an error onComplete is not called, so only the failure toast shows.
     */
    private fun doSave(imgUrl: String) {

        var saveSuccess = false
        Observable.just(imgUrl)
                //切换到IO线程去执行下载
                .map { url ->
                    val call = HttpFactory().downloadPhoto(url)
                    // This is a blocking call, which is acceptable only because subscribeOn moves
                    // the map step onto the io scheduler.
                    val response = call.execute()
                    FileUtils.saveImage(response.body(), System.currentTimeMillis().toString() + ".jpg", this@PhaseHallActivity)
                }
                //在异步线程
                .subscribeOn(Schedulers.io())
                //切换到主线程
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Boolean> {


            // onSubscribe runs on the subscribing thread, which is the bridge thread when called
            // from savePoster, so the toast is posted to the UI thread.
            override fun onSubscribe(d: Disposable) {
                //开始下载
                runOnUiThread { ToastUtil.showToast("正在下载海报...") }
            }

            override fun onNext(success: Boolean) {
                //下载成功
                saveSuccess = success
            }

            override fun onError(e: Throwable) {
                //下载失败
                runOnUiThread { ToastUtil.showToast("下载失败,请重试！") }
            }

            override fun onComplete() {
                //完成
                runOnUiThread {
                    if (saveSuccess) {
                        ToastUtil.showToast("海报下载完成！")
                    } else if (!saveSuccess) {
                        // This branch covers every case where saveSuccess is false, including when
                        // no value was emitted.
                        ToastUtil.showToast("海报保存失败! 请稍候重试！")
                    }
                }
            }
        })

    }

    private val webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // The title bar shows the title of each page after it finishes loading.
            findViewById<TextView>(R.id.tv_title).text = view.title
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Only the H5 site's own pages load here, where the page has the "android" bridge.
            if (URLUtil.isNetworkUrl(url) && Uri.parse(url).host == Uri.parse(H5_URL).host)
                return false
            if (url.startsWith("tel:")) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            } else {
                // Other sites and schemes open outside the bridged WebView.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            }
            return true
        }
    }

    private val webChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, progress: Int) {
            super.onProgressChanged(view, progress)
            Logger.d("progress: $progress")
            // Once progress reaches 100 the bar is hidden, and nothing in this class makes it
            // visible again for later loads.
            if (progress == 100) {
                val progressBar = findViewById<ProgressBar>(R.id.progress_bar)
                progressBar.visibility = View.GONE
            } else {
                val progressBar = findViewById<ProgressBar>(R.id.progress_bar)
                progressBar.progress = progress
            }
        }

    }

    /**
     * 初始化 WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {

        // JavaScript and DOM storage are needed by the page. On API 21 and above, compatibility
        // mode lets some HTTP content load inside an HTTPS page.
        val webView = findViewById<WebView>(R.id.pay_rule_web_view)
        val webSettings = webView.settings

        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.domStorageEnabled = true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webView.webViewClient = webViewClient

        webView.webChromeClient = webChromeClient


        // Every @JavascriptInterface method of this activity becomes callable from page scripts as
        // android.methodName(...).
        webView.addJavascriptInterface(this, "android")

        //H5网址
        val uriBuilder = Uri.parse(H5_URL).buildUpon()
        uriBuilder.appendQueryParameter("appid", "YOUR_APP_ID")

        Logger.d("url:$uriBuilder")
        SensorsDataAutoTrackHelper.loadUrl(webView, uriBuilder.toString())
    }

    private fun showDialog() {
        showProgressBar()

    }


    /**
     * Android calls bridge methods on a WebView background thread, not the UI thread. That is why
     * the callbacks below post back with runOnUiThread.
     */
    @JavascriptInterface
    fun backNative() {
        finish()
    }

    @JavascriptInterface
    fun shareToWx(index: Int, url: String, content: String) {
        Logger.d("微信分享")
        //根据分享地址构建文件下载对象
        //之后的操作转到下载完成的注册回调里面处理
        if (!InstallChecker.isInstalled(this, 1)) {
            ToastUtil.showToast("请先安装微信！")

        } else {
            Glide.with(this)
                    .asBitmap()
                    .load(url)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            val imgObject = WXImageObject(resource)

                            val msg = WXMediaMessage()
                            msg.mediaObject = imgObject

                            // The thumbnail is scaled to exactly 100x100, so images that are not
                            // square get stretched.
                            val bmp = Bitmap.createScaledBitmap(resource, 100, 100, true)

                            msg.thumbData = FileUtils.compressBitmap(bmp,1,100)
                            val req = SendMessageToWX.Req()
                            req.transaction = "img"
                            req.message = msg
                            if (index == 0) req.scene = SendMessageToWX.Req.WXSceneSession
                            if (index == 1) req.scene = SendMessageToWX.Req.WXSceneTimeline
                            val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                            cmb.setPrimaryClip(ClipData.newPlainText("分享内容", content))
                            //启动震动
                            val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                            } else {
                                vibrator.vibrate(500)
                            }
                            ToastUtil.showToast("分享文案已经复制到粘贴板~")
                            dismissDialog()
                            // The request is sent last, so the clipboard copy and the toast happen
                            // before WeChat takes the foreground.
                            ProApplication.wxApi.sendReq(req)
                        }
                    })

        }
    }

    @JavascriptInterface
    fun savePoster(imgUrl: String) {
        Logger.d("url#;$imgUrl")
        permissionHelper.requestPermission(0, object : PermissionHelper.GrantedCallback {
            override fun onGranted() {
                Logger.d("有文件权限~ ")
                doSave(imgUrl)
            }
        }, object : PermissionHelper.DeniedCallback {
            override fun onDenied() {
                ToastUtil.showToast("没有文件储存权限, \n请到系统设置检查应用储存权限！ ")
                FileUtils.openAppSettings(this@PhaseHallActivity)
            }
        })
    }


    @JavascriptInterface
    fun askWechatRequest(noncestr: String, partnerid: String, prepayid: String, timestamp: String, sign: String, appid: String, packageValue: String) {

        val api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")

        api.registerApp("YOUR_WECHAT_APP_ID")
        val req = PayReq()
        req.appId = "YOUR_WECHAT_APP_ID"
        req.nonceStr = noncestr
        req.packageValue = "Sign=WXPay"
        req.partnerId = partnerid
        req.prepayId = prepayid
        req.timeStamp = timestamp
        req.sign = sign
        api.sendReq(req)

    }

    @JavascriptInterface
    fun loginWx() {
        Logger.d("微信登录")
        val api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        //应用向微信发送请求
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "专业证件照"
        api.sendReq(req)
    }

    /**
     * Passes the result into the page as a JS object, for example {type:'payResult',value:true}.
     * WebView calls must run on the UI thread, and this method is reached from a receiver.
     */
    fun wxPayCallBack(isSuccess: Boolean) {
        runOnUiThread {
            val webView = findViewById<WebView>(R.id.pay_rule_web_view)
            SensorsDataAutoTrackHelper.loadUrl(webView, "javascript:androidCallBack.wxPayCallBack({type:'payResult',value:$isSuccess})")
        }

    }

    override fun getView(): Int {
        return R.layout.activity_web
    }

    /**
     * The receivers are registered before the page loads, so results for requests started by the
     * page always have a listener. The action strings must match the ones the broadcasts are sent
     * with.
     */
    override fun initUI() {

        wechatPayReceiver = WechatPayReceiver()
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(wechatPayReceiver!!, IntentFilter("wechat_payment_action"))

        weChatLoginReceiver = WechatLoginReceiver()
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(weChatLoginReceiver!!, IntentFilter(ConstantsAPI.COMMAND_SENDAUTH.toString()))
        this.initWebView()
    }

    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.pay_rule_web_view)
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }


    /**
     * The code extra defaults to 100 when it is absent. A code of 0 reports success and -2 reports
     * failure to the page. For -1, 100 or any other value the page gets no callback.
     */
    private inner class WechatPayReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            Logger.d("onReceive:WechatPayReceiver")
            val code = intent.getIntExtra("code", 100)
            when (code) {
                0 -> wxPayCallBack(true)
                -2 -> wxPayCallBack(false)
                -1 -> {
                }
            }
        }
    }


    /**
     * errCode defaults to 0, so a broadcast without it is treated as a successful login. The code
     * is inserted between single quotes, and a null code appears as the text 'null'.
     */
    private inner class WechatLoginReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            Logger.d("onReceive:WechatLoginReceiver")
            val code = intent.getStringExtra("code")
            val errCode = intent.getIntExtra("errCode", 0)
            runOnUiThread {
                val isLogSuccess = errCode == 0
                if (isLogSuccess) {
                    val webView = findViewById<WebView>(R.id.pay_rule_web_view)
                    SensorsDataAutoTrackHelper.loadUrl(webView, "javascript:androidCallBack.loginSuccessCallBack('$code')")
                } else if (!isLogSuccess) {
                    val webView = findViewById<WebView>(R.id.pay_rule_web_view)
                    // The page receives the literal string 'loginFail' through the same callback
                    // it uses for a real code.
                    SensorsDataAutoTrackHelper.loadUrl(webView, "javascript:androidCallBack.loginSuccessCallBack('loginFail')")
                }
                Logger.d("code :$code")

            }
        }
    }


    /**
     * The null checks make unregistering a no-op if initUI never ran, and clearing the fields
     * stops a second pass from unregistering twice.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (wechatPayReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatPayReceiver!!)
            wechatPayReceiver = null
        }
        if (weChatLoginReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(weChatLoginReceiver!!)
            weChatLoginReceiver = null
        }


    }


    /**
     * The home item steps back through WebView history. Otherwise it calls onBackPressed, which
     * checks canGoBack again and then closes the screen. Every item is passed to tracking, and the
     * method always returns false.
     */
    @SensorsDataInstrumented
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {
            val webView = findViewById<WebView>(R.id.pay_rule_web_view)
            if (webView.canGoBack()) {
                webView.goBack()
            }else {
                onBackPressed()
            }
        }
        SensorsDataAutoTrackHelper.trackMenuItem(this, item)
        return false
    }

}
