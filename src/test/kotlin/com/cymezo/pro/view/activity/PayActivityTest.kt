/*
 * Tests the payment screen in its two entry modes. One mode takes a serial number and a fee; there
 * the order is created on the first pay and coupons apply. The other mode takes an existing
 * orderId. Balance payment is funded by marking a stub recharge order paid, and ProApi.balanceOf
 * then shows how much was charged. Outside payment results are simulated: Alipay answers cancelled
 * here, and WeChat results are injected with Fixtures.wxPayResult and only count once the server
 * reports the order paid.
 */
package com.cymezo.pro.view.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apistub.ProApi
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.view.activity.Fixtures.KEY
import com.cymezo.pro.view.activity.Fixtures.toasts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.Env

@RunWith(RobolectricTestRunner::class)
class PayActivityTest {

    @Before
    fun setUp() = Fixtures.user()

    @After
    fun tearDown() = Fixtures.close()

    /**
     * A serial number plus a fee is the new-order entry; the fee is in cents, so 1990 means 19.9.
     */
    private fun newOrderPay() = Fixtures.open(PayActivity::class.java,
        Intent().putExtra("serial_number", Fixtures.serial()).putExtra("fee", 1990)).get()

    private fun pay(a: Activity) = a.findViewById<Button>(R.id.btn_pay).performClick()

    // Balance pay: refused while the balance is short, then accepted; RESULT_OK and the order details open.
    @Test
    fun balancePay() {
        val a = newOrderPay()
        // The first click creates the order and then fails on the empty balance, so the screen
        // stays open.
        pay(a)
        assertTrue(Env.idleUntil { "余额不足" in toasts() })
        assertFalse(a.isFinishing)
        // the order exists now, with the coupon chosen then: it can no longer be changed
        assertEquals(View.GONE, a.findViewById<View>(R.id.layout_ticket).visibility)
        // Marking the recharge order paid funds the balance that the second click spends.
        ProApi.markPaid(Fixtures.rechargeOrder("recharge_30"))
        pay(a)
        assertTrue(Env.idleUntil { a.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // 3000 - 1990 leaves 1010 cents: with no coupon the full fee is charged.
        assertEquals(3000 - 1990, ProApi.balanceOf(KEY))
        assertEquals(OrderDetailsActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    // Alipay answers unpaid and the screen stays; WeChat's result counts only once the order state says paid.
    @Test
    fun aliPayAndWeChatPayNeedPaidOrderState() {
        val id = Fixtures.order()
        val a = Fixtures.open(PayActivity::class.java,
            Intent().putExtra("orderId", id).putExtra("fee", 1990).putExtra("fromWhere", "Local")).get()
        assertEquals(View.GONE, a.findViewById<View>(R.id.layout_ticket).visibility)
        // The WeChat option is hidden in this setup, but its result path is still driven directly
        // below.
        assertEquals(View.GONE, a.findViewById<View>(R.id.rb_wechat).visibility)
        a.findViewById<RadioButton>(R.id.rb_alipay).performClick()
        pay(a)
        assertTrue(Env.idleUntil { "取消了付款" in toasts() })
        assertFalse(a.isFinishing)
        assertTrue(ProApi.paidOrders(KEY).isEmpty())

        // Code -2 shows the same cancel toast as the Alipay attempt, so the count reaches two.
        Fixtures.wxPayResult(a, -2)
        assertTrue(Env.idleUntil { toasts().count { it == "取消了付款" } == 2 })
        // Success code 0 is not enough on its own: the order is still unpaid on the server, so the
        // screen reports that and stays open.
        Fixtures.wxPayResult(a, 0)
        assertTrue(Fixtures.idleTimed { "订单未支付" in toasts() })
        assertFalse(a.isFinishing)
        ProApi.markPaid(id)
        Fixtures.wxPayResult(a, 0)
        assertTrue(Env.idleUntil { a.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }

    // Coupons: the best usable one is taken at once; one chosen in TicketFragment changes the fee and the order.
    @Test
    fun couponsChangeFee() {
        // Coupons must exist before the screen opens, so the best one can be applied on load.
        Fixtures.grantCoupons()
        val a = newOrderPay()
        val fee = a.findViewById<TextView>(R.id.tv_pay_fee)
        // The best coupon takes the 19.9 fee down to 14.9, which is 500 cents off.
        assertTrue(Env.idleUntil { fee.text == "¥ 14.9" })
        a.findViewById<View>(R.id.layout_ticket).performClick()
        val list = { a.findViewById<RecyclerView>(R.id.rv_ticket) }
        assertTrue(Env.idleUntil { list()?.childCount == 2 })
        // Picking the other coupon by its row label and confirming gives 16.9, which is 300 cents
        // off, and closes the coupon panel.
        Fixtures.row(list(), "新人立减券").performClick()
        Fixtures.idle()
        a.findViewById<Button>(R.id.btn_confirm).performClick()
        assertEquals("¥ 16.9", fee.text)
        assertEquals(View.GONE, a.findViewById<View>(R.id.fl_ticket).visibility)
        ProApi.markPaid(Fixtures.rechargeOrder("recharge_30"))
        pay(a)
        assertTrue(Env.idleUntil { a.isFinishing })
        // The charge follows the chosen coupon: 3000 - 1690 leaves 1310 cents.
        assertEquals(3000 - 1690, ProApi.balanceOf(KEY))
    }
}
