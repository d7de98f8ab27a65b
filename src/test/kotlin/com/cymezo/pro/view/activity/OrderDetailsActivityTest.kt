/*
 * Tests the order details screen, which is opened with an order_id extra and counts as loaded once
 * its button bar is visible. Its two buttons change role with the order state. While the order is
 * unpaid, the secondary button pays and the primary one cancels. Once it is paid, the primary
 * button saves or emails and the secondary one prints. A paid state is made on the stub server
 * with ProApi.markPaid and then handed to the screen as a PayActivity result, which makes the
 * screen reload.
 */
package com.cymezo.pro.view.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import apistub.ProApi
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.view.activity.Fixtures.click
import com.cymezo.pro.view.activity.Fixtures.dialog
import com.cymezo.pro.view.activity.Fixtures.started
import com.cymezo.pro.view.activity.Fixtures.toasts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.Env
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OrderDetailsActivityTest {

    @Before
    fun setUp() = Fixtures.user()

    @After
    fun tearDown() = Fixtures.close()

    /**
     * Waiting for layout_buttons keeps every later click from running before the details have
     * arrived.
     */
    private fun open(id: String): OrderDetailsActivity {
        val a = Fixtures.open(OrderDetailsActivity::class.java, Intent().putExtra("order_id", id)).get()
        assertTrue(Env.idleUntil { a.findViewById<View>(R.id.layout_buttons).visibility == View.VISIBLE })
        return a
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    // Unpaid order: pay opens PayActivity; once paid, the details reload; then save, email and print.
    @Test
    fun payThenSaveEmailPrint() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val id = Fixtures.order()
        val a = open(id)
        assertEquals("未付款", text(a, R.id.tv_order_state))
        // The stub order's fee of 1990 cents is shown in yuan as 19.9.
        assertEquals("¥ 19.9", text(a, R.id.tv_order_price))
        a.findViewById<View>(R.id.tv_secondary).performClick()
        val pay = started(a)
        assertEquals(PayActivity::class.java.name, pay.component!!.className)
        assertEquals(id, pay.getStringExtra("orderId"))
        // The caller is passed to PayActivity as this screen's TAG in the fromWhere extra.
        assertEquals(OrderDetailsActivity.TAG, pay.getStringExtra("fromWhere"))
        // The order is marked paid before RESULT_OK is delivered, so the reload that the result
        // starts finds it paid; in the other order the state label would stay unpaid.
        ProApi.markPaid(id)
        shadowOf(a).receiveResult(pay, Activity.RESULT_OK, null)
        assertTrue(Env.idleUntil { text(a, R.id.tv_order_state) == "已付款" })

        a.findViewById<View>(R.id.tv_primary).performClick()
        click(dialog(), R.id.tv_save)
        assertTrue(Env.idleUntil { "已保存到手机相册" in toasts() })
        assertTrue(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "${id}_0.jpg").exists())
        Fixtures.later()
        a.findViewById<View>(R.id.tv_primary).performClick()
        val save = dialog()
        click(save, R.id.rb_mail)
        save.findViewById<EditText>(R.id.et_mail).setText("bad-mail")
        click(save, R.id.tv_save)
        // An invalid address is rejected at once, without a request, so the toast is checked
        // without idling.
        assertEquals("请输入正常的邮箱！", toasts().last())
        Fixtures.later()
        // An address with several dots passes the same check and reaches the stub.
        save.findViewById<EditText>(R.id.et_mail).setText("first.last@mail.example.com")
        click(save, R.id.tv_save)
        assertTrue(Env.idleUntil { ProApi.emails.size == 1 })
        assertEquals(id, ProApi.emails.single()["order_id"].asString)

        a.findViewById<View>(R.id.tv_secondary).performClick()
        assertTrue(Env.idleUntil { shadowOf(a).peekNextStartedActivity() != null })
        val print = started(a)
        assertEquals(ComposingWebPageActivity::class.java.name, print.component!!.className)
        // Only the presence of the image_url parameter is checked here; its values are covered by
        // the order list test.
        assertTrue(print.getStringExtra("url")!!.contains("image_url="))
    }

    // Cancel asks through the message dialog, deletes the order on the server and closes with RESULT_OK.
    @Test
    fun cancelOrder() {
        val id = Fixtures.order()
        val a = open(id)
        a.findViewById<View>(R.id.tv_primary).performClick()
        assertEquals("确认取消订单吗？", dialog().findViewById<TextView>(R.id.tv_title).text)
        click(dialog(), R.id.tv_confirm)
        assertTrue(Env.idleUntil { a.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(Fixtures.orderIds().isEmpty())
    }
}
