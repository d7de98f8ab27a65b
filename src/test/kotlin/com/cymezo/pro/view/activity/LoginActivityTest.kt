/*
 * Drives the login screen under Robolectric against the stubbed API in ProApi. Each test opens the
 * activity with open(), fills the phone and code fields, and reads the outcome from toasts,
 * activity state and AppSettings. setUp runs before every test, so each one starts from
 * Env.fresh() with a known user key, an empty user ID and a logged-out state. The SMS code the
 * screen requests is read back from ProApi.smsCodes, so a test can type the right code without a
 * real message.
 */
package com.cymezo.pro.view.activity

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import apistub.ProApi
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.util.AppSettings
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
import org.robolectric.shadows.ShadowToast
import testutil.Env
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val phone = "13800000000"

    @Before
    fun setUp() {
        Env.fresh()
        AppSettings.userKey = "k-login"
        AppSettings.userId = ""
        AppSettings.isLogin = false
    }

    /**
     * Reads the text view inside the latest toast's custom layout; the result is null when no
     * toast has been shown or the layout has no tv_content.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_content)?.text?.toString()

    /**
     * setup() carries the activity through create, start and resume, so its views and click
     * listeners are ready when it returns.
     */
    private fun open() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * Types the phone number and then presses send; this is the only way these tests ask for a
     * code.
     */
    private fun Activity.send(phone: String) {
        findViewById<EditText>(R.id.etPhone).setText(phone)
        findViewById<TextView>(R.id.btSend).performClick()
    }

    // Job: SMS code sent, checked, phone login stores the login and returns RESULT_OK; no WeChat app -> no WeChat entry.
    @Test
    fun phoneLogin() {
        val a = open()
        assertEquals(View.GONE, a.findViewById<View>(R.id.layoutWeChat).visibility)
        a.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        a.send(phone)
        // The code appears in ProApi.smsCodes only after the request has run on the idled loopers;
        // asserting idleUntil's result makes a timeout fail the test.
        assertTrue(Env.idleUntil { ProApi.smsCodes[phone] != null })
        a.findViewById<EditText>(R.id.etCode).setText(ProApi.smsCodes[phone])
        a.findViewById<View>(R.id.btLogin).performClick()
        assertTrue(Env.idleUntil { a.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(AppSettings.isLogin)
        // Login keeps the user key set in setUp and fills in a non-empty user ID.
        assertEquals("k-login", AppSettings.userKey)
        assertTrue(AppSettings.userId.isNotEmpty())
        // After a successful login the used code is gone from the stub map.
        assertNull(ProApi.smsCodes[phone])
    }

    // Rule: every entry needs the agreement box; a wrong code or bad phone shows the server error and stays.
    @Test
    fun agreementGateAndErrors() {
        val a = open()
        a.send(phone)
        a.findViewById<EditText>(R.id.etCode).setText("1")
        a.findViewById<View>(R.id.btLogin).performClick()
        // A plain wait with no condition gives any request the two clicks might have started time
        // to run before the checks.
        Env.idleUntil(400)
        assertEquals("请先阅读并同意协议", toast())
        // The empty map proves that the unchecked box stopped the send as well as the login.
        assertTrue(ProApi.smsCodes.isEmpty())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.iv_warning).visibility)
        a.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        assertEquals(View.GONE, a.findViewById<View>(R.id.iv_warning).visibility)
        a.send("123")
        // The box is checked now, so this toast comes from the phone-format rule: "123" is too
        // short to pass.
        assertTrue(Env.idleUntil { toast() == "手机号格式不正确" })
        // The code field still holds "1", so this click reaches the server and gets the wrong-code
        // toast back.
        a.findViewById<View>(R.id.btLogin).performClick()
        assertTrue(Env.idleUntil { toast() == "验证码错误" })
        assertFalse(a.isFinishing)
        assertFalse(AppSettings.isLogin)
    }

    // Rule: a sent code locks the send button for a 60 s countdown, then re-enables it.
    @Test
    fun codeCountdown() {
        val a = open()
        a.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        a.send(phone)
        val bt = a.findViewById<TextView>(R.id.btSend)
        assertTrue(Env.idleUntil { !bt.isClickable })
        // After 10 of the 60 seconds the label shows 50 or 49, depending on how the ticks line up
        // with the idled time, which is why the regex accepts both.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertTrue(bt.text.toString(), bt.text.toString().matches(Regex("(49|50)s后重新获取")))
        // 10 + 51 = 61 seconds is past the countdown, so the button is clickable again and shows
        // its original label.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(51))
        assertTrue(bt.isClickable)
        assertEquals("点击发送", bt.text.toString())
    }
}
