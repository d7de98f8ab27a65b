/*
 * Shows the user's order list with pull-to-refresh and turns each row's actions into order-detail
 * screens, deletes, photo saves, emails and print pages. initUI builds the adapter over the shared
 * orderLists, registers the LiveData observers in dataProcessing, then asks the ViewModel for the
 * list. Results come back through those observers, which update orderLists and the empty view.
 * Requests that need context when their answer arrives first store it in fields: deletePosition
 * for deletes, and goPrintSerialNumber with goPrintBackNumber for printing.
 */
package com.cymezo.pro.view.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.ViewModelLazy
import app.extensions.setThrottledClickListener
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.invoice.activity.InvoiceMainActivity
import com.cymezo.pro.ProApplication
import com.cymezo.pro.util.AppSettings
import com.cymezo.pro.network.model.bean.apiV2.InfoOrderEle
import com.cymezo.pro.util.PhotoDownloadTask
import com.cymezo.pro.util.ToastUtil
import com.cymezo.pro.view.adapter.AdapterEleOrder
import com.cymezo.pro.view.base.BaseActivity
import com.cymezo.pro.view.dialog.MessageDialog
import com.cymezo.pro.view.dialog.PhotoDownloadDialog
import com.cymezo.pro.view.dialog.open
import com.cymezo.pro.viewmodel.OrderViewModel
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_order.*

class OrderActivity : BaseActivity() {

    // The ViewModel is created on first access, using a store and factory built from this
    // activity.
    private val model:OrderViewModel by ViewModelLazy(OrderViewModel::class, OrderActivityViewModelStore(this), OrderActivityDefaultFactory(this))
    private lateinit var adapter: AdapterEleOrder

    private var photoDownloadTask: PhotoDownloadTask? = null

    private fun dataProcessing() {
        // Shared by every request type, so it stops both the progress overlay and the
        // pull-to-refresh animation before showing the message.
        model.error.observe(this) {
            dismissProgressBar()
            ORDER_Srl.finishRefresh()
            ToastUtil.showToast(it)
        }
        model.orderList.observe(this) {
            ORDER_Srl.finishRefresh()
            // Only code 200 replaces the rows; any other code just hides the overlay and leaves
            // the previous rows in place.
            when (it.code) {
                200 ->{
                    refreshList(it.order_list_final_ordered)
                }
                else -> dismissProgressBar()
            }
        }
        model.deleteStatus.observe(this) {
            dismissProgressBar()
            // A null status has no code, so it falls through to the empty branch after the overlay
            // is hidden.
            when (it?.code) {
                200 ->{
                    // -1 means no delete is pending. It is reset after use so a repeated success
                    // event cannot remove a second row. Example: deleting position 1 of 3 rows
                    // leaves 2, so the empty view stays hidden.
                    if(deletePosition!=-1){
                        orderLists.removeAt(deletePosition)
                        deletePosition=-1
                        adapter.notifyDataSetChanged()
                        empty_order.visibility = if(orderLists.isEmpty()) View.VISIBLE else View.GONE
                    }
                }
                else -> { }
            }
        }
        model.emailSendStatus.observe(this) {
            when (it.code) {
                200 ->ToastUtil.showToast("发送成功~请到邮箱查看~~")
                else -> ToastUtil.showToast("${it.error}")
            }
        }
        // A non-null builder opens the print page; null means the upload failed and only a toast
        // is shown.
        model.printPlatform.observe(this){
            dismissProgressBar()
            if (it!=null){
                goPrintH5(it)
            }
            else
                ToastUtil.showToast("上传图片失败 请稍后重试~~~")
        }
    }

    private var deletePosition = -1
    // The position is stored before the request because the deleteStatus observer needs it to drop
    // the row. A second delete started before the first answer arrives overwrites it.
    private fun deleteOrder(orderId:String,position:Int) {
        showProgressBar()
        deletePosition=position
        model.delOrder(orderId)
    }


    private fun go2OrderInfo(ele: InfoOrderEle){
        startActivity(Intent(this, OrderDetailsActivity::class.java).apply {
            putExtra("order_id", ele.order_id)
            putExtra("page","Local")
        })
    }

    private fun go2printOrderList(){
        // The token joins the print platform id and the user key. Payment options include WeChat
        // only when the WeChat app is installed.
        val  url: Uri.Builder = Uri.parse("https://idp.example/ipd/")
            .buildUpon().apply {
                appendQueryParameter("route_to","order")
                appendQueryParameter("token","Bearer ${AppSettings.printPlatformId}:${AppSettings.userKey}")
                if (ProApplication.wxApi.isWXAppInstalled)
                    appendQueryParameter("payment","wechat,alipay")
                else
                    appendQueryParameter("payment","alipay")
            }
        val intent= Intent(this, ComposingWebPageActivity::class.java)
        intent.putExtra("url",  url.toString())
        intent.putExtra("UserAgent"," app/leqiApp")
        startActivity(intent)
    }

