/*
 * Fetches one invoice by the invoice_id extra through the API in a BaseViewModel coroutine and
 * fills the detail fields. Without the extra nothing is requested. A failed response or missing
 * data shows a toast and leaves the fields empty.
 */
package com.cymezo.invoice.activity

import android.annotation.SuppressLint
import android.widget.Toast
import androidx.activity.viewModels
import app.invoice.viewmodel.BaseViewModel
import com.cymezo.invoice.R
import com.cymezo.invoice.net.invoiceApi
import com.cymezo.invoice.net.model.Invoice
import kotlinx.android.synthetic.main.activity_invoice_details.*

@SuppressLint("SetTextI18n")
class InvoiceDetailsActivity : BaseActivity() {

    private val model by viewModels<BaseViewModel>()

    override fun getLayoutId(): Int = R.layout.activity_invoice_details

    override fun dataProcessing() {
        val id = intent.getStringExtra("invoice_id") ?: return
        model.launch { show(invoiceApi.invoiceDetails(id)) }
    }

    private fun show(invoice: Invoice) {
        val data = invoice.data
        if (!invoice.isSuccess || data == null) {
            Toast.makeText(this, invoice.msg ?: "发票不存在", Toast.LENGTH_SHORT).show()
            return
        }
        // States 0 and 1 have their own labels; every other value, including 2, reads as failed.
        tvDetailsState.text = when (data.state) {
            0 -> "开票中"
            1 -> "开票成功"
            else -> "开票失败"
        }
        tvDetailsId.text = "发票编号：${data.invoice_id}"
        tvDetailsRiseName.text = "抬头：${data.rise_name}"
        // A missing tax number shows 无; otherwise the number is passed through addSpace.
        tvDetailsRiseKey.text = "税号：${data.rise_key?.addSpace() ?: "无"}"
        // fee is in cents, so 9900 shows as 99.0元.
        tvDetailsFee.text = "金额：${data.fee.toDouble() / 100}元"
        tvDetailsEmail.text = "邮箱：${data.email ?: ""}"
        tvDetailsOrders.text = "订单：${data.orders?.joinToString("\n") ?: ""}"
        tvDetailsCreateTime.text = "开票时间：${data.create_time.formatTime}"
        tvDetailsRemark.text = data.remark ?: ""
    }
}
