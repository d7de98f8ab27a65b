/*
 * Tests the web view screen and the JavaScript bridge it registers under the name "android".
 * Bridge methods are called directly, as the page would call them. Results are read from toasts,
 * saved files, requested permissions, started intents and the URLs the web view loads back into
 * the page. Local broadcasts stand in for WeChat login and payment results, which the screen
 * forwards to the page as javascript: calls.
 */
package com.cymezo.pro.view.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.provider.Settings
import android.webkit.WebView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import apistub.ApiStub
import apistub.FileStore
import com.cymezo.ProfessionalIDPhoto.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testutil.Env

@RunWith(RobolectricTestRunner::class)
class PhaseHallActivityTest {
    @Before
    fun setUp() = Env.fresh()

    /**
     * Reads the latest custom toast's text the same way as the login test does, giving null when
     * no toast was shown.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_content)?.text?.toString()

    private fun open() = Robolectric.buildActivity(PhaseHallActivity::class.java).setup().get()

    // Job: the hall page's savePoster downloads the poster into Pictures; backNative closes the screen.
    @Test
    fun savePosterBridge() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The stub file store serves these bytes at the /files/poster URL used below.
        FileStore.put("poster", "poster-bytes".toByteArray())
        val a = open()
        // The object registered as the "android" interface is the activity itself, so the cast
        // yields the page's bridge.
        val hall = shadowOf(a.findViewById<WebView>(R.id.pay_rule_web_view)).getJavascriptInterface("android") as PhaseHallActivity
        hall.savePoster(ApiStub.baseUrl + "/files/poster")
        assertTrue(Env.idleUntil { toast() == "海报下载完成！" })
        val saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles()!!
        // Saved files are matched by content, not by name, because the test does not fix the name
        // of the saved file.
        assertTrue(saved.any { it.readBytes().contentEquals("poster-bytes".toByteArray()) })
        hall.backNative()
        assertTrue(a.isFinishing)
    }

    // Rule: no WeChat -> share asks to install it; denied storage -> settings; WeChat login result goes back to the page.
    @Test
    fun shareDeniedAndLoginBridges() {
        val a = open()
        val wv = a.findViewById<WebView>(R.id.pay_rule_web_view)
        a.shareToWx(0, "https://x.example/p.jpg", "文案")
        assertEquals("请先安装微信！", toast())
        // Without granted storage permissions, saving first requests both read and write access.
        a.savePoster("https://x.example/p.jpg")
        val req = shadowOf(a).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), req.requestedPermissions)
        // Denying both permissions sends the user to the app's system settings page instead of
        // downloading.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).nextStartedActivity.action)
        // A broadcast with action "1" and a code reaches the page's login callback, with that code
        // as a quoted string.
        LocalBroadcastManager.getInstance(a).sendBroadcast(Intent("1").putExtra("code", "c1"))
        assertTrue(Env.idleUntil { shadowOf(wv).lastLoadedUrl == "javascript:androidCallBack.loginSuccessCallBack('c1')" })
        // A payment code of -2 reaches the page as a payResult whose value is false.
        LocalBroadcastManager.getInstance(a).sendBroadcast(Intent("wechat_payment_action").putExtra("code", -2))
        assertTrue(Env.idleUntil { shadowOf(wv).lastLoadedUrl == "javascript:androidCallBack.wxPayCallBack({type:'payResult',value:false})" })
    }

    // Rule: only the hall site's pages load in the web view that has the bridge; other links are not loaded there.
    @Test
    fun otherLinksLeaveTheBridgedView() {
        val wv = open().findViewById<WebView>(R.id.pay_rule_web_view)
        val client = shadowOf(wv).webViewClient
        // A false return means the web view loads the link itself; a true return means the screen
        // takes the link over, so it is not loaded in the bridged view.
        assertFalse(client.shouldOverrideUrlLoading(wv, "https://app.example/pay"))
        assertTrue(client.shouldOverrideUrlLoading(wv, "https://other.example/"))
        assertTrue(client.shouldOverrideUrlLoading(wv, "file:///sdcard/page.html"))
        // The taken-over file link was not loaded into the bridged view.
        assertFalse(shadowOf(wv).lastLoadedUrl == "file:///sdcard/page.html")
    }
}
