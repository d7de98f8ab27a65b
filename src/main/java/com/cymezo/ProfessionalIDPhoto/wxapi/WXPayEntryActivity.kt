/*
 * Receives the WeChat payment result, broadcasts it locally and closes at once without showing a
 * screen.
 */
package com.cymezo.ProfessionalIDPhoto.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cymezo.pro.ProApplication
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * 微信支付的回调：把 errCode（0 成功，-2 取消）以 "wechat_payment_action" 广播出去
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ProApplication.wxApi.handleIntent(intent, this)
        // Closes immediately, as the payment result is passed on only through the broadcast.
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent in step with the intent being handled.
        setIntent(intent)
        ProApplication.wxApi.handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // Every response is broadcast, and only errCode is passed on.
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(Intent("wechat_payment_action").putExtra("code", resp.errCode))
    }
}
