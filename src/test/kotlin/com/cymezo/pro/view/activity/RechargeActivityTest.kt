/*
 * Drives the recharge screen against the stub server: the offer list and coupon hint, then the
 * login gate, then a PayActivity opened with the intent RechargeActivity started. The payment is
 * cancelled once, the order is marked paid on the server, and a WeChat result closes PayActivity,
 * whose result code is then handed back to RechargeActivity.
 */
package com.cymezo.pro.view.activity

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apistub.ProApi
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.util.AppSettings
import com.cymezo.pro.view.activity.Fixtures.KEY
import com.cymezo.pro.view.activity.Fixtures.started
import com.cymezo.pro.view.activity.Fixtures.toasts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.Env

@RunWith(RobolectricTestRunner::class)
class RechargeActivityTest {

    @Before
    fun setUp() = Fixtures.user()

    @After
    fun tearDown() = Fixtures.close()

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    // Offers and the recharge coupon hint; login gate; the recharge order is paid through PayActivity and closes with RESULT_OK.
    @Test
    fun rechargeThroughPayActivity() {
        Fixtures.grantCoupons()
        val a = Fixtures.open(RechargeActivity::class.java).get()
        val offers = a.findViewById<RecyclerView>(R.id.rvRecharge)
        // Coupons were granted, yet the hint stays hidden for the offer shown on load.
        assertTrue(Env.idleUntil { offers.childCount == 3 })
        assertEquals("充30元", text(a, R.id.tvName))
        assertEquals(View.GONE, a.findViewById<View>(R.id.tvTicket).visibility)
        // Picking the row whose text reads ¥55.0 selects the 50 offer that credits 55, and the
        // hint then offers the 5 coupon.
        Fixtures.row(offers, "充值：¥55.0").performClick()
        assertEquals("充50元送5元", text(a, R.id.tvName))
        assertEquals("¥ 50.0", text(a, R.id.tvPrice))
        assertEquals("您有5元优惠券可用，充值可再减5元", text(a, R.id.tvTicket))

        a.findViewById<View>(R.id.llPay).performClick()
        // With isLogin still false, the first tap goes to LoginActivity instead of paying.
        assertEquals(LoginActivity::class.java.name, started(a).component!!.className)
        AppSettings.isLogin = true
        a.findViewById<View>(R.id.llPay).performClick()
        val payIntent = started(a)
        assertEquals("recharge_50", payIntent.getStringExtra("activity"))

        val pay = Fixtures.open(PayActivity::class.java, payIntent).get()
        assertEquals(View.GONE, pay.findViewById<View>(R.id.rb_balance).visibility)
        // 45.0 is the 50 price less the 5 coupon.
        assertTrue(Env.idleUntil { text(pay, R.id.tv_pay_fee) == "¥ 45.0" })
        pay.findViewById<View>(R.id.btn_pay).performClick()
        assertTrue(Env.idleUntil { "取消了付款" in toasts() })
        // Cancelling still leaves exactly one recharge record, with pay_fee 4500, which is the
        // 45.0 in cents.
        val record = Fixtures.recharges().single()
        assertEquals(4500, record.pay_fee)
        ProApi.markPaid(record.order_id)
        // The order is marked paid before the WeChat code 0 arrives, so the payment can be
        // confirmed; the balance then reads 5500, the 55 credited in cents.
        Fixtures.wxPayResult(pay, 0)
        assertTrue(Env.idleUntil { pay.isFinishing })
        assertNull(shadowOf(pay).nextStartedActivity)
        assertEquals(5500, ProApi.balanceOf(KEY))

        assertFalse(a.isFinishing)
        // RechargeActivity stays open until PayActivity's result code is delivered to it.
        shadowOf(a).receiveResult(payIntent, shadowOf(pay).resultCode, null)
        assertEquals("充值成功！", toasts().last())
        assertTrue(a.isFinishing)
    }
}
