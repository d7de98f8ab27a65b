/*
 * Starts HomeActivity against the apistub server and checks what a fresh install sees, then runs
 * the SMS login flow from Home's login entry. open waits until the banner, the spec groups and the
 * hot specs have all loaded, then idles another second. login builds LoginActivity from the intent
 * Home started for a result, reads the SMS code the server recorded and hands the login result
 * back to Home with receiveResult. The second test logs in repeatedly with one phone to check the
 * new-user coupons are granted only once.
 */
package com.cymezo.pro.view.activity

import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apistub.ProApi
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.HttpProvider
import com.cymezo.pro.ProApplication
import com.cymezo.pro.util.AppSettings
import com.facebook.drawee.backends.pipeline.Fresco
import com.nostra13.universalimageloader.core.ImageLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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

    /**
     * Walks depth-first in child order; views that are neither TextView nor ViewGroup add nothing.
     */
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
        // Cleared so the app must fetch a new user key and the settings itself, as on a fresh
        // install.
        AppSettings.isLogin = false
        AppSettings.userKey = ""
        AppSettings.elePrice = 0
        assertTrue(RuntimeEnvironment.getApplication() is ProApplication)
        // These hold before any screen opens, as ProApplication's onCreate has already run under
        // Robolectric.
        assertNotNull(ProApplication.wxApi)
        assertTrue(Fresco.hasBeenInitialized())
        assertTrue(ImageLoader.getInstance().isInited)
        val home = open()
        assertTrue(Env.idleUntil { AppSettings.userKey.isNotEmpty() && AppSettings.elePrice == 1990 })
        assertEquals(3, AppSettings.printPlatformId)
        assertEquals("新用户专享优惠券", home.findViewById<TextView>(R.id.tvBanner).text.toString())
        val hot = home.findViewById<RecyclerView>(R.id.rvHotSpecs)
        // A manual measure and layout at 1080×4000 makes the list create child views whose texts
        // can be read.
        hot.measure(0, 0); hot.layout(0, 0, 1080, 4000)
        assertTrue(texts(hot).containsAll(listOf("一寸", "二寸", "295×413px")))
        assertTrue(texts(home.findViewById(R.id.llSpecGroups)).containsAll(listOf("常用尺寸", "证件办理")))
        assertEquals(5, home.findViewById<RecyclerView>(R.id.rvSpecGroup).adapter!!.itemCount)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tvEntryLogin).visibility)
        assertFalse(home.findViewById<TextView>(R.id.tvHomeSearch).hint.isNullOrEmpty())
        // The first hot spec opens SpecDetailsActivity carrying a specInfo extra.
        hot.getChildAt(0).performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(SpecDetailsActivity::class.java.name, next.component!!.className)
        assertTrue(next.getSerializableExtra("specInfo") != null)
    }

    /** Logs in from Home's 登录 entry with [phone], as a user would, and hands the result back to Home. */
    private fun login(home: HomeActivity, phone: String) {
        home.findViewById<View>(R.id.tvEntryLogin).performClick()
        // The same request intent is used to build LoginActivity and to deliver its result back to
        // Home.
        val request = shadowOf(home).nextStartedActivityForResult
        val login = Robolectric.buildActivity(LoginActivity::class.java, request.intent).setup().get()
        login.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        login.findViewById<EditText>(R.id.etPhone).setText(phone)
        login.findViewById<View>(R.id.btSend).performClick()
        // The code shows up in ProApi.smsCodes once the send request has finished.
        Env.idleUntil { ProApi.smsCodes[phone] != null }
        login.findViewById<EditText>(R.id.etCode).setText(ProApi.smsCodes[phone])
        login.findViewById<View>(R.id.btLogin).performClick()
        assertTrue(Env.idleUntil { login.isFinishing })
        // The data intent is null, so Home gets only the result code.
        shadowOf(home).receiveResult(request.intent, shadowOf(login).resultCode, null)
    }

    // Job: a new user who logs in from Home is granted the new-user coupons once and sees them; a later start and
    // a fresh install logging in with the same phone get none again, and no error.
    @Test
    fun newUserGetsTicketDialogOnce() {
        AppSettings.isLogin = false
        AppSettings.userKey = ""
        login(open(), "13900000001")
        // The coupon dialog follows the grant after login, so the looper runs for up to 5 s until
        // a dialog is showing.
        Env.idleUntil(5000) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val list = dialog.findViewById<RecyclerView>(R.id.rvGotTicket)
        assertEquals(3, list.adapter!!.itemCount)
        dialog.findViewById<View>(R.id.tvGotTicketConfirm).performClick()
        shadowOf(getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        // Cleared so any toast from the next start, an error one included, would be noticed.
        ShadowToast.reset()
        open()
        // The latest dialog is still the dismissed one, so the new start showed none.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(ShadowToast.getLatestToast())
        // Clearing the login state and key acts as a fresh install that then logs in with the same
        // phone.
        AppSettings.isLogin = false
        AppSettings.userKey = ""
        login(open(), "13900000001")
        Env.idleUntil(1500)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(ShadowToast.getLatestToast())
        // The user still holds exactly the three coupons from the first grant, none added twice.
        assertEquals(3, HttpProvider.httpService.getCoupons().execute().body()!!.result.orEmpty().size)
        // Reset so later tests start signed out.
        AppSettings.isLogin = false
        AppSettings.userKey = ""
    }
}
