/*
 * Robolectric test of InvoiceViewModel against fixture data: a paid order is invoiced, loadRecords
 * is read twice, and sendInvoiceEmail is tried with a bad address and then a good one. Each async
 * result is awaited with Env.idleUntil before it is asserted.
 */
package app.invoice.main.viewmodel

import com.cymezo.invoice.net.userKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.Env
import testutil.InvoiceFixture

@RunWith(RobolectricTestRunner::class)
class InvoiceViewModelTest {

    @Before
    fun setUp() {
        Env.fresh()
        // userKey is a shared top-level value; it must be set before any view model call so
        // requests are made as the fixture's user.
        userKey = InvoiceFixture.KEY
    }

    // loadRecords shows a pending invoice, then issued; sendInvoiceEmail: an invalid address refused, a valid one accepted.
    @Test
    fun recordsAndResend() {
        InvoiceFixture.invoice(InvoiceFixture.title("甲公司", "91110000ABCDEFGH12").rise_id, InvoiceFixture.paidOrder())
        val vm = InvoiceViewModel()
        vm.loadRecords()
        assertTrue(Env.idleUntil { vm.recordLiveData().value != null })
        assertEquals(0, vm.recordLiveData().value!!.data!!.single().state)
        vm.loadRecords()
        // A second load is polled until the record's state reads 1; the test expects it to move
        // from 0 after the first read.
        assertTrue(Env.idleUntil { vm.recordLiveData().value!!.data!!.single().state == 1 })
        val id = vm.recordLiveData().value!!.data!!.single().invoice_id
        vm.sendInvoiceEmail(id, "a@")
        assertTrue(Env.idleUntil { vm.sendLiveData().value != null })
        assertEquals("邮箱格式不正确", vm.sendLiveData().value!!.msg)
        vm.sendInvoiceEmail(id, "x@y.com")
        assertTrue(Env.idleUntil { vm.sendLiveData().value!!.isSuccess })
        // The accepted address is stored on the fixture's invoice record, not only reported back.
        assertEquals("x@y.com", InvoiceFixture.records().single().email)
    }
}
