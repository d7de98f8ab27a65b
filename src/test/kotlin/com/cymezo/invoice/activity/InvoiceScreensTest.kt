/*
 * Drives the invoice screens under Robolectric against a test server. setUp resets shared state
 * with Env.fresh and sets the global userKey. InvoiceFixture creates titles, paid orders and
 * invoices and reads back what was stored. open builds an activity from an intent whose extras the
 * caller fills in. rows waits until a list both holds and shows n rows, toasted waits for a toast
 * text, and next pops the latest started intent. Tests read row texts, click entries and check the
 * started intents, toasts, finishing state and the fixture's stored titles and records.
 */
package com.cymezo.invoice.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.invoice.R
import com.cymezo.invoice.net.appKey
import com.cymezo.invoice.net.appVersion
import com.cymezo.invoice.net.channel
import com.cymezo.invoice.net.model.Title
import com.cymezo.invoice.net.userKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import testutil.InvoiceFixture
import testutil.InvoiceFixture.KEY

@RunWith(RobolectricTestRunner::class)
class InvoiceScreensTest {

    @Before
    fun setUp() {
        Env.fresh()
        // userKey is global state the client reads, so it is set before every test; one test
        // clears it again.
        userKey = KEY
    }

    /**
     * The reified T supplies both the activity class and the intent target. setup() takes the
     * activity through to resumed, and the controller is returned so tests can pause and resume
     * it.
     */
    private inline fun <reified T : Activity> open(extras: Intent.() -> Unit = {}) =
        Robolectric.buildActivity(T::class.java, Intent(RuntimeEnvironment.getApplication(), T::class.java).apply(extras)).setup()

