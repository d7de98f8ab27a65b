/*
 * Shows a recharge screen where the user picks a paid offer, sees its prices and any usable
 * coupon, and pays. The price list is fetched once in initEvent, and its first offer becomes the
 * selection. The coupon list is reloaded on every onResume. Both of those coroutines, and code
 * elsewhere in the module through the internal members, can call changeButton in any order. So
 * changeButton redraws from the shared fields paid and tickets, and does nothing until an offer is
 * chosen. Paying opens PayActivity for a result, and a successful result closes this screen with
 * RESULT_OK.
 */
package com.cymezo.pro.view.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.extensions.handleBaseCodeResult
import app.extensions.launchCoroutine
import com.cymezo.pro.R
import com.cymezo.pro.config.AppConfig
import com.cymezo.pro.config.GlobalData
import com.cymezo.pro.network.HttpProvider
import com.cymezo.pro.network.model.bean.apiV2.CouponResultBean
import com.cymezo.pro.network.model.bean.apiV2.RechargePrice
import com.cymezo.pro.network.model.bean.apiV2.availableCoupons
import com.cymezo.pro.util.AppSettings
import com.cymezo.pro.util.Logger
import com.cymezo.pro.util.RouteUtil
import com.cymezo.pro.util.ToastUtil
import com.cymezo.pro.view.base.BaseActivity
import java.text.DecimalFormat
import kotlin.jvm.internal.Ref
import retrofit2.await

class RechargeActivity : BaseActivity() {
    /**
     * Coupons loaded in onResume; they are replaced wholesale on each reload, never merged.
     */
    private val tickets = mutableListOf<CouponResultBean>()
    /**
     * The all-'#' pattern drops trailing zeros, so a coupon of 500 cents shows as "5" and 250
     * cents as "2.5".
     */
    private val decimalFormat = DecimalFormat("###################.###########")

    /**
     * The currently selected offer; null until the price request returns at least one offer.
     */
    internal var paid: RechargePrice.PaidGroupBean? = null

