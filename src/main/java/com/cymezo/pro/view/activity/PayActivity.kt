/*
 * Takes one payment for an existing order, a new electronic-photo order or a balance recharge,
 * depending on the intent extras read in initUI. pay chooses the path. Recharges go straight to
 * Alipay or WeChat, and an existing order is paid by the checked method. A new order is first
 * confirmed on the server, and its returned id is then paid. Balance payment and a WeChat success
 * broadcast lead to confirmOrder, which asks the server for the order state and retries once a
 * second later. Alipay's raw result is handed to AliPayResultCoroutine.
 */
package com.cymezo.pro.view.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelLazy
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.extensions.launchCoroutine
import com.alipay.sdk.app.PayTask
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.ProApplication
import com.cymezo.pro.config.GlobalData
import com.cymezo.pro.network.model.bean.apiV2.OrderStateEleBean
import com.cymezo.pro.network.model.bean.apiV2.availableCoupons
import com.cymezo.pro.util.ToastUtil
import com.cymezo.pro.view.base.BaseActivity
import com.cymezo.pro.view.base.instanceOf
import com.cymezo.pro.view.fragment.TicketFragment
import com.cymezo.pro.viewmodel.PayViewModel
import com.tencent.mm.opensdk.modelpay.PayReq
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 支付页：余额、支付宝、微信。
 * 已有订单带 orderId；新电子照订单带 serial_number 等，付款前先下单；充值带 activity 或充值订单的 orderId。
 * 只有订单状态查得已付款才返回 RESULT_OK。
 */
class PayActivity : BaseActivity() {

    private val model: PayViewModel by ViewModelLazy(
        PayViewModel::class,
        PayActivityViewModelStore(this),
        PayActivityDefaultFactory(this)
    )

    /**
     * Filled from extras in initUI. orderId is later replaced by the id of an order confirmed here
     * or of a recharge order created by the view model.
     */
    private var fromWhere: String? = null
    private var orderId: String? = null
    private var fee = 0
    private var rechargeActivity: String? = null
    private var serialNumber: String? = null
    private var isRecharge = false
    /**
     * Follows the coupon currently held in GlobalData.useTicket; null means no coupon.
     */
    private var couponId: Int? = null
    /**
     * Registered at the end of initUI and unregistered in onDestroy.
     */
    private var wechatPayReceiver: BroadcastReceiver? = null

    override fun getView(): Int = R.layout.activity_pay