    private fun Activity.rows(id: Int, n: Int): List<View> {
        val rv = findViewById<RecyclerView>(id)
        // Both itemCount and childCount must reach n, so the returned views are bound rows. On
        // failure the message shows the two counts.
        assertTrue("${rv.adapter!!.itemCount} rows, ${rv.childCount} shown", Env.idleUntil { rv.adapter!!.itemCount == n && rv.childCount == n })
        return (0 until n).map { rv.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Waits for a matching toast for up to ms, 5000 by default. A shorter limit with assertFalse
     * checks that a toast does not appear.
     */
    private fun toasted(text: String, ms: Long = 5000) = Env.idleUntil(ms) { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Each call consumes one started intent, so checks must follow the order of the clicks.
     */
    private fun Activity.next() = shadowOf(this).nextStartedActivity

    // InvoiceMainActivity: OrderActivity's extras become the client's headers; the three entries open their screens.
    @Test
    fun mainScreenTakesExtrasAndOpensEntries() {
        val order = InvoiceFixture.paidOrder()
        // Cleared so that the order list further down can load only if the userKey extra was
        // applied.
        userKey = ""
        val main = open<InvoiceMainActivity> {
            putExtra("appKey", "PROFESSIONAL_ID_PHOTO"); putExtra("userKey", KEY)
            putExtra("appVersion", "3.5.0"); putExtra("channel", "sougou")
        }.get()
        // The three extras land in the package-level appKey, appVersion and channel.
        assertEquals(listOf("PROFESSIONAL_ID_PHOTO", "3.5.0", "sougou"), listOf(appKey, appVersion, channel))
        main.findViewById<View>(R.id.tvInvoiceRecord).performClick()
        assertEquals(InvoiceRecordActivity::class.java.name, main.next().component!!.className)
        main.findViewById<View>(R.id.tvInvoiceTitle).performClick()
        assertEquals(InvoiceTitleActivity::class.java.name, main.next().component!!.className)
        main.findViewById<View>(R.id.tvIssueInvoice).performClick()
        // The issue entry's intent is built into ChooseOrderActivity, whose single row must show
        // the paid order id.
        val choose = Robolectric.buildActivity(ChooseOrderActivity::class.java, main.next()).setup().get()
        assertEquals("订单号：$order", choose.rows(R.id.rvOrder, 1)[0].text(R.id.tvOrderId))
    }

    // InvoiceTitleActivity: empty state, list refreshed on resume, tax number spaced, default badge, row/add open the editor.
    @Test
    fun titleListShowsTitlesAndOpensEditor() {
        val controller = open<InvoiceTitleActivity>()
        val screen = controller.get()
        // No titles exist yet, so the list starts on its empty view.
        assertTrue(Env.idleUntil { screen.findViewById<View>(R.id.layoutEmpty).visibility == View.VISIBLE })
        InvoiceFixture.title("甲公司", "91110000ABCDEFGH12")
        InvoiceFixture.title("张三", null, default = true)
        // Titles are added after the first load. A pause and resume makes the screen fetch them
        // again.
        controller.pause().resume()
        val rows = screen.rows(R.id.rvTitle, 2)
        // The tax number is shown in groups of four, so 91110000ABCDEFGH12 becomes 9111 0000 ABCD
        // EFGH 12. A non-default row keeps its badge INVISIBLE, not GONE.
        assertEquals(listOf("甲公司", "税号：9111 0000 ABCD EFGH 12", View.INVISIBLE),
            listOf(rows[0].text(R.id.tv_title), rows[0].text(R.id.tv_number), rows[0].findViewById<View>(R.id.tv_default).visibility))
        // A title without a tax number shows the personal label in the number field.
        assertEquals(listOf("个人", View.VISIBLE), listOf(rows[1].text(R.id.tv_number), rows[1].findViewById<View>(R.id.tv_default).visibility))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.layoutEmpty).visibility)
        rows[1].performClick()
        val edit = screen.next()
        assertEquals(AddTitleActivity::class.java.name, edit.component!!.className)
        // The clicked title is passed as a serializable Title.DataBean under "title".
        assertEquals(rows[1].text(R.id.tv_title), (edit.getSerializableExtra("title") as Title.DataBean).rise_name)
        screen.findViewById<View>(R.id.btAdd).performClick()
        assertEquals(AddTitleActivity::class.java.name, screen.next().component!!.className)
    }

    // AddTitleActivity: a personal title hides the tax number and is saved; a company title without one is refused.
    @Test
    fun addTitleSavesOrShowsRefusal() {
        val screen = open<AddTitleActivity>().get()
        screen.findViewById<EditText>(R.id.etRiseName).setText("甲公司")
        screen.findViewById<EditText>(R.id.etEmail).setText("a@b.com")
        // A company title with a name and email but no tax number is refused with a toast, and the
        // screen stays open.
        screen.findViewById<View>(R.id.btSave).performClick()
        assertTrue(toasted("请填写税号"))
        assertFalse(screen.isFinishing)
        screen.findViewById<View>(R.id.rbPersonal).performClick()
        // Switching to personal hides the whole tax number layout.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.layoutRiseKey).visibility)
        screen.findViewById<EditText>(R.id.etRiseName).setText("张三")
        // Repeated clicks in these tests are spaced by 900 ms of real time.
        Thread.sleep(900)
        screen.findViewById<View>(R.id.btSave).performClick()
        assertTrue(toasted("已保存"))
        assertTrue(screen.isFinishing)
        // The personal title is expected to be stored with rise_type 1.
        assertEquals(listOf("张三" to 1), InvoiceFixture.titles().map { it.rise_name to it.rise_type })
    }

    // AddTitleActivity with a "title" extra: fields filled from it, saving edits that title on the server.
    @Test
    fun addTitleEditsGivenTitle() {
        InvoiceFixture.title("乙公司", "91110000ABCDEFGH34", default = true)
        val old = InvoiceFixture.title("甲公司", "91110000ABCDEFGH12")
        // Editing mode is chosen by the "title" extra: fields are prefilled from it, and the tax
        // layout shows for this company title.
        val screen = open<AddTitleActivity> { putExtra("title", old) }.get()
        assertEquals("91110000ABCDEFGH12", screen.findViewById<EditText>(R.id.etRiseKey).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layoutRiseKey).visibility)
        screen.findViewById<EditText>(R.id.etRiseName).setText("甲有限公司")
        // Ticking default on the edited title is expected to clear it on the other. 乙公司 goes to
        // state 0 and the renamed 甲有限公司 to 1.
        screen.findViewById<View>(R.id.cbDefault).performClick()
        screen.findViewById<View>(R.id.btSave).performClick()
        assertTrue(toasted("已保存"))
        assertEquals(listOf("乙公司" to 0, "甲有限公司" to 1), InvoiceFixture.titles().map { it.rise_name to it.state })
    }

