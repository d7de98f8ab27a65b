/*
 * Checks that OrderViewModel passes server refusals on to its LiveData. The cases are emailing an
 * unpaid order, deleting or reading an unknown order, and printing with an unknown serial. Each
 * call is followed by a wait on the LiveData it posts to.
 */
package com.cymezo.pro.viewmodel

import android.net.Uri
import com.cymezo.pro.network.model.bean.apiV2.BaseCode
import com.cymezo.pro.view.activity.Fixtures
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testutil.Env

@RunWith(RobolectricTestRunner::class)
class OrderViewModelTest {

    @Before
    fun setUp() = Fixtures.user()

    @After
    fun tearDown() = Fixtures.close()

    // Refusals reach the screens: email of an unpaid order, deleting or reading an unknown order, printing an unknown serial (null).
    @Test
    fun refusals() {
        val model = OrderViewModel()
        val order = Fixtures.order()
        model.sendEmail(order, "me@mail.com", "title", "file", "text")
        assertTrue(Env.idleUntil { model.emailSendStatus.value != null })
        // The server refuses email for an unpaid order with 400 and an error text.
        assertEquals(400 to "订单未支付", model.emailSendStatus.value!!.let { it.code to it.error })
        model.delOrder("E404")
        assertTrue(Env.idleUntil { model.deleteStatus.value != null })
        assertEquals(404, model.deleteStatus.value!!.code)
        // The failed delete of an unknown id leaves the real order in place.
        assertEquals(listOf(order), Fixtures.orderIds())
        model.orderDetail("E404")
        assertTrue(Env.idleUntil { model.orderInfoEleBean.value != null })
        // An unknown order still posts a bean, but its result is null.
        assertNull(model.orderInfoEleBean.value!!.result)

        val prints = mutableListOf<Uri.Builder?>()
        // Each emission is collected, because the expected value is null and a null value alone
        // could not be told apart from nothing posted.
        model.printPlatform.observeForever { prints += it }
        model.printPlatform("SN404", 0, RuntimeEnvironment.getApplication())
        assertTrue(Env.idleUntil { prints.isNotEmpty() })
        assertEquals(listOf<Uri.Builder?>(null), prints)
        assertEquals("流水号不存在", Fixtures.toasts().last())
    }
}
