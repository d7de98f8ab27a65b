/*
 * Robolectric tests for IssuesInvoiceViewModel: selectTitle's choice rule, then adding titles and
 * issuing invoices. Each follow-up check is made through another view model that reads the stored
 * data (InvoiceTitleViewModel and ChooseOrderViewModel). Every test starts from Env.fresh() with
 * the fixture user's key set.
 */
package app.invoice.viewmodel

import com.cymezo.invoice.net.model.Title
import com.cymezo.invoice.net.request.TitleBody
import com.cymezo.invoice.net.userKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.Env
import testutil.InvoiceFixture

@RunWith(RobolectricTestRunner::class)
class IssuesInvoiceViewModelTest {

    @Before
    fun setUp() {
        Env.fresh()
        userKey = InvoiceFixture.KEY
    }

    /**
     * Builds a bare title with only its id and state set; state 1 marks a default title in these
     * tests.
     */
    private fun title(id: Int, state: Int = 0) = Title.DataBean().apply { rise_id = id; this.state = state }

    // selectTitle: matching id, else the first default, else the first; one title ignores the id; none throws.
    @Test
    fun selectTitleRule() {
        val vm = IssuesInvoiceViewModel()
        val a = title(1); val b = title(2, 1); val c = title(3); val d = title(4, 1)
        assertSame(c, vm.selectTitle(listOf(a, b, c), 3))
        // With no id 9, the first default in list order wins: b, not d.
        assertSame(b, vm.selectTitle(listOf(a, b, c, d), 9))
        // d comes before b here, so d is picked, which shows that the order of the list decides.
        assertSame(d, vm.selectTitle(listOf(a, d, b), null))
        assertSame(a, vm.selectTitle(listOf(a, c), null))
        assertSame(a, vm.selectTitle(listOf(a), 3))
        assertThrows(NoSuchElementException::class.java) { vm.selectTitle(emptyList(), null) }
    }

    // addTitle: accepted with its new id, refused with the server's message; InvoiceTitleViewModel.fetchTitle lists what was kept.
    @Test
    fun addTitleAndFetch() {
        val vm = IssuesInvoiceViewModel()
        vm.addTitle(TitleBody("张三", 1, null, "a@b.com", 0))
        assertTrue(Env.idleUntil { vm.addTitleResult.value != null })
        val added = vm.addTitleResult.value!!.data!!
        vm.addTitle(TitleBody("李四", 1, null, "not-mail", 0))
        // The result is already non-null from the first add, so the wait keys on code 400 to see
        // the second response.
        assertTrue(Env.idleUntil { vm.addTitleResult.value!!.code == 400 })
        assertEquals("邮箱格式不正确", vm.addTitleResult.value!!.msg)
        val list = InvoiceTitleViewModel().apply { fetchTitle() }
        assertTrue(Env.idleUntil { list.title.value != null })
        // Only the first title was kept. The test expects it to be listed with state 1.
        assertEquals(listOf(added.rise_id to 1), list.title.value!!.data!!.map { it.rise_id to it.state })
    }

    // issuesInvoice with ChooseOrderViewModel.fetchOrder: only paid, not yet invoiced orders are open; others are refused.
    @Test
    fun issuesInvoiceOnlyForOpenPaidOrders() {
        val unpaid = InvoiceFixture.paidOrder(paid = false)
        val paid = InvoiceFixture.paidOrder()
        val rise = InvoiceFixture.title("甲公司", "91110000ABCDEFGH12").rise_id
        val orders = ChooseOrderViewModel().apply { fetchOrder() }
        assertTrue(Env.idleUntil { orders.order.value != null })
        // fetchOrder lists only the paid order; the unpaid one is left out.
        assertEquals(listOf(paid), orders.order.value!!.data!!.map { it.order_id })
        val vm = IssuesInvoiceViewModel()
        vm.issuesInvoice(rise, listOf(unpaid))
        assertTrue(Env.idleUntil { vm.issuesResult.value != null })
        assertEquals("订单不可开票", vm.issuesResult.value!!.msg)
        vm.issuesInvoice(rise, listOf(paid))
        assertTrue(Env.idleUntil { vm.issuesResult.value!!.isSuccess })
        vm.issuesInvoice(rise, listOf(paid))
        // The value still holds the earlier success, so waiting for a non-success catches the
        // refusal of the repeated issue for the same order.
        assertTrue(Env.idleUntil { !vm.issuesResult.value!!.isSuccess })
        orders.fetchOrder()
        // Once invoiced, the paid order is no longer listed, so the list ends up empty.
        assertTrue(Env.idleUntil { orders.order.value!!.data!!.isEmpty() })
    }
}