    override fun initUI() {
        fromWhere = intent.getStringExtra("fromWhere")
        orderId = intent.getStringExtra("orderId")
        fee = intent.getIntExtra("fee", 0)
        rechargeActivity = intent.getStringExtra("activity")
        serialNumber = intent.getStringExtra("serial_number")
        // Recharge mode depends only on which screen set fromWhere.
        isRecharge = fromWhere == RechargeActivity.TAG || fromWhere == RechargeRecordActivity.TAG

        // 充值不能用余额；微信未安装时不显示微信支付
        findViewById<RadioButton>(R.id.rb_balance).visibility = if (isRecharge) View.GONE else View.VISIBLE
        findViewById<RadioButton>(R.id.rb_wechat).visibility =
            if (ProApplication.wxApi.isWXAppInstalled) View.VISIBLE else View.GONE
        // Preselects Alipay for recharges and balance otherwise.
        findViewById<RadioGroup>(R.id.rg_pay).check(if (isRecharge) R.id.rb_alipay else R.id.rb_balance)

        // 优惠券只能在下单时使用
        val canUseTicket = orderId == null
        findViewById<View>(R.id.layout_ticket).visibility = if (canUseTicket) View.VISIBLE else View.GONE
        // Clears the shared coupon selection, so this screen starts with no coupon until the
        // lookup below picks one.
        GlobalData.useTicket.value = TicketFragment.TicketType(null)
        showFee()
        if (canUseTicket) {
            launchCoroutine {
                // The second element of filterOutTicket's pair is used for recharges and the first
                // otherwise; the first coupon availableCoupons returns for fee is preselected. If
                // the fetch gives null, nothing is selected.
                val tickets = GlobalData.getTickets(newest = true)?.filterOutTicket(true) ?: return@launchCoroutine
                val best = (if (isRecharge) tickets.second else tickets.first).availableCoupons(fee)?.get(0)
                GlobalData.useTicket.value = TicketFragment.TicketType(best)
            }
        }

        // Every change to the shared coupon updates couponId, the label and the shown price, and
        // also hides the coupon picker.
        GlobalData.useTicket.observe(this) {
            couponId = it.ticket?.coupon_id
            // coupon_amount is in cents: 500 shows as "-¥ 5.0".
            findViewById<TextView>(R.id.tv_ticket).text =
                it.ticket?.let { ticket -> "-¥ ${ticket.coupon_amount / 100.0}" } ?: "不使用优惠券"
            findViewById<View>(R.id.fl_ticket).visibility = View.GONE
            showFee()
        }

        model.error.observe(this) { onPayError(it) }
        model.confirmElectronicOrderBean.observe(this) {
            // Payment starts only when an order id comes back non-empty.
            if (it.code == 200 && it.order_id.isNotEmpty()) {
                orderId = it.order_id
                // 订单已按所选优惠券生成，之后不能再换
                findViewById<View>(R.id.layout_ticket).visibility = View.GONE
                payOrder(it.order_id)
            } else {
                onPayError(it.error ?: "订单生成失败")
            }
        }
        // Balance payment has no outside step, so success goes straight to confirmOrder.
        model.balancePayResult.observe(this) {
            if (it.code == 200) confirmOrder() else onPayError(it.error ?: "余额支付失败")
        }
        model.aliPayBean.observe(this) {
            if (it.code != 200 || it.order_string.isEmpty()) {
                onPayError(it.error ?: "支付宝下单失败")
                return@observe
            }
            // 充值订单由 PayViewModel 生成，查状态要用它的 id
            if (isRecharge) orderId = model.rechargeOrderId ?: orderId
            aliPay(it.order_string)
        }
        model.wechatPayBean.observe(this) {
            if (it.code != 200) {
                onPayError(it.error ?: "微信下单失败")
                return@observe
            }
            if (isRecharge) orderId = model.rechargeOrderId ?: orderId
            // Fields are copied from the server response, except packageValue, which is fixed to
            // Sign=WXPay.
            ProApplication.wxApi.sendReq(PayReq().apply {
                appId = it.appid
                partnerId = it.partnerid
                prepayId = it.prepayid
                nonceStr = it.noncestr
                timeStamp = it.timestamp
                packageValue = "Sign=WXPay"
                sign = it.sign
            })
        }
        model.orderStateEleBean.observe(this) { onOrderState(it, again = false) }
        model.orderStateEleBeanAgain.observe(this) { onOrderState(it, again = true) }

        // The WeChat result arrives as a local broadcast on wechat_payment_action. Code 0 confirms
        // the order, and -2 reports a cancel. A missing code defaults to 100 and is reported as a
        // failure.
        wechatPayReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.getIntExtra("code", 100)) {
                    0 -> confirmOrder()
                    -2 -> onPayError("取消了付款")
                    else -> onPayError("微信支付失败")
                }
            }
        }
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(wechatPayReceiver!!, IntentFilter("wechat_payment_action"))
    }

    override fun initEvent() {
        super.initEvent()
        // Shows a new TicketFragment over the page with the fee and the recharge flag; back press
        // hides it again.
        findViewById<View>(R.id.layout_ticket).setOnClickListener {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fl_ticket, instanceOf<TicketFragment>("price" to fee, "recharge" to isRecharge))
                .commit()
            findViewById<View>(R.id.fl_ticket).visibility = View.VISIBLE
        }
        findViewById<Button>(R.id.btn_pay).setOnClickListener { pay() }
    }

    private fun showFee() {
        // The price shown after the coupon never drops below zero. A fee of 1000 with a 300 coupon
        // shows "¥ 7.0", and with a 1500 coupon it shows "¥ 0.0".
        val amount = GlobalData.useTicket.value?.ticket?.coupon_amount ?: 0
        findViewById<TextView>(R.id.tv_pay_fee).text = "¥ ${maxOf(fee - amount, 0) / 100.0}"
    }

    private fun pay() {
        showProgressBar()
        val id = orderId
        when {
            // A recharge without an order id is created from the activity extra and the chosen
            // coupon: WeChat if it is checked, Alipay otherwise.
            isRecharge && id == null -> when (payType()) {
                R.id.rb_wechat -> model.weChatRecharge(rechargeActivity, couponId)
                else -> model.aliRecharge(rechargeActivity, couponId)
            }
            // A recharge that already has an order id pays that order again, without an activity
            // or a coupon.
            isRecharge -> when (payType()) {
                R.id.rb_wechat -> model.weChatRecharge(rechargeOrderId = id)
                else -> model.aliRecharge(rechargeOrderId = id)
            }
            // An existing order is paid directly, and no coupon is sent.
            id != null -> payOrder(id)
            // A new electronic order is confirmed first, with its options taken from the extras;
            // the confirmElectronicOrderBean observer then calls payOrder with the returned id.
            serialNumber != null -> model.confirmEleOrder(
                serialNumber!!,
                intent.getIntExtra("back_number", 0),
                couponId,
                intent.getBooleanExtra("change_clothes", false),
                intent.getBooleanExtra("is_fair", false),
                intent.getBooleanExtra("insurance_service", false),
                intent.getBooleanExtra("is_share", false),
                intent.getBooleanExtra("intensive_beauty", false),
                intent.getIntExtra("intensive_beauty_all", 0),
                intent.getStringArrayListExtra("deep_beauty_template_list")
            )
            else -> onPayError("订单信息有误")
        }
    }

    /**
     * Returns the checked button's id, or -1 when none is checked; pay and payOrder treat any id
     * other than balance or WeChat as Alipay.
     */
    private fun payType() = findViewById<RadioGroup>(R.id.rg_pay).checkedRadioButtonId

    private fun payOrder(id: String) {
        when (payType()) {
            R.id.rb_balance -> model.balancePay(id)
            R.id.rb_wechat -> model.wechatPayEle(id)
            else -> model.aliPayEle(id)
        }
    }

    /**
     * payV2 blocks, so it runs on the IO dispatcher; both its result and any exception are handed
     * to helper coroutines on the launching scope.
     */
    private fun aliPay(orderString: String) = launchCoroutine {
        try {
            val result = withContext(Dispatchers.IO) {
                PayTask(this@PayActivity).payV2(orderString, true)
            }
            AliPayResultCoroutine(result, this@PayActivity).invoke(this)
        } catch (e: Exception) {
            AliPayErrorCoroutine(this@PayActivity).invoke(this)
        }
    }

    /** 付款渠道报告成功后，向服务器查订单状态 */
    fun confirmOrder() {
        // Without an order id, only an error is shown.
        val id = orderId ?: return onPayError("订单信息有误")
        showProgressBar()
        // The first check sends 0; the retry in onOrderState sends 1.
        model.orderStateEle(id, 0, isRecharge)
    }

    fun onPayError(message: String) {
        dismissProgressBar()
        ToastUtil.showToast(message)
    }

    // 第一次查到未付款时隔一秒再查一次
    private fun onOrderState(state: OrderStateEleBean, again: Boolean) {
        // On a paid state, the order's details screen opens before finishing, except for recharges
        // and for payments started from that details screen.
        if (state.code == 200 && state.order_state) {
            dismissProgressBar()
            ToastUtil.showToast("支付成功")
            if (!isRecharge && fromWhere != OrderDetailsActivity.TAG) {
                startActivity(Intent(this, OrderDetailsActivity::class.java).putExtra("order_id", orderId))
            }
            setResult(Activity.RESULT_OK)
            finish()
        } else if (!again) {
            launchCoroutine {
                delay(1000)
                // orderId is non-null here, because confirmOrder returns early without one.
                model.orderStateEle(orderId!!, 1, isRecharge)
            }
        } else {
            onPayError("订单未支付")
        }
    }

    override fun onBackPressed() {
        val ticketLayout = findViewById<View>(R.id.fl_ticket)
        // Back first closes an open coupon picker, and only a second back leaves the page.
        if (ticketLayout.visibility == View.VISIBLE) ticketLayout.visibility = View.GONE else super.onBackPressed()
    }

    override fun onDestroy() {
        // Paired with the registration in initUI.
        wechatPayReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        super.onDestroy()
    }
}
