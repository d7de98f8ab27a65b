package com.cymezo.pro.view.activity

import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.ProApplication
import com.cymezo.pro.util.AppSettings
import com.facebook.drawee.backends.pipeline.Fresco
import com.nostra13.universalimageloader.core.ImageLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testutil.Env

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @Before
    fun setUp() = Env.fresh()

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun open() = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { a ->
        Env.idleUntil(8000) { a.findViewById<View>(R.id.layoutBanner).visibility == View.VISIBLE &&
            a.findViewById<RecyclerView>(R.id.rvSpecGroup).adapter!!.itemCount > 0 &&
            a.findViewById<RecyclerView>(R.id.rvHotSpecs).adapter!!.itemCount > 0 }
        Env.idleUntil(1000)
    }

    // Start: the Application initialises; a fresh install gets its user key and the client settings; Home shows
    // hot specs, spec groups and the banner, and opens a hot spec.
    @Test
    fun startShowsHomeContent() {
        AppSettings.isLogin = false
        AppSettings.userKey = ""
        AppSettings.elePrice = 0
        assertTrue(RuntimeEnvironment.getApplication() is ProApplication)
        assertNotNull(ProApplication.wxApi)
        assertTrue(Fresco.hasBeenInitialized())
        assertTrue(ImageLoader.getInstance().isInited)
        val home = open()
        assertTrue(Env.idleUntil { AppSettings.userKey.isNotEmpty() && AppSettings.elePrice == 1990 })
        assertEquals(3, AppSettings.printPlatformId)
        assertEquals("新用户专享优惠券", home.findViewById<TextView>(R.id.tvBanner).text.toString())
        val hot = home.findViewById<RecyclerView>(R.id.rvHotSpecs)
        hot.measure(0, 0); hot.layout(0, 0, 1080, 4000)
        assertTrue(texts(hot).containsAll(listOf("一寸", "二寸", "295×413px")))
        assertTrue(texts(home.findViewById(R.id.llSpecGroups)).containsAll(listOf("常用尺寸", "证件办理")))
        assertEquals(5, home.findViewById<RecyclerView>(R.id.rvSpecGroup).adapter!!.itemCount)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tvEntryLogin).visibility)
        assertFalse(home.findViewById<TextView>(R.id.tvHomeSearch).hint.isNullOrEmpty())
        hot.getChildAt(0).performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(SpecDetailsActivity::class.java.name, next.component!!.className)
        assertTrue(next.getSerializableExtra("specInfo") != null)
    }

    // Start: a logged-in new user is granted the new-user coupons and sees them; the grant is once only.
    @Test
    fun newUserGetsTicketDialogOnce() {
        AppSettings.isLogin = true
        AppSettings.userKey = "home-new-user"
        open()
        Env.idleUntil(5000) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val list = dialog.findViewById<RecyclerView>(R.id.rvGotTicket)
        assertEquals(3, list.adapter!!.itemCount)
        dialog.findViewById<View>(R.id.tvGotTicketConfirm).performClick()
        shadowOf(getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        open()
        val toast = { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_content)?.text?.toString() }
        Env.idleUntil(3000) { toast() != null }
        assertEquals("已领取过该优惠券", toast())
        AppSettings.isLogin = false
        AppSettings.userKey = ""
    }
}