    // 协议
    private fun agreement(): CharSequence {
        val builderSpans = SpannableStringBuilder("充值前仔细阅读")
        // The click opens WebActivity with the agreement URL. The click only fires because initUI
        // installs LinkMovementMethod on the TextView.
        builderSpans.append("《充值协议》", object : ClickableSpan() {
            override fun onClick(widget: View) {
                //跳转到充值协议（需要一个，点击充值说明，跳转到一个web界面）
                startActivity(Intent(this@RechargeActivity, WebActivity::class.java).putExtra("url", AppConfig.insuranceServiceUrl))
            }

            // This does not call super, so the link is drawn without the default underline and
            // without link colouring; that is why the ForegroundColorSpan below sets the text
            // colour.
            override fun updateDrawState(ds: TextPaint) {
                ds.bgColor = Color.TRANSPARENT
                ds.linkColor = Color.parseColor("#70758E")
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        //《充值协议》文本着色
        builderSpans.setSpan(ForegroundColorSpan(Color.parseColor("#70758E")),
                builderSpans.length - "《充值协议》".length,
                builderSpans.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builderSpans.append("，充值代表您已阅读并同意协议")
        return builderSpans
    }

    // 改变 button
    @SuppressLint("SetTextI18n")
    internal fun changeButton() {
        // Returns early so that a coupon reload finishing before the price list arrives does not
        // touch the price views.
        paid ?: return
        // Amounts are in cents and divided as Double, so a value of 1000 shows as "原价：¥10.0" and
        // 990 as "¥9.9".
        findViewById<TextView>(R.id.tvOriginalPrice).text = "原价：¥" + paid!!.value / 100.0
        findViewById<TextView>(R.id.tvPrice).text = "¥ ${paid!!.price / 100.0}"
        findViewById<TextView>(R.id.tvName).text = paid!!.name

        if (tickets.isNotEmpty()) {
            // Only the first coupon that availableCoupons returns for the selected price is shown.
            // If none applies, the hint is hidden.
            val availableCoupons = tickets.availableCoupons(paid!!.price)
            if (availableCoupons.isNullOrEmpty()){
                findViewById<TextView>(R.id.tvTicket).visibility = View.GONE
            }else{
                findViewById<TextView>(R.id.tvTicket).visibility = View.VISIBLE
                val avaiTicket = decimalFormat.format(availableCoupons[0].coupon_amount.toFloat() / 100)

                findViewById<TextView>(R.id.tvTicket).text =
                        "您有$avaiTicket" + "元优惠券可用，充值可再减$avaiTicket" + "元"
            }


        } else {
            findViewById<TextView>(R.id.tvTicket).visibility = View.GONE
        }
    }

    // 支付
    private fun pay() {
        paid ?: return
        if (AppSettings.isLogin) {
            // Passes the offer's activity and its price in cents. The result comes back in
            // onActivityResult under REQUEST_RECHARGE_CODE.
            startActivityForResult(
                    Intent(this, PayActivity::class.java)
                            .putExtra("fromWhere", TAG)
                            .putExtra("activity", paid!!.activity)
                            .putExtra("fee", paid!!.price),
                    REQUEST_RECHARGE_CODE)
        } else RouteUtil.toLogin(this)
    }

    // 充值小贴士
    private fun tips(): CharSequence {
        val ss = SpannableString("充值金额仅用于制作“电子证件照”时使用")
        val span = StyleSpan(Typeface.BOLD)
        // Indices 10 to 15 cover the five characters between the quotation marks, so only 电子证件照 is
        // bold. Editing the sentence requires moving these indices.
        ss.setSpan(span, 10, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ss
    }

    override fun initEvent() {
        super.initEvent()
        findViewById<LinearLayout>(R.id.llPay).setOnClickListener {
            pay()
        }

        findViewById<TextView>(R.id.tvRechargeRecord).setOnClickListener {
            startActivity(Intent(this, RechargeRecordActivity::class.java))
        }

        launchCoroutine {
            try {
                val data = HttpProvider.httpService.rechargePrice().await()
                data.handleBaseCodeResult({
                    if (!data.paid_offer.isNullOrEmpty()){
                        // The first offer is the default selection.
                        paid = data.paid_offer!![0]
                        changeButton()
                    }
                    // The list is handed to the adapter even when it is null or empty.
                    adapter.setData(data.paid_offer)
                }, RechargeMessageHandler)
            } catch (e: Exception) {
                // Network or parsing failures are only logged, so the screen stays with no offer
                // selected.
                Logger.e(tag, e)
            }
        }

    }

    override fun initUI() {
        findViewById<TextView>(R.id.tvAgreement).text = agreement()
        findViewById<TextView>(R.id.tvAgreement).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tvTips).text = tips()
        findViewById<TextView>(R.id.tvOriginalPrice).paintFlags = findViewById<TextView>(R.id.tvOriginalPrice).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        // The adapter is a lazy value, created on its first use.
        findViewById<RecyclerView>(R.id.rvRecharge).adapter = adapter
    }


    override fun getView(): Int {
        return com.cymezo.ProfessionalIDPhoto.R.layout.activity_recharge
    }


    // adapter
    private val adapter by lazy { PaidGroupAdapter(Ref.IntRef(), this) }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Only a successful payment closes the screen. A cancelled payment leaves the user
            // here to pick again.
            resultCode == Activity.RESULT_OK && requestCode == REQUEST_RECHARGE_CODE -> {
                ToastUtil.showToast("充值成功！")
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

    }

    override fun onResume() {
        super.onResume()
        launchCoroutine {
            // If loading fails and returns null, the previously loaded coupons are kept unchanged.
            val tickets = GlobalData.getTickets(newest = true) ?: return@launchCoroutine
            this@RechargeActivity.tickets.clear()
            // Only the second part of the pair returned by filterOutTicket(true) is kept as the
            // usable coupons.
            this@RechargeActivity.tickets.addAll(tickets.filterOutTicket(true).second)
            changeButton()
        }
    }

    companion object {
        const val TAG = "RechargeActivity"
        private const val REQUEST_LOGIN_CODE: Int = 1122
        private const val REQUEST_RECHARGE_CODE: Int = 1133
    }
}
