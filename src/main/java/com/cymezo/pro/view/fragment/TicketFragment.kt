/*
 * Lists coupons for the current payment and writes the user's choice into GlobalData.useTicket,
 * either a coupon or an explicit none. price is read when the adapter is first used in initUI.
 * recharge decides which half of the filtered coupon pair is shown.
 */
package com.cymezo.pro.view.fragment

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.config.GlobalData
import com.cymezo.pro.network.model.bean.apiV2.CouponResultBean
import com.cymezo.pro.view.adapter.ChooseTicketAdapter
import com.cymezo.pro.view.base.BaseFragment
import com.cymezo.pro.view.base.FragmentArgumentDelegate
import kotlinx.coroutines.launch

/**
 * 选择优惠券，选定后经 GlobalData.useTicket 交给支付页
 */
class TicketFragment : BaseFragment(R.layout.fragment_ticket) {

    /** ticket 为 null 表示不使用优惠券 */
    class TicketType(val ticket: CouponResultBean?)

    var price: Int by FragmentArgumentDelegate()
    var recharge: Boolean by FragmentArgumentDelegate()

    private val adapter by lazy { ChooseTicketAdapter(price) }

    override fun initUI() {
        val root = requireView()
        root.findViewById<RecyclerView>(R.id.rv_ticket).adapter = adapter
        // Preselects the coupon already chosen, if there is one.
        adapter.selectedId = GlobalData.useTicket.value?.ticket?.coupon_id
        root.findViewById<Button>(R.id.btn_not_use).setOnClickListener {
            GlobalData.useTicket.value = TicketType(null)
        }
        root.findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // If no listed coupon matches the selected id, this stores null, the same as choosing
            // not to use one.
            GlobalData.useTicket.value = TicketType(adapter.dataList.find { it.coupon_id == adapter.selectedId })
        }
        viewLifecycleOwner.lifecycleScope.launch {
            val tickets = GlobalData.getTickets()?.filterOutTicket(true)
            // A null result from getTickets yields an empty list, which shows the empty view.
            val list = (if (recharge) tickets?.second else tickets?.first).orEmpty()
            root.findViewById<TextView>(R.id.tv_empty).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            adapter.setData(list)
        }
    }
}
