/*
 * Runs ShareHelper.shareToFriends from a WebActivity under Robolectric, where no WeChat app is
 * installed, first with no app able to take the share and then after registering one. The
 * started-activity queue shows the result: nothing at first, then an ACTION_CHOOSER wrapping a
 * send intent that carries the share link.
 */
package com.cymezo.pro.util

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.cymezo.pro.view.activity.WebActivity
import org.robolectric.Robolectric
import testutil.Env
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareHelperTest {
    // Job: with no WeChat app, sharing falls back to the system share chooser, and to nothing when no app can share.
    @Test
    fun noWeChatFallsBackToSystemShare() {
        Env.fresh()
        val app = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        ShareHelper.shareToFriends(app)
        // No activity resolves the send intent yet, so no chooser is started either.
        assertNull(shadowOf(app).nextStartedActivity)
        // A registered component that accepts ACTION_SEND of text/html in the default category,
        // which is what the share intent needs in order to resolve.
        val sharer = ComponentName("com.example.share", "com.example.share.Share")
        shadowOf(app.packageManager).addActivityIfNotPresent(sharer)
        shadowOf(app.packageManager).addIntentFilterForActivity(sharer,
            IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("text/html") })
        ShareHelper.shareToFriends(app)
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("http://www.share-host.example/mobile", send.getStringExtra(Intent.EXTRA_TEXT))
    }
}
