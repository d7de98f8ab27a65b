/*
 * Tests the order list screen against the stubbed server. Orders are created through Fixtures
 * before the screen opens, rows are found by the order number shown in them, and row buttons,
 * dialogs and started intents are then checked. Fixtures.user() before and Fixtures.close() after
 * each test bracket every case. The same row buttons act differently by order state: on an unpaid
 * row the left one cancels and the right one pays; on a paid row the left one opens the save
 * dialog and the right one prints. Server-side effects are read back through Fixtures.orderIds()
 * and ProApi.emails.
 */
package com.cymezo.pro.view.activity

import android.Manifest
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apistub.ProApi
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.invoice.activity.InvoiceMainActivity
import com.cymezo.pro.view.activity.Fixtures.KEY
import com.cymezo.pro.view.activity.Fixtures.click
import com.cymezo.pro.view.activity.Fixtures.dialog
import com.cymezo.pro.view.activity.Fixtures.row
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testutil.Env
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class OrderActivityTest {

    @Before
    fun setUp() = Fixtures.user()

    @After
    fun tearDown() = Fixtures.close()

    /**
     * Only the number of IDs is used: the call waits until the list shows exactly that many rows
     * and fails the test if it never does.
     */
    private fun open(vararg orders: String): Pair<OrderActivity, RecyclerView> {
        val a = Fixtures.open(OrderActivity::class.java).get()
        val list = a.findViewById<RecyclerView>(R.id.rv_order)
        assertTrue(Env.idleUntil { list.childCount == orders.size })
        return a to list
    }

    /**
     * Matches a row by its order-number label followed by the ID, so rows are found by content
     * rather than by position.
     */
    private fun RecyclerView.row(id: String) = row(this, "订单编号：$id")

    // List and refresh (an ID-photo and a file-size order, with its photo's size); cancel (unpaid) and delete go
    // through the message dialog and reach the server.
    @Test
    fun listRefreshCancelDelete() {
        val unpaid = Fixtures.order()
        val paid = Fixtures.order(paid = true)
        val (a, list) = open(unpaid, paid)
        assertTrue("未付款" in Fixtures.texts(list.row(unpaid)))
        assertTrue("已付款" in Fixtures.texts(list.row(paid)))
        // This order is created after the screen has loaded, so it appears only through the
        // refresh that follows, taking the row count from 2 to 3.
        val added = Fixtures.fileSizeOrder()
        a.findViewById<SmartRefreshLayout>(R.id.ORDER_Srl).autoRefresh()
        assertTrue(Fixtures.idleTimed { list.childCount == 3 })
        // A file-size order's row carries its photo size as a pixel pair and a millimetre pair, in
        // the form "W x H px |  W x H mm".
        assertTrue(Fixtures.texts(list.row(added)).any { it.matches(Regex("\\d+ x \\d+ px \\|  \\d+ x \\d+ mm")) })

        list.row(unpaid).findViewById<View>(R.id.tv_item_left).performClick()
        assertEquals("确认取消订单吗？", dialog().findViewById<TextView>(R.id.tv_title).text)
        click(dialog(), R.id.tv_confirm)
        // Confirming the cancel removes the unpaid order from both the server and the list,
        // leaving the paid order and the refreshed one.
        assertTrue(Env.idleUntil { list.childCount == 2 })
        assertEquals(listOf(paid, added).sorted(), Fixtures.orderIds().sorted())

        list.row(paid).findViewById<View>(R.id.item_ele_order_delete).performClick()
        assertEquals("确认删除订单吗？", dialog().findViewById<TextView>(R.id.tv_title).text)
        // Dismissing the delete dialog must leave both orders on the server.
        click(dialog(), R.id.tv_cancel)
        assertEquals(2, Fixtures.orderIds().size)
        Fixtures.later()
        list.row(paid).findViewById<View>(R.id.item_ele_order_delete).performClick()
        click(dialog(), R.id.tv_confirm)
        assertTrue(Env.idleUntil { list.childCount == 1 })
        assertEquals(listOf(added), Fixtures.orderIds())
    }

    // A paid order's photo saves to the gallery and is sent by email through the save dialog.
    @Test
    fun savePhotoAndEmail() {
        // Saving writes into the public Pictures folder, so the storage permission is granted up
        // front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val paid = Fixtures.order(paid = true)
        val (_, list) = open(paid)
        list.row(paid).findViewById<View>(R.id.tv_item_left).performClick()
        click(dialog(), R.id.tv_save)
        assertTrue(Env.idleUntil { "已保存到手机相册" in toasts() })
        // The saved file is named after the order ID with a _0 suffix.
        assertTrue(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "${paid}_0.jpg").exists())
        Fixtures.later()
        list.row(paid).findViewById<View>(R.id.tv_item_left).performClick()
        val save = dialog()
        // With the mail option chosen, tv_save sends the photo by email instead of saving it.
        click(save, R.id.rb_mail)
        save.findViewById<EditText>(R.id.et_mail).setText("me@mail.com")
        click(save, R.id.tv_save)
        assertTrue(Env.idleUntil { "发送成功~请到邮箱查看~~" in toasts() })
        // The stub records every email request, and single() also proves that exactly one was
        // sent.
        assertEquals(paid, ProApi.emails.single()["order_id"].asString)
        assertEquals("me@mail.com", ProApi.emails.single()["user_email"].asString)
    }

    // Print opens the print page with the server's image link; pay opens PayActivity; the invoice entry opens the invoice module.
    @Test
    fun printPayAndInvoiceEntry() {
        val paid = Fixtures.order(paid = true)
        val unpaid = Fixtures.order()
        val (a, list) = open(paid, unpaid)
        list.row(paid).findViewById<View>(R.id.tv_item_right).performClick()
        // The print link only appears after idling, so the test waits for a started intent before
        // reading it.
        assertTrue(Env.idleUntil { shadowOf(a).peekNextStartedActivity() != null })
        val print = started(a)
        assertEquals(ComposingWebPageActivity::class.java.name, print.component!!.className)
        // The print page gets everything through the query parameters of one URL extra: the image
        // link, the spec name and the sheet count.
        val url = android.net.Uri.parse(print.getStringExtra("url"))
        assertTrue(url.getQueryParameter("image_url")!!.contains("/files/"))
        assertEquals("一寸", url.getQueryParameter("spec_name"))
        assertEquals("16", url.getQueryParameter("sheets_number"))

        list.row(unpaid).findViewById<View>(R.id.tv_item_right).performClick()
        val pay = started(a)
        assertEquals(PayActivity::class.java.name, pay.component!!.className)
        assertEquals(unpaid, pay.getStringExtra("orderId"))
        // The fee extra is in cents: a Fixtures.order() order shows 1990 as ¥ 19.9 on the details
        // screen.
        assertEquals(1990, pay.getIntExtra("fee", 0))

        // The invoice entry starts an activity from another module and hands it the app key, user
        // key, app version and channel as extras.
        a.findViewById<View>(R.id.ORDERACTIVITY_TV_InvoiceService).performClick()
        val invoice = started(a)
        assertEquals(InvoiceMainActivity::class.java.name, invoice.component!!.className)
        assertEquals("PROFESSIONAL_ID_PHOTO", invoice.getStringExtra("appKey"))
        assertEquals(KEY, invoice.getStringExtra("userKey"))
        assertEquals("3.5.0", invoice.getStringExtra("appVersion"))
        assertEquals("sougou", invoice.getStringExtra("channel"))
    }
}
