/*
 * Displays the user's invoice records and lets them resend an issued invoice by email or see why
 * one failed. dataProcessing attaches observers to the view model's record and send LiveData, then
 * asks it to load the records. onRecordLoaded either shows the empty layout or hands the list to
 * the adapter. Each row's state decides its status label and action button: the resend button
 * feeds submitEmail, whose outcome returns through onSendResult as a toast. Tapping a row opens
 * InvoiceDetailsActivity for that invoice.
 */
package com.cymezo.invoice.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.invoice.main.R
import app.invoice.main.viewmodel.InvoiceViewModel
import com.lxj.xpopup.XPopup
import com.cymezo.pro.view.adapter.BaseAdapter
import com.cymezo.invoice.net.model.BaseResponse
import com.cymezo.invoice.net.model.Invoice
import com.cymezo.invoice.net.model.InvoiceRecord

@SuppressLint("SetTextI18n")
class InvoiceRecordActivity : BaseActivity() {
    private val model by viewModels<InvoiceViewModel>()
    private val adapter by lazy {
        newAdapter<Invoice.DataBean>(R.layout.item_invoice_record) { view, data, position ->
            view.findViewById<TextView>(R.id.tvFee).text = "金额：${data.fee.toDouble() / 100}元"
            view.findViewById<TextView>(R.id.tvRiseName).text = "抬头：${data.rise_name}"
            view.findViewById<TextView>(R.id.tvInvoiceId).text = "发票编号：${data.invoice_id}"
            view.findViewById<TextView>(R.id.tvCreateTime).text = "开票时间：${data.create_time.formatTime}"
            // Only states 0, 1 and 2 set the status label and button.
            when (data.state) {
                0 -> {
                    //开票中
                    view.findViewById<TextView>(R.id.tvState).text = "开票中"
                    view.findViewById<TextView>(R.id.tvState).setTextColor(Color.parseColor("#FF6A6A"))
                    view.findViewById<TextView>(R.id.button).let {
                        // While the invoice is still being issued, the row has no action.
                        it.visibility = View.GONE
                    }
                }
                1 -> {
                    //开票成功
                    view.findViewById<TextView>(R.id.tvState).text = "开票成功"
                    view.findViewById<TextView>(R.id.tvState).setTextColor(Color.parseColor("#48A600"))
                    view.findViewById<TextView>(R.id.button).let {
                        it.visibility = View.VISIBLE
                        it.text = "重新发送"
                        // The listener captures this row's data, so the dialog uses its invoice_id
                        // and pre-fills its stored email.
                        it.onClickListener {
                            showEmailDialog(data.invoice_id, data.email)
                        }
                    }
                }
                2 -> {
                    //开票失败
                    view.findViewById<TextView>(R.id.tvState).text = "开票失败"
                    view.findViewById<TextView>(R.id.tvState).setTextColor(Color.parseColor("#333333"))
                    view.findViewById<TextView>(R.id.button).let {
                        it.visibility = View.VISIBLE
                        it.text = "查看原因"
                        // The failure dialog shows this row's remark as its message.
                        it.onClickListener {
                            showFailDialog(data.remark)
                        }
                    }
                }
            }
        }
    }

    //点击事件
    override fun initEvent() {
        super.initEvent()
        adapter.setOnItemClickListener { _, _, data ->
            startActivity(Intent(this, InvoiceDetailsActivity::class.java).apply {
                // The details screen receives the id under the key "invoice_id".
                putExtra("invoice_id", data.invoice_id)
            })
        }
    }

    private fun onRecordLoaded(
        record: InvoiceRecord
    ) {
        if (record.isSuccess) {
            // A null list and an empty list both show the empty layout. A response that is not
            // successful leaves the screen unchanged.
            if (record.data.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.layoutEmpty).let {
                    it.visibility = View.VISIBLE
                }
            } else {
                findViewById<LinearLayout>(R.id.layoutEmpty).let {
                    it.visibility = View.GONE
                }
                // The list is passed to the adapter only when it has entries.
                adapter.setData(record.data)
            }
        }
    }



    private fun onSendResult(
        response: BaseResponse
    ) {
        // A failed send shows no message.
        if (response.isSuccess) {
            Toast.makeText(this, "已发送到指定邮箱", Toast.LENGTH_SHORT).show()
        }
    }

    override fun dataProcessing() {
        super.dataProcessing()

        // Both observers are tied to this activity's lifecycle.
        model.recordLiveData().observe(this, ::onRecordLoaded)
        model.sendLiveData().observe(this, ::onSendResult)

        model.loadRecords()
    }

    //初始化布局
    override fun initUI() {
        super.initUI()

        findViewById<RecyclerView>(R.id.recyclerView).let {
            // This first access creates the lazy adapter.
            it.adapter = adapter
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_invoice_record
    }

    private fun showFailDialog(note: String?) {
        // Confirming opens ChooseOrderActivity to start over and closes this screen. Cancel has no
        // handler.
        XPopup.Builder(this).asConfirm("开票失败", note, "取消", "重新开票", {
            startActivity(Intent(this, ChooseOrderActivity::class.java))
            finish()
        }, null, false, R.layout.dialog_confirm).show()
    }

    private fun showEmailDialog(id:String,email:String?) {
        // The stored email is the initial input. Whatever the user confirms is sent unchecked to
        // submitEmail.
        XPopup.Builder(this).asInputConfirm("请填写邮箱地址", null, email, "输入邮箱", {

                submitEmail(id, it)

        }, null, R.layout.dialog_input
        ).show()
    }

    private fun submitEmail(id:String,email:String) {
        model.sendInvoiceEmail(id, email)
    }



}
