/*
 * Lets the user pick orders and an invoice title, then asks the view model to issue an invoice for
 * them. The chosen order ids are kept in a set that the row binder, the total and the issue button
 * all read, and each new order list drops ids it no longer holds. Titles are fetched again in
 * every onResume, so a title added in AddTitleActivity shows up on return. A successful issue
 * opens the invoice record screen and closes this one.
 */
package com.cymezo.invoice.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import app.invoice.viewmodel.ChooseOrderViewModel
import app.invoice.viewmodel.IssuesInvoiceViewModel
import com.cymezo.invoice.R
import com.cymezo.pro.view.adapter.BaseAdapter
import com.cymezo.invoice.net.model.Order
import com.cymezo.invoice.net.model.Title
import kotlinx.android.synthetic.main.activity_invoice_choose_order.*
import kotlinx.android.synthetic.main.item_invoice_order.view.*

// Chooses the orders to invoice and the title, then issues the invoice.
@SuppressLint("SetTextI18n")
class ChooseOrderActivity : BaseActivity() {

    private val orderModel by viewModels<ChooseOrderViewModel>()
    private val issuesModel by viewModels<IssuesInvoiceViewModel>()

    // Holds order ids rather than positions, so a choice survives a reload that reorders the list.
    private val chosen = mutableSetOf<String>()
    private var orders: List<Order.DataBean> = emptyList()
    private var titles: List<Title.DataBean> = emptyList()
    private var currentTitle: Title.DataBean? = null

    private val adapter: BaseAdapter<Order.DataBean> by lazy {
        newAdapter(R.layout.item_invoice_order) { view, item, _ ->
            view.tvOrderName.text = item.name
            view.tvOrderId.text = "订单号：${item.order_id}"
            // fee is in cents: 1250 shows as 12.5元.
            view.tvOrderFee.text = "金额：${item.fee.toDouble() / 100}元"
            view.tvOrderTime.text = "下单时间：${item.create_time.formatTime}"
            view.cbOrder.isChecked = item.order_id in chosen
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_invoice_choose_order

    override fun initUI() {
        rvOrder.adapter = adapter
    }

    override fun initEvent() {
        adapter.setOnItemClickListener { position, _, item ->
            if (!chosen.remove(item.order_id)) chosen.add(item.order_id)
            // Only this row rebinds, and the binder sets its checkbox from chosen.
            adapter.notifyItemChanged(position)
            showTotal()
        }
        layoutChooseTitle.onClickListener {
            if (titles.isEmpty()) {
                // With no titles, the tap opens the add screen instead; onResume fetches the
                // titles again on return.
                startActivity(Intent(this, AddTitleActivity::class.java))
            } else {
                AlertDialog.Builder(this)
                    .setItems(titles.map { it.rise_name }.toTypedArray()) { _, which -> showTitle(titles[which]) }
                    .show()
            }
        }
        btIssue.onClickListener {
            val title = currentTitle
            when {
                // The title is checked before the orders, so with neither the user is first told
                // to add a title.
                title == null -> toast("请先添加发票抬头")
                chosen.isEmpty() -> toast("请选择要开票的订单")
                else -> issuesModel.issuesInvoice(title.rise_id, chosen.toList())
            }
        }
    }

    override fun dataProcessing() {
        orderModel.order.observe(this) {
            if (it.isSuccess) {
                orders = it.data.orEmpty()
                // Drops chosen ids that are missing from the new list, so the total and the issue
                // request cover only listed orders.
                chosen.retainAll(orders.map { order -> order.order_id })
                layoutEmpty.visibility = if (orders.isEmpty()) View.VISIBLE else View.GONE
                adapter.setData(orders)
                showTotal()
            }
        }
        issuesModel.title.observe(this) {
            // A failed fetch counts as an empty list, which clears the current title.
            titles = if (it.isSuccess) it.data.orEmpty() else emptyList()
            if (titles.isEmpty()) {
                currentTitle = null
                tvChooseTitle.text = "添加发票抬头"
            } else {
                // Passes the last chosen rise_id, or null on the first load, and the returned
                // title becomes current.
                showTitle(issuesModel.selectTitle(titles, currentTitle?.rise_id))
            }
        }
        issuesModel.issuesResult.observe(this) {
            if (it.isSuccess) {
                toast("已提交开票")
                startActivity(Intent(this, InvoiceRecordActivity::class.java))
                finish()
            } else {
                toast(it.msg ?: "开票失败")
            }
        }
        // Orders load once here, while titles load in each onResume.
        orderModel.fetchOrder()
    }

    override fun onResume() {
        super.onResume()
        issuesModel.fetchTitle()
    }

    private fun showTitle(title: Title.DataBean) {
        currentTitle = title
        tvChooseTitle.text = "抬头：${title.rise_name}"
    }

    private fun showTotal() {
        // Sums only chosen orders in the current list: fees 1000 and 250 give 已选2个订单，共12.5元.
        val fee = orders.filter { it.order_id in chosen }.sumOf { it.fee }
        tvTotal.text = "已选${chosen.size}个订单，共${fee.toDouble() / 100}元"
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}