    // ChooseOrderActivity: the default title is picked, a paid order chosen updates the total, issuing opens the records.
    @Test
    fun chooseOrderIssuesInvoice() {
        InvoiceFixture.title("甲公司", "91110000ABCDEFGH12")
        // The default title is chosen even though it was added second.
        InvoiceFixture.title("张三", null, default = true)
        val order = InvoiceFixture.paidOrder()
        val screen = open<ChooseOrderActivity>().get()
        val row = screen.rows(R.id.rvOrder, 1)[0]
        // The fixture's paid order shows its fixed name and a fee of 3.9.
        assertEquals(listOf("修改文件大小", "金额：3.9元"), listOf(row.text(R.id.tvOrderName), row.text(R.id.tvOrderFee)))
        assertEquals("抬头：张三", screen.findViewById<TextView>(R.id.tvChooseTitle).text.toString())
        row.performClick()
        // Clicking the row selects it. The total counts one order and sums its fee, 3.9.
        assertEquals("已选1个订单，共3.9元", screen.findViewById<TextView>(R.id.tvTotal).text.toString())
        screen.findViewById<View>(R.id.btIssue).performClick()
        assertTrue(toasted("已提交开票"))
        assertEquals(InvoiceRecordActivity::class.java.name, screen.next().component!!.className)
        assertTrue(screen.isFinishing)
        // The single new record holds exactly the chosen order.
        assertEquals(listOf(order), InvoiceFixture.records().single().orders)
    }

    // ChooseOrderActivity guards: no title (add one), no order chosen; the title picker's choice is kept on resume.
    @Test
    fun chooseOrderGuardsAndTitlePicker() {
        val controller = open<ChooseOrderActivity>()
        val screen = controller.get()
        val chooseTitle = screen.findViewById<TextView>(R.id.tvChooseTitle)
        // With no titles and no orders, the list shows its empty view.
        assertTrue(Env.idleUntil { screen.findViewById<View>(R.id.layoutEmpty).visibility == View.VISIBLE })
        // Issuing without a title asks for one to be added. The title layout then opens the
        // editor, since there is nothing to pick.
        screen.findViewById<View>(R.id.btIssue).performClick()
        assertTrue(toasted("请先添加发票抬头"))
        screen.findViewById<View>(R.id.layoutChooseTitle).performClick()
        assertEquals(AddTitleActivity::class.java.name, screen.next().component!!.className)
        InvoiceFixture.title("甲公司", "91110000ABCDEFGH12")
        InvoiceFixture.title("乙公司", "91110000ABCDEFGH34")
        controller.pause().resume()
        // With no default, the first title, 甲公司, is shown after the reload.
        assertTrue(Env.idleUntil { chooseTitle.text.toString() == "抬头：甲公司" })
        Thread.sleep(900)
        screen.findViewById<View>(R.id.btIssue).performClick()
        // A title alone is not enough to issue; no order is chosen yet.
        assertTrue(toasted("请选择要开票的订单"))
        Thread.sleep(900)
        // With titles present, the layout opens an AlertDialog list, where item 1 is 乙公司.
        screen.findViewById<View>(R.id.layoutChooseTitle).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        assertEquals("抬头：乙公司", chooseTitle.text.toString())
        // After another reload and 1500 ms of idling, the manual choice must stay instead of
        // falling back to the first title.
        controller.pause().resume()
        Env.idleUntil(1500)
        assertEquals("抬头：乙公司", chooseTitle.text.toString())
    }

