/*
 * Checks the recharge history screen against orders created directly on the stub server: one
 * recharge is paid and one is left unpaid. The unpaid row's pay action opens PayActivity with that
 * order's id and fee. Its delete action removes the order on the server and then from the list. A
 * pull-to-refresh that the server refuses must still stop spinning and leave the list as it was.
 */
package com.cymezo.pro.view.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import apistub.ProApi
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.util.AppSettings
import com.cymezo.pro.view.activity.Fixtures.started
import com.cymezo.pro.view.activity.Fixtures.toasts
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.Env

@RunWith(RobolectricTestRunner::class)
class RechargeRecordActivityTest {

    @Before
    fun setUp() = Fixtures.user()

    @After
    fun tearDown() = Fixtures.close()

    // Records list paid and unpaid recharges; an unpaid one can be paid through PayActivity or deleted.
    @Test
    fun recordsPayAndDelete() {
        ProApi.markPaid(Fixtures.rechargeOrder("recharge_30"))
        val unpaid = Fixtures.rechargeOrder("recharge_50")
        val a = Fixtures.open(RechargeRecordActivity::class.java).get()
        val list = a.findViewById<RecyclerView>(R.id.rvRecord)
        assertTrue(Env.idleUntil { list.childCount == 2 })
        val paidRow = Fixtures.row(list, "充30元")
        // A paid row shows its credited state and hides the pay and delete actions.
        assertTrue("已到账" in Fixtures.texts(paidRow))
        assertEquals(View.GONE, paidRow.findViewById<View>(R.id.layout_record_action).visibility)

        Fixtures.row(list, "充50元送5元").findViewById<View>(R.id.tv_record_pay).performClick()
        val payIntent = started(a)
        assertEquals(unpaid, payIntent.getStringExtra("orderId"))
        // 5000 is the 50 offer's price in cents, with no coupon taken off.
        assertEquals(5000, payIntent.getIntExtra("fee", 0))
        val pay = Fixtures.open(PayActivity::class.java, payIntent).get()
        // PayActivity opened for an existing order hides the coupon section.
        assertEquals(View.GONE, pay.findViewById<View>(R.id.layout_ticket).visibility)
        pay.findViewById<View>(R.id.btn_pay).performClick()
        assertTrue(Env.idleUntil { "取消了付款" in toasts() })

        Fixtures.row(list, "充50元送5元").findViewById<View>(R.id.tv_record_delete).performClick()
        assertTrue(Env.idleUntil { Fixtures.recharges().size == 1 })
        // The server count drops first; the extra idle lets the list catch up before its rows are
        // counted.
        Fixtures.idle()
        assertEquals(1, list.childCount)

        // a refused refresh (no account) still ends the pull-to-refresh
        AppSettings.userKey = ""
        val refresh = a.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refresh.autoRefresh()
        // The first wait shows the refresh really started; the second shows it ended although the
        // request was refused.
        assertTrue(Fixtures.idleTimed { refresh.isRefreshing })
        assertTrue(Fixtures.idleTimed { !refresh.isRefreshing })
        assertEquals(1, list.childCount)
    }
}
