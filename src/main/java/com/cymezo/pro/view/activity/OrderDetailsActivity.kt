/*
 * Loads one order by its id and, when the detail response arrives, shows its first photo, spec,
 * sizes, state and price. The two buttons' labels follow the payment state, and their clicks go to
 * listener objects that receive the order and this activity. The public saveDialog, cancelOrder,
 * goPrint and ele2Pay perform saving, cancelling, printing and paying. A confirmed payment from
 * PayActivity reloads the order. A successful cancel returns RESULT_OK and closes the screen.
 */
package com.cymezo.pro.view.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.model.bean.apiV2.InfoOrderEle
import com.cymezo.pro.util.ToastUtil
import com.cymezo.pro.view.base.BaseActivity
import com.cymezo.pro.view.dialog.MessageDialog
import com.cymezo.pro.view.dialog.PrintDialog
import com.cymezo.pro.view.dialog.SaveDialog
import com.cymezo.pro.view.dialog.open
import com.cymezo.pro.viewmodel.OrderViewModel
import com.lxj.xpopup.XPopup

/**
 * 订单详情：extra "order_id"
 */
class OrderDetailsActivity : BaseActivity() {

    /**
     * Built on first access by OrderDetailsViewModelProducer and cast to OrderViewModel.
     */
    private val model by lazy { OrderDetailsViewModelProducer(this).invoke() as OrderViewModel }

    /**
     * A missing extra becomes an empty id, which refresh still sends to orderDetail.
     */
    private val orderId by lazy { intent.getStringExtra("order_id").orEmpty() }

    /**
     * Set in goPrint before the print request, and read when the platform url arrives, so the web
     * page gets the serial number of the order being printed.
     */
    private var printSerialNumber = ""

    override fun getView(): Int = R.layout.activity_order_details

    override fun initUI() {
        // Each response observer dismisses the progress bar shown by refresh or an action, except
        // emailSendStatus, whose request shows a toast instead.
        model.error.observe(this) {
            dismissProgressBar()
            ToastUtil.showToast(it)
        }
        model.orderInfoEleBean.observe(this) {
            dismissProgressBar()
            val info = it.result
            // Only code 200 with a non-null result is drawn; anything else shows the server error
            // or a fallback message.
            if (it.code == 200 && info != null) showOrder(info) else ToastUtil.showToast(it.error ?: "订单获取失败")
        }
        model.deleteStatus.observe(this) {
            dismissProgressBar()
            // A null status counts as a failed cancel.
            if (it?.code == 200) {
                ToastUtil.showToast("订单已取消")
                // Lets a caller that started this screen for a result know the order was
                // cancelled.
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                ToastUtil.showToast(it?.error ?: "取消失败")
            }
        }
        model.emailSendStatus.observe(this) {
            ToastUtil.showToast(if (it.code == 200) "发送成功~请到邮箱查看~~" else "${it.error}")
        }
        model.printPlatform.observe(this) {
            dismissProgressBar()
            // A null url only hides the progress bar; otherwise the page opens with the order's
            // serial number and a fixed UserAgent extra.
            if (it != null) {
                startActivity(Intent(this, ComposingWebPageActivity::class.java)
                    .putExtra("url", it.toString())
                    .putExtra("serial_number", printSerialNumber)
                    .putExtra("UserAgent", "app/leqiApp"))
            }
        }
        // First load, also repeated after a confirmed payment.
        refresh()
    }

    private fun refresh() {
        showProgressBar()
        model.orderDetail(orderId)
    }