    // InvoiceRecordActivity: pending, issued and failed states; resend to a valid email accepted, an invalid one refused.
    @Test
    fun recordsShowStatesAndResendEmail() {
        val good = InvoiceFixture.title("甲公司", "91110000ABCDEFGH12")
        // This title's short tax number leads to an invoice the records later show as failed.
        val bad = InvoiceFixture.title("乙公司", "123456")
        InvoiceFixture.invoice(good.rise_id, InvoiceFixture.paidOrder())
        InvoiceFixture.invoice(bad.rise_id, InvoiceFixture.paidOrder())
        // The first opening shows both invoices pending, with no button. A second opening finds
        // them settled: 乙公司's invoice, created second, comes first and has failed, followed by the
        // issued one.
        val pending = open<InvoiceRecordActivity>().get().rows(R.id.recyclerView, 2)
        assertEquals("开票中", pending[0].text(R.id.tvState))
        assertEquals(View.GONE, pending[0].findViewById<View>(R.id.button).visibility)
        val screen = open<InvoiceRecordActivity>().get()
        val rows = screen.rows(R.id.recyclerView, 2)
        assertEquals(listOf("开票失败", "查看原因", "抬头：乙公司"), listOf(rows[0].text(R.id.tvState), rows[0].text(R.id.button), rows[0].text(R.id.tvRiseName)))
        assertEquals(listOf("开票成功", "重新发送"), listOf(rows[1].text(R.id.tvState), rows[1].text(R.id.button)))
        rows[1].findViewById<View>(R.id.button).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_input).setText("bad-mail")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        assertFalse(toasted("已发送到指定邮箱", 1000))
        assertEquals("a@b.com", InvoiceFixture.records()[1].email)
        Thread.sleep(900)
        rows[1].findViewById<View>(R.id.button).performClick()
        // The resend dialog is prefilled with the record's current email.
        assertEquals("a@b.com", ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_input).text.toString())
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_input).setText("new@c.cn")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(toasted("已发送到指定邮箱"))
        // records()[1] is the record behind the issued row.
        assertEquals("new@c.cn", InvoiceFixture.records()[1].email)
    }

    // InvoiceRecordActivity: the failure reason dialog re-issues; a row opens its details; no records shows the empty view.
    @Test
    fun recordFailureReasonAndDetailsEntry() {
        val empty = open<InvoiceRecordActivity>().get()
        // With no records, the list shows its empty view.
        assertTrue(Env.idleUntil { empty.findViewById<View>(R.id.layoutEmpty).visibility == View.VISIBLE })
        InvoiceFixture.invoice(InvoiceFixture.title("乙公司", "123456").rise_id, InvoiceFixture.paidOrder())
        val id = InvoiceFixture.records().single().invoice_id
        val screen = open<InvoiceRecordActivity>().get()
        val row = screen.rows(R.id.recyclerView, 1)[0]
        row.performClick()
        // A row click opens the details with the record's invoice_id as an extra.
        assertEquals(id, screen.next().getStringExtra("invoice_id"))
        row.findViewById<View>(R.id.button).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("税号有误，请核对后重新开票", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        // Confirming the failure reason opens ChooseOrderActivity to issue again and closes the
        // records screen.
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(ChooseOrderActivity::class.java.name, screen.next().component!!.className)
        assertTrue(screen.isFinishing)
    }

    // InvoiceDetailsActivity: shows the invoice of the extra; an unknown id gets the server's refusal.
    @Test
    fun detailsShowInvoice() {
        val order = InvoiceFixture.paidOrder()
        InvoiceFixture.invoice(InvoiceFixture.title("甲公司", "91110000ABCDEFGH12").rise_id, order)
        val id = InvoiceFixture.records().single().invoice_id
        val screen = open<InvoiceDetailsActivity> { putExtra("invoice_id", id) }.get()
        val state = screen.findViewById<TextView>(R.id.tvDetailsState)
        // The details load asynchronously, so the state text is awaited before the other fields
        // are read.
        assertTrue(Env.idleUntil { state.text.toString() == "开票成功" })
        assertEquals(listOf("发票编号：$id", "税号：9111 0000 ABCD EFGH 12", "金额：3.9元", "订单：$order"),
            listOf(R.id.tvDetailsId, R.id.tvDetailsRiseKey, R.id.tvDetailsFee, R.id.tvDetailsOrders).map { screen.findViewById<TextView>(it).text.toString() })
        // For an id the server does not know, the screen shows the server's refusal as a toast.
        open<InvoiceDetailsActivity> { putExtra("invoice_id", "FP404") }
        assertTrue(toasted("发票不存在"))
    }
}
