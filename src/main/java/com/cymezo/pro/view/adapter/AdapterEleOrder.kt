/*
 * Binds electronic ID-photo order rows. Each row shows the paid or unpaid state, the spec name and
 * size, the order number, the price split into yuan and fen, and a rounded thumbnail. Taps go to
 * one of three places: dialogs built here (save, print colour choice), the payment screen, or the
 * host through the OnOrderClick set with setOnOrderClick. Paid orders offer print and save; unpaid
 * orders offer pay and cancel. Callbacks carry the position captured when the row was bound.
 */
package com.cymezo.pro.view.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.shape.util.dpToPx
import com.lxj.xpopup.XPopup

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.model.bean.apiV2.InfoOrderEle
import com.cymezo.pro.util.ClipboardUtil
import com.cymezo.pro.util.NoMultiClickListener
import com.cymezo.pro.util.ToastUtil
import com.cymezo.pro.view.activity.PayActivity
import com.cymezo.pro.view.dialog.PrintDialog
import com.cymezo.pro.view.dialog.SaveDialog
import com.umeng.analytics.MobclickAgent

/**
 * 电子订单适配器
 */
class AdapterEleOrder(data: MutableList<InfoOrderEle>) :
    BaseAdapter<InfoOrderEle>(data, R.layout.item_rv_order_ele) {

    /**
     * Host-side handlers for row actions. cancelOrDelete is called with status 4 from an unpaid
     * row's left button and 5 from the delete area.
     */
    interface OnOrderClick {

        fun onItemClick(position: Int)

        fun cancelOrDelete(position: Int, status: Int)

        fun goPrintH5(serialNumber: String, backNumber: Int)

        fun saveIdPhoto(orderInfo: InfoOrderEle)

        fun sendEleOrderEmail(
            orderId: String,
            mail: String,
            mailTitle: String,
            fileName: String,
            content: String
        )
    }

    /**
     * Null until setOnOrderClick is called. Most paths skip the call when it is null. A row tap
     * and a print colour choice use !!, so the listener must be set before rows are tapped.
     */
    private var onOrderClick: OnOrderClick? = null

    /**
     * A new dialog is assigned on every print request. The selection lambda reads this field, so
     * it dismisses the most recent dialog.
     */
    private lateinit var printDialog: PrintDialog

    fun setOnOrderClick(onOrderClick: OnOrderClick) {
        this.onOrderClick = onOrderClick
    }

    override fun convert(item: View, data: InfoOrderEle, position: Int) {
        val lastOneView = item.findViewById<View>(R.id.last_one)
        val itemLayout = item.findViewById<LinearLayout>(R.id.item_ele_order)
        val payState = item.findViewById<TextView>(R.id.item_ele_order_state)//支付状态
        val sizeInfo = item.findViewById<TextView>(R.id.item_ele_order_info)
        val leftTvButton = item.findViewById<TextView>(R.id.tv_item_left)
        val rightTvButton = item.findViewById<TextView>(R.id.tv_item_right)
        val yuanTv = item.findViewById<TextView>(R.id.item_ele_order_price_yuan)
        val angleTv = item.findViewById<TextView>(R.id.item_ele_order_price_angle)
        val idTv = item.findViewById<TextView>(R.id.item_ele_order_id)
        val nameTv = item.findViewById<TextView>(R.id.item_ele_order_name)
        val orderIv = item.findViewById<ImageView>(R.id.item_ele_order_image)
        val deleteLayout = item.findViewById<FrameLayout>(R.id.item_ele_order_delete)

        // Only the final row shows the last_one view; with 3 items only position 2 shows it.
        if (position == dataList.size - 1) {
            lastOneView.visibility = View.VISIBLE
        } else {
            lastOneView.visibility = View.GONE
        }
        if (data.order_state) {
            payState.text = "已付款"
            payState.setTextColor(ContextCompat.getColor(item.context, R.color.titleTextColor))
            rightTvButton.text = "去冲印"
            leftTvButton.text = "保存电子照"
            // The print button turns grey when printing is not supported, but it stays clickable;
            // its handler then shows a toast instead.
            if (data.is_print) {
                rightTvButton.setBackgroundResource(R.drawable.button_blue_2dp)
            } else {
                rightTvButton.setBackgroundResource(R.drawable.button_gray_2dp)
            }
        } else if (!data.order_state) {
            payState.text = "未付款"
            payState.setTextColor(Color.parseColor("#FF6A6A"))
            rightTvButton.text = "去支付"
            rightTvButton.setBackgroundResource(R.drawable.button_blue_2dp)
            leftTvButton.text = "取消订单"
        }
        // spec_add_params must be non-null for every item. A non-empty exp is appended in
        // parentheses after the spec name.
        if (null != data.spec_add_params!!.exp && "" != data.spec_add_params!!.exp) {
            nameTv.text = String.format("${data.spec_name}(${data.spec_add_params!!.exp})")
        } else {
            nameTv.text = data.spec_name
        }
        // The size line is blank for spec ids of zero or below, except -5, which still shows
        // sizes. Otherwise px_size and mm_size each need at least two entries.
        if (data.spec_id <= 0 && data.spec_id != -5) {
            sizeInfo.text = ""
        } else {
            sizeInfo.text =
                String.format(
                    "%s x %s px |  %s x %s mm",
                    data.px_size[0],
                    data.px_size[1],
                    data.mm_size[0],
                    data.mm_size[1]
                )
        }
        idTv.text = String.format("订单编号：%s", data.order_id)
        // fee is in fen. For 1250 this shows " 12." and "50"; for 5 it shows " 0." and "05",
        // because of the zero-padded %02d.
        yuanTv.text = String.format(" %d.", data.fee / 100)
        angleTv.text = String.format("%02d", data.fee % 100)
        //订单图片显示方式
        Glide.with(item).load(data.url[0])
            .apply(RequestOptions.bitmapTransform(RoundedCorners(dpToPx(4f).toInt())))
            .thumbnail(0.25f)
            .into(orderIv)
        // A long press copies the order id. Returning true consumes the event so no click follows.
        idTv.setOnLongClickListener { v ->
            ClipboardUtil.copy(data.order_id, v.context)
            true
        }
        rightTvButton.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                if (data.order_state) {
                    MobclickAgent.onEvent(v.context, "order_print")
                    if (!data.is_print) {
                        ToastUtil.showToast("此订单规格不支持冲印")
                    } else {
                        // A back_number of -1 opens the colour dialog so the user picks one; any
                        // other value goes straight to goPrintH5.
                        if (data.back_number == -1) {
                            printDialog(item.context, data)
                        } else {
                            onOrderClick?.goPrintH5(data.serial_number, data.back_number)
                        }
                    }
                } else {
                    // Unpaid orders go to payment, whether or not printing is supported.
                    ele2Pay(item.context, data)
                }
            }
        })
        leftTvButton.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                if (data.order_state) {
                    MobclickAgent.onEvent(v.context, "order_download")
                    saveDialog(item.context, data)
                } else {
                    // Status 4 is sent only for unpaid orders; paid orders open the save dialog
                    // instead.
                    onOrderClick?.cancelOrDelete(position, 4)
                }
            }
        })
        deleteLayout.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                onOrderClick?.cancelOrDelete(position, 5)
            }
        })
        itemLayout.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                onOrderClick!!.onItemClick(position)
            }
        })
    }

    //电子照订单 保存弹窗
    private fun saveDialog(context: Context, item: InfoOrderEle) {
        // extraction_code must be non-null for paid orders, or this throws before the dialog
        // opens.
        val dialog = SaveDialog(context, item.extraction_code!!)
        dialog.setClickListener(object : SaveDialog.SaveDialogListener {
            override fun savePhoto() {
                // Both dialog actions do nothing if no host listener is set.
                if (onOrderClick != null) {
                    onOrderClick!!.saveIdPhoto(item)
                }
            }

            override fun sendEmail(mail: String, mailTitle: String, fileName: String, content: String) {
                if (onOrderClick != null) {
                    onOrderClick!!.sendEleOrderEmail(item.order_id, mail, mailTitle, fileName, content)
                }
            }
        })
        XPopup.Builder(context).asCustom(dialog).show()
    }

    /**
     * Collects the colour names in list order, so the index chosen in the dialog lines up with
     * background_color. Both spec_add_params and background_color, and each color_name, must be
     * non-null.
     */
    private fun printDialog(context: Context, item: InfoOrderEle) {
        val colorName = ArrayList<String>()
        for (bean in item.spec_add_params!!.background_color!!) {
            colorName.add(bean.color_name!!)
        }

        printDialog = PrintDialog(context)
        printDialog.setUrl(item.url)
        printDialog.setColorName(colorName)
        // The chosen index is passed to goPrintH5 as the back number.
        printDialog.onItemClickNumber = { position ->
            printDialog.dismiss()
            // 跳转冲印h5
            onOrderClick!!.goPrintH5(item.serial_number, position)
        }

        XPopup.Builder(context).asCustom(printDialog).show()
    }

    private fun ele2Pay(context: Context, ele: InfoOrderEle) {
        val intent = Intent(context, PayActivity::class.java)
        // NEW_TASK lets the activity start even when the row's context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // PayActivity receives the fee in fen, the order id and a "Local" origin tag.
        intent.putExtra("fee", ele.fee)
        intent.putExtra("orderId", ele.order_id)
        intent.putExtra("fromWhere", "Local")
        context.startActivity(intent)
    }
}
