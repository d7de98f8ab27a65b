/*
 * The invoice feature's entry screen. It copies appKey, userKey, appVersion and channel from the
 * intent into the net package's shared variables, then opens the issue, record and title screens.
 */
package com.cymezo.invoice.activity

import android.content.Intent
import com.cymezo.invoice.R
import com.cymezo.invoice.net.appKey
import com.cymezo.invoice.net.appVersion
import com.cymezo.invoice.net.channel
import com.cymezo.invoice.net.userKey
import kotlinx.android.synthetic.main.activity_invoice_main.*

class InvoiceMainActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_invoice_main

    override fun initUI() {
        // Runs in initUI, before the click handlers exist, so the values are in place before any
        // other screen can be opened; missing extras become empty strings.
        appKey = intent.getStringExtra("appKey") ?: ""
        userKey = intent.getStringExtra("userKey") ?: ""
        appVersion = intent.getStringExtra("appVersion") ?: ""
        channel = intent.getStringExtra("channel") ?: ""
    }

    override fun initEvent() {
        tvIssueInvoice.onClickListener { startActivity(Intent(this, ChooseOrderActivity::class.java)) }
        tvInvoiceRecord.onClickListener { startActivity(Intent(this, InvoiceRecordActivity::class.java)) }
        tvInvoiceTitle.onClickListener { startActivity(Intent(this, InvoiceTitleActivity::class.java)) }
    }
}