    private fun showOrder(info: InfoOrderEle) {
        // Only the first photo url is shown; with none, the image view is left as it was.
        info.url.firstOrNull()?.let { Glide.with(this).load(it).into(findViewById<ImageView>(R.id.iv_order_photo)) }
        findViewById<TextView>(R.id.tv_spec_name).text = info.spec_name
        // Sizes appear only when both lists hold at least two entries: px [295, 413] and mm [25,
        // 35] give "295x413px  25x35mm". Otherwise the field is blanked.
        findViewById<TextView>(R.id.tv_spec).text =
            if (info.px_size.size > 1 && info.mm_size.size > 1)
                "${info.px_size[0]}x${info.px_size[1]}px  ${info.mm_size[0]}x${info.mm_size[1]}mm" else ""
        findViewById<TextView>(R.id.tv_order_id).text = "订单编号：${info.order_id}"
        findViewById<TextView>(R.id.tv_order_state).text = if (info.order_state) "已付款" else "未付款"
        // fee is in cents, so 1500 shows as "¥ 15.0".
        findViewById<TextView>(R.id.tv_order_price).text = "¥ ${info.fee / 100.0}"
        // Labels and listeners are set again on every load, so the refresh after paying switches
        // both buttons to their paid actions.
        findViewById<TextView>(R.id.tv_primary).apply {
            text = if (info.order_state) "保存电子照" else "取消订单"
            setOnClickListener(OrderStatePrimaryClickListener(info, this@OrderDetailsActivity))
        }
        findViewById<TextView>(R.id.tv_secondary).apply {
            text = if (info.order_state) "去冲印" else "去支付"
            setOnClickListener(OrderStateSecondaryClickListener(info, this@OrderDetailsActivity))
        }
        // The buttons stay hidden until an order has been shown.
        findViewById<View>(R.id.layout_buttons).visibility = View.VISIBLE
    }

    fun saveDialog(orderInfo: InfoOrderEle) {
        val dialog = SaveDialog(this, orderInfo.extraction_code)
        dialog.setClickListener(object : SaveDialog.SaveDialogListener {
            override fun savePhoto() {
                // The download action runs through usePermission with REQUEST_WRITE_CODE.
                usePermission(REQUEST_WRITE_CODE, LaunchPhotoDownloadAction(this@OrderDetailsActivity, orderInfo))
            }

            override fun sendEmail(mail: String, mailTitle: String, fileName: String, content: String) {
                ToastUtil.showToast("正在发送~")
                model.sendEmail(orderInfo.order_id, mail, mailTitle, fileName, content)
            }
        })
        XPopup.Builder(this).asCustom(dialog).show()
    }

    fun cancelOrder() {
        val dialog = MessageDialog(this)
        dialog.status = 4
        dialog.setOnClickListener({
            // The order is deleted only after the dialog's listener fires; the outcome arrives
            // through deleteStatus.
            showProgressBar()
            model.delOrder(orderId)
        })
        dialog.open()
    }

    fun goPrint(orderInfo: InfoOrderEle) {
        // An order whose spec cannot be printed stops here with a toast.
        if (!orderInfo.is_print) {
            ToastUtil.showToast("此订单规格不支持冲印")
            return
        }
        printSerialNumber = orderInfo.serial_number
        // When back_number is -1, the user picks a position in a PrintDialog built from the photo
        // urls and the background colour names, and that position becomes the back number. Any
        // other value is sent unchanged.
        if (orderInfo.back_number == -1) {
            val printDialog = PrintDialog(this)
            printDialog.setUrl(orderInfo.url)
            // A missing spec_add_params gives an empty colour list, and a null colour name becomes
            // an empty string.
            printDialog.setColorName(ArrayList(orderInfo.spec_add_params?.background_color.orEmpty().map { it.color_name.orEmpty() }))
            printDialog.onItemClickNumber = { position ->
                printDialog.dismiss()
                printPlatform(orderInfo, position)
            }
            XPopup.Builder(this).asCustom(printDialog).show()
        } else {
            printPlatform(orderInfo, orderInfo.back_number)
        }
    }

    private fun printPlatform(orderInfo: InfoOrderEle, backNumber: Int) {
        showProgressBar()
        // The resulting url comes back through the printPlatform observer.
        model.printPlatform(orderInfo.serial_number, backNumber, this)
    }

    fun ele2Pay(orderInfo: InfoOrderEle) {
        // Passing fromWhere = TAG makes PayActivity skip opening another details screen after
        // payment; REQUEST_PAY_CODE routes its result back to onActivityResult.
        startActivityForResult(Intent(this, PayActivity::class.java)
            .putExtra("fee", orderInfo.fee)
            .putExtra("orderId", orderInfo.order_id)
            .putExtra("fromWhere", TAG), REQUEST_PAY_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a confirmed payment (RESULT_OK) reloads the order.
        if (requestCode == REQUEST_PAY_CODE && resultCode == Activity.RESULT_OK) refresh()
    }

    companion object {
        const val TAG = "OrderDetailsActivity"
        private const val REQUEST_PAY_CODE = 1144
    }
}