    private fun goPrintH5(url: Uri.Builder) {

        MobclickAgent.onEvent(this,"model_print")
        // The serial number is set by the adapter's goPrintH5 callback before the request, so a
        // blank value means no print request is pending.
        if (goPrintSerialNumber.isNullOrBlank())
            ToastUtil.showToast("数据异常")
        else{
            val intent= Intent(this, ComposingWebPageActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("url",  url.toString())
            intent.putExtra("serial_number", goPrintSerialNumber)
            intent.putExtra("back_number", goPrintBackNumber)
            intent.putExtra("UserAgent","app/leqiApp")
            // The pending values are cleared before launching, so a later result with no new tap
            // hits the blank check instead of reusing old values.
            goPrintBackNumber=0
            goPrintSerialNumber=""
            startActivity(intent)
        }
    }

    private var goPrintBackNumber=0
    private var goPrintSerialNumber:String=""

    private fun initAdapter() {

        // The adapter holds the same list object that refreshList and the delete observer mutate,
        // so they must call notifyDataSetChanged after each change.
        adapter = AdapterEleOrder(orderLists)
        adapter.setOnOrderClick(object : AdapterEleOrder.OnOrderClick {
            override fun onItemClick(position: Int) {
                // A position at or past the end of the list, such as a trailing row, shows a toast
                // instead of opening details.
                if (position < orderLists.size)
                    go2OrderInfo(orderLists[position])
                else
                    ToastUtil.showToast("已经到底了~~")
            }

            override fun cancelOrDelete(position: Int, status: Int) {
                val dialog=MessageDialog(this@OrderActivity)
                    dialog.status = status
                    dialog.setOnClickListener({
                        // The position picks the row and is kept as the pending delete position.
                        deleteOrder(orderLists[position].order_id,position)
                    })
                dialog.open()
            }

            override fun saveIdPhoto(orderInfo: InfoOrderEle) {
                // The download dialog opens only through usePermission with the write request
                // code.
                usePermission(REQUEST_WRITE_CODE){
                    PhotoDownloadDialog.launch(this@OrderActivity,orderInfo)
                }
            }

            override fun sendEleOrderEmail(
                orderId: String,
                mail: String,
                mailTitle: String,
                fileName: String,
                content: String
            ) {
                // The outcome is reported later by the emailSendStatus observer.
                ToastUtil.showToast("正在发送~")
                model.sendEmail(orderId, mail, mailTitle, fileName, content)
            }

            override fun goPrintH5(serialNumber: String,backNumber:Int) {
                // The overlay stays up until the printPlatform observer answers, and it is also
                // dismissed if the error observer fires.
                showProgressBar()
                goPrintSerialNumber=serialNumber
                goPrintBackNumber=backNumber
                 model.printPlatform(goPrintSerialNumber,goPrintBackNumber,this@OrderActivity)

            }
        })
        rv_order.adapter = adapter
    }



    private var orderLists = mutableListOf<InfoOrderEle>()


    override fun initEvent() {
        super.initEvent()

        // Pull-to-refresh reloads the list; the observers end the refresh animation.
        ORDER_Srl.setOnRefreshListener{
            refresh()
        }
        take_photo.setThrottledClickListener{
            startActivity(
                Intent(
                    this@OrderActivity,
                    SearchActivity::class.java
                )
            )


        }
        print_order_list.setThrottledClickListener{
            go2printOrderList()
        }

        ORDERACTIVITY_TV_InvoiceService.setOnClickListener {
            startActivity(
                Intent(
                    this@OrderActivity,
                    InvoiceMainActivity::class.java
                )
                    .putExtra("appKey","PROFESSIONAL_ID_PHOTO")
                    .putExtra("userKey", AppSettings.userKey)
                    .putExtra("appVersion","3.5.0")
                    .putExtra("channel","sougou")
            )
        }

    }

    private fun refresh() {
        model.getOrderList()
    }

    override fun getView(): Int = R.layout.activity_order
    // The list is always cleared first. For a null or empty result the recycler is hidden and the
    // empty view shown, so no adapter notify is needed in that branch.
    private fun refreshList(list: List<InfoOrderEle>?) {
        orderLists.clear()
        if(list.isNullOrEmpty()){
            empty_order.visibility=View.VISIBLE
            rv_order.visibility=View.GONE
        }else{
            empty_order.visibility=View.GONE
            rv_order.visibility=View.VISIBLE
            orderLists.addAll(list)
            adapter.notifyDataSetChanged()
        }
        dismissProgressBar()
    }

    override fun initUI() {
        // The adapter must exist before the observers are registered, because their callbacks call
        // it. The overlay is shown before the first load and dismissed by whichever observer
        // answers.
        initAdapter()
        showProgressBar()
        dataProcessing()
        refresh()
    }

    // While the progress overlay is shown, back hides it and cancels the download instead of leaving
    override fun onBackPressed() {
        if (layoutProgress.visibility==View.VISIBLE) {
            layoutProgress.visibility=View.GONE
            photoDownloadTask?.cancel()
        }else
            super.onBackPressed()
    }

}
