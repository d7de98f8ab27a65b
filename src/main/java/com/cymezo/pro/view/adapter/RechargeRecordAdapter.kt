/*
 * Recharge records: each row shows name, time, fee and state, and only unpaid rows show the pay
 * and delete actions, which are passed to the listeners.
 */
package com.cymezo.pro.view.adapter

import android.view.View
import android.widget.TextView
import app.extensions.formatTime
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.model.bean.apiV2.RechargeRecord

/**
 * 充值记录；未付款的记录可去支付或删除
 */
class RechargeRecordAdapter : BaseAdapter<RechargeRecord.Record>(layoutId = R.layout.item_recharge_record) {

    private var onDelete: ((String) -> Unit)? = null
    private var onPay: ((RechargeRecord.Record) -> Unit)? = null

    fun setOnDeleteListener(listener: (String) -> Unit) {
        onDelete = listener
    }

    fun setOnPayListener(listener: (RechargeRecord.Record) -> Unit) {
        onPay = listener
    }

    override fun convert(item: View, data: RechargeRecord.Record, position: Int) {
        // Only state 1 counts as paid; any other value is shown as unpaid.
        val paid = data.state == 1
        item.findViewById<TextView>(R.id.tv_record_name).text = data.name
        item.findViewById<TextView>(R.id.tv_record_time).text = data.create_time.formatTime
        // pay_fee is in fen, so 1500 is shown as "¥ 15.0".
        item.findViewById<TextView>(R.id.tv_record_fee).text = "¥ ${data.pay_fee / 100.0}"
        item.findViewById<TextView>(R.id.tv_record_state).text = if (paid) "已到账" else "未付款"
        item.findViewById<View>(R.id.layout_record_action).visibility = if (paid) View.GONE else View.VISIBLE
        item.findViewById<View>(R.id.tv_record_pay).setOnClickListener { onPay?.invoke(data) }
        item.findViewById<View>(R.id.tv_record_delete).setOnClickListener {
            // The row is removed from the list before the listener runs, and the listener receives
            // only the order_id.
            dataList.remove(data)
            notifyDataSetChanged()
            onDelete?.invoke(data.order_id)
        }
    }
}
