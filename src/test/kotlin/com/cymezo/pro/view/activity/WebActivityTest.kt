/*
 * Checks WebActivity's WebView through Robolectric shadows. A helper opens the screen with a url
 * extra, or with no extra at all when passed null. The tests cover which url is loaded and the
 * WebView settings. They also cover how the WebViewClient routes links, the progress bar, and back
 * navigation.
 */
package com.cymezo.pro.view.activity

import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.config.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.Env

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    @Before
    fun setUp() = Env.fresh()

    /**
     * The extra is left out entirely when url is null, so the fallback path is what gets tested.
     */
    private fun open(url: String?) = Robolectric.buildActivity(WebActivity::class.java,
        Intent().apply { if (url != null) putExtra("url", url) }).setup().get()

    // Job: the screen loads the url extra; no url falls back to the pay rules.
    @Test
    fun loadsUrlExtra() {
        val wv = open(AppConfig.privacyUrl).findViewById<WebView>(R.id.pay_rule_web_view)
        assertEquals(AppConfig.privacyUrl, shadowOf(wv).lastLoadedUrl)
        assertTrue(wv.settings.javaScriptEnabled && wv.settings.useWideViewPort)
        val other = open(null).findViewById<WebView>(R.id.pay_rule_web_view)
        assertEquals("http://www.service-host.example/payrule", shadowOf(other).lastLoadedUrl)
    }

    // Rule: app links go out by ACTION_VIEW, web links stay, other schemes are swallowed; back walks history; progress hides at 100.
    @Test
    fun linksBackAndProgress() {
        val a = open(AppConfig.userAgreementUrl)
        val wv = a.findViewById<WebView>(R.id.pay_rule_web_view)
        val client = shadowOf(wv).webViewClient
        // Returning true means the WebView does not load the link itself; this one leaves through
        // an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(wv, "tel:10086"))
        val view = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "tel:10086", view.action to view.dataString)
        // An https link returns false, so the WebView loads it in place.
        assertFalse(client.shouldOverrideUrlLoading(wv, "https://www.service-host.example/a"))
        // This scheme is also claimed, but no activity is started for it.
        assertTrue(client.shouldOverrideUrlLoading(wv, "intent:x"))
        assertNull(shadowOf(a).nextStartedActivity)
        shadowOf(wv).webChromeClient.onProgressChanged(wv, 100)
        assertEquals(View.GONE, a.findViewById<View>(R.id.progress_bar).visibility)
        shadowOf(wv).setCanGoBack(true)
        // When the WebView can go back, back calls goBack once and the screen stays open.
        a.onBackPressed()
        assertEquals(1, shadowOf(wv).goBackInvocations)
        assertFalse(a.isFinishing)
    }
}
