/*
 * Opens ComposingWebPageActivity with a page url and a user-agent suffix and calls its JavaScript
 * bridge methods directly, checking what the WebView is told back. Replies are loaded as
 * javascript:__onAppMessage(...) urls, so the shadow's lastLoadedUrl holds the latest message, and
 * until a reply it is still the page url. One test covers requestImage, the other the payment
 * results and the route calls that finish screens.
 */
package com.cymezo.pro.view.activity

import android.content.Intent
import android.webkit.WebView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import apistub.FileStore
import app.shape.util.pairsToRequestBody
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.HttpProvider
import com.cymezo.pro.util.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.Env

@RunWith(RobolectricTestRunner::class)
class ComposingWebPageActivityTest {
    @Before
    fun setUp() {
        Env.fresh()
        AppSettings.userKey = "k-print"
    }

    private fun open() = Robolectric.buildActivity(ComposingWebPageActivity::class.java, Intent()
        .putExtra("url", "https://print.example/").putExtra("UserAgent", " ua/1")).setup().get()

    private fun WebView.js() = shadowOf(this).lastLoadedUrl

    // Job: the page's requestImage gets the print image key of the serial back through __onAppMessage.
    @Test
    fun requestImageBridge() {
        FileStore.put("orig", "jpeg".toByteArray())
        val sn = HttpProvider.httpService.manufactureDone(pairsToRequestBody("key" to "orig", "spec_id" to 2)).execute().body()!!.serial_number
        val a = open()
        val wv = a.findViewById<WebView>(R.id.pay_rule_web_view)
        // The UserAgent extra is appended to the WebView's own agent string.
        assertTrue(wv.settings.userAgentString.endsWith(" ua/1"))
        // The activity is registered under the name "payment"; fetching it this way checks that
        // and calls requestImage just as the page would.
        val page = shadowOf(wv).getJavascriptInterface("payment") as ComposingWebPageActivity
        // The JSON carries serialNumber, name and phone; the reply must carry the image_key that
        // printPlatform returns for the same serial.
        page.requestImage("{\"serialNumber\":\"$sn\",\"name\":\"张三\",\"phone\":\"13800000000\"}")
        val key = HttpProvider.httpService.printPlatform(pairsToRequestBody("serial_number" to sn)).execute().body()!!.image_key
        assertTrue(Env.idleUntil { wv.js() == "javascript:__onAppMessage({type:'uploadImage',value:'$key'})" })
    }

    // Rule: Alipay (stand-in: unpaid) and the WeChat pay broadcast report payResult; route calls close screens.
    @Test
    fun payAndRouteBridges() {
        val a = open()
        val wv = a.findViewById<WebView>(R.id.pay_rule_web_view)
        // No reply is sent for an unknown serial, so the last loaded url stays the page url.
        a.requestImage("nobody", "13800000000")
        Env.idleUntil(500)
        assertEquals("https://print.example/", wv.js())
        // Here the Alipay call reports payResult false.
        a.askAliRequest("out_trade_no=1")
        assertTrue(Env.idleUntil { wv.js() == "javascript:__onAppMessage({type:'payResult',value:false})" })
        // The WeChat result arrives as a local broadcast; code 0 is reported as payResult true.
        LocalBroadcastManager.getInstance(a).sendBroadcast(Intent("wechat_payment_action").putExtra("code", 0))
        assertTrue(Env.idleUntil { wv.js() == "javascript:__onAppMessage({type:'payResult',value:true})" })
        val web = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        // resetAppRoute finishes the WebActivity opened above but keeps this screen; moreOrder
        // then closes this screen as well.
        a.resetAppRoute()
        Env.idleUntil(100)
        assertTrue(web.isFinishing)
        assertFalse(a.isFinishing)
        a.moreOrder()
        Env.idleUntil(100)
        assertTrue(a.isFinishing)
    }
}
