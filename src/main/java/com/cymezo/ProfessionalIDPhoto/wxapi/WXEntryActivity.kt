/*
 * Receives WeChat SDK callbacks for login and share. It passes each intent to the SDK's handler
 * and closes at once, so no screen of its own appears. Login responses are stored in GlobalData
 * and broadcast locally.
 */
package com.cymezo.ProfessionalIDPhoto.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cymezo.pro.ProApplication
import com.cymezo.pro.config.GlobalData
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * 微信登录、分享的回调：授权结果交给 GlobalData.wxAuthResult，并按请求类型广播
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ProApplication.wxApi.handleIntent(intent, this)
        // Finishing right away leaves only the calling screen visible.
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so getIntent matches the one being handled.
        setIntent(intent)
        ProApplication.wxApi.handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // Only login (SendAuth) responses are handled; other responses such as share results are
        // dropped.
        if (resp is SendAuth.Resp) {
            GlobalData.wxAuthResult.value = resp
            // The action is the response type number as text, and receivers read "code" and
            // "errCode" as extras.
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                Intent(resp.type.toString()).putExtra("code", resp.code).putExtra("errCode", resp.errCode)
            )
        }
    }
}
