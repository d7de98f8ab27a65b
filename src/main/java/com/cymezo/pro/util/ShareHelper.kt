/*
 * Shares an app link through the WeChat open SDK client held in ProApplication.wxApi, either to a
 * single chat or to the timeline. Both methods build a web-page object, attach the shared title,
 * description and a 100x100 logo thumbnail, then wrap it in a SendMessageToWX request and send it.
 * Only shareToFriends first checks that WeChat is installed; when it is not, it opens the system
 * share chooser with the link as plain text instead.
 */
package com.cymezo.pro.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.ProApplication
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject

object ShareHelper {

    private const val SHARE_TITLE = "不跑照相馆，手机在线拍摄专业证件照"
    private const val SHARE_DESCRIPTION = "专业证件照App：20秒一键拍摄合格证件照，全球证件照专业检测平台"

    fun shareToFriends(context: Context) {
        val api = ProApplication.wxApi
        // 未安装微信时使用系统分享
        if (!api.isWXAppInstalled) {
            // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a non-Activity context; if no app
            // handles ACTION_SEND, resolveActivity returns null and the method returns without
            // showing anything.
            Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, "http://www.share-host.example/mobile")
                type = "text/html"
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }.also {
                if (it.resolveActivity(context.packageManager) != null) {
                    context.startActivity(Intent.createChooser(it, "分享应用"))
                }
            }
            return
        }

        val webPage = WXWebpageObject().apply {
            webpageUrl = "http://www.share-host.example/mobile"
        }

        val msg = WXMediaMessage(webPage).apply {
            title = SHARE_TITLE
            description = SHARE_DESCRIPTION
            thumbData = BitmapFactory.decodeResource(
                context.resources,
                R.mipmap.logo
            ).run {
                // The full-size decoded logo is recycled right after scaling, so only the 100x100
                // copy is passed to FileUtils.compressBitmap, whose bytes become the thumbnail.
                val scaled = Bitmap.createScaledBitmap(this, 100, 100, true)
                recycle()
                FileUtils.compressBitmap(scaled, 1, 100)
            }
        }

        // 创建请求对象
        val req = SendMessageToWX.Req().apply {
            transaction = "webpage"
            message = msg
            scene = SendMessageToWX.Req.WXSceneSession
        }
        // 调用微信API
        ProApplication.wxApi.sendReq(req)
    }

    fun shareToTimeline(context: Context) {
        val webPage = WXWebpageObject().apply {
            webpageUrl = "https://www.share-host.example/landing-page-zyzjz/"
        }

        val msg = WXMediaMessage(webPage).apply {
            title = SHARE_TITLE
            description = SHARE_DESCRIPTION
            thumbData = BitmapFactory.decodeResource(
                context.resources,
                R.mipmap.logo
            ).run {
                val scaled = Bitmap.createScaledBitmap(this, 100, 100, true)
                recycle()
                FileUtils.compressBitmap(scaled, 1, 100)
            }
        }

        // 创建请求对象
        val req = SendMessageToWX.Req().apply {
            transaction = "webpage"
            message = msg
            // The timeline scene, the landing URL and the absence of an install check are what set
            // this method apart from shareToFriends.
            scene = SendMessageToWX.Req.WXSceneTimeline
        }
        // 调用微信API
        ProApplication.wxApi.sendReq(req)
    }
}
