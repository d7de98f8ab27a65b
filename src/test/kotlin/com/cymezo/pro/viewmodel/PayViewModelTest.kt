/*
 * Checks PayViewModel's recharge and order-state calls against the stub server. One test follows
 * how a recharge order id is created once and then reused for Alipay and WeChat. The other checks
 * which LiveData answers an order-state query, depending on its flag and on isRecharge.
 */
package com.cymezo.pro.viewmodel

import apistub.ProApi
import com.cymezo.pro.view.activity.Fixtures
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.Env

@RunWith(RobolectricTestRunner::class)
class PayViewModelTest {

    @Before
    fun setUp() = Fixtures.user()

    @After
    fun tearDown() = Fixtures.close()

    // Recharge: the order is created once and reused; an unknown offer fails; WeChat pays an existing recharge order.
    @Test
    fun rechargeOrderCreatedOnce() {
        val model = PayViewModel()
        model.aliRecharge("recharge_30")
        assertTrue(Env.idleUntil { model.aliPayBean.value != null })
        val id = model.rechargeOrderId!!
        // The Alipay order string carries the new order id and the 30 offer's amount, 30.00.
        assertTrue(model.aliPayBean.value!!.order_string.contains("out_trade_no=$id&total_amount=30.00"))
        // Clearing the value lets the next wait see a fresh post.
        model.aliPayBean.value = null
        model.aliRecharge("recharge_100")
        // Asking for a different offer still pays the 30.00 order, because rechargeOrderId is
        // already set and is reused.
        assertTrue(Env.idleUntil { model.aliPayBean.value?.order_string?.contains("total_amount=30.00") == true })
        // Only one recharge order exists on the server after both calls.
        assertEquals(listOf(id), Fixtures.recharges().map { it.order_id })
        model.weChatRecharge(rechargeOrderId = id)
        assertTrue(Env.idleUntil { model.wechatPayBean.value?.prepayid?.contains(id) == true })

        val failing = PayViewModel()
        failing.aliRecharge("no_such_offer")
        // A fresh model with an unknown offer posts the order-creation error.
        assertTrue(Env.idleUntil { failing.error.value == "订单生成失败" })
    }

    // Order state: flag 0 answers on orderStateEleBean, others on orderStateEleBeanAgain; isRecharge asks the recharge endpoint.
    @Test
    fun orderStateRouting() {
        val model = PayViewModel()
        val order = Fixtures.order()
        val recharge = Fixtures.rechargeOrder("recharge_30")
        ProApi.markPaid(recharge)
        model.orderStateEle(order, 0)
        assertTrue(Env.idleUntil { model.orderStateEleBean.value != null })
        // The new photo order is unpaid, and flag 0 answers on orderStateEleBean.
        assertFalse(model.orderStateEleBean.value!!.order_state)
        // Flag 1 with isRecharge asks the recharge endpoint, and the answer arrives on
        // orderStateEleBeanAgain.
        model.orderStateEle(recharge, 1, isRecharge = true)
        assertTrue(Env.idleUntil { model.orderStateEleBeanAgain.value != null })
        assertTrue(model.orderStateEleBeanAgain.value!!.order_state)
        model.orderStateEle(recharge, 0)
        // The bean is already set, so the wait is for its code to become 404: a recharge id is
        // unknown to the photo-order endpoint.
        assertTrue(Env.idleUntil { model.orderStateEleBean.value!!.code == 404 })
    }
}
