/*
 * Builds a two-button message dialog whose title, message and button labels are chosen by an
 * integer status. On a click it dismisses itself and then runs the confirm or cancel callback
 * supplied by the caller. Set callbacks through setOnClickListener. initUI reads status when it
 * runs, so status should be set before then.
 */
package com.cymezo.pro.view.dialog

import android.content.Context
import androidx.core.content.ContextCompat
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.view.base.BaseDialog
import kotlinx.android.synthetic.main.dialog_message.view.*

class MessageDialog(context: Context) : BaseDialog(context) {

    // Selects the preset: 0 and -1 ask for permissions, while 1, 2, 4 and 5 are confirmations. Any
    // other value leaves the layout's own texts.
    var status = 0
    private var onConfirmListener: (() -> Unit)? = null
    private var onCancelListener: (() -> Unit)? = null

    override fun getViewId(): Int = R.layout.dialog_message

    override fun initUI() {
        when (status) {
            0 -> {
                tv_title.text = "“专业证件照”想访问您的相册"
                tv_message.text = String.format("为了拍摄、存储证件照，需要开启专业证件照的相册权限")
                tv_cancel.text = "不允许"
                // Only the two permission presets recolor the cancel label, using colorAccent.
                tv_cancel.setTextColor(
                    ContextCompat.getColor(
                        tv_cancel.context,
                        R.color.colorAccent
                    )
                )
                tv_confirm.text = "好"
            }
            -1 -> {
                tv_title.text = "“专业证件照”想访问您的相机"
                tv_message.text = String.format("为了拍摄证件照，需要开启专业证件照的相机权限")
                tv_cancel.text = "不允许"
                tv_cancel.setTextColor(
                    ContextCompat.getColor(
                        tv_cancel.context,
                        R.color.colorAccent
                    )
                )
                tv_confirm.text = "好"
            }
            1 -> {
                // In this preset the cancel button means abandoning, so the cancel callback
                // carries the abandon action.
                tv_title.text = "确认放弃当前操作吗？"
                tv_message.text = "放弃后，当前操作将无法恢复，确定放弃吗？"
                tv_cancel.text = "确认放弃"
                tv_confirm.text = "继续操作"
            }
            4 -> {
                tv_title.text = "确认取消订单吗？"
                tv_message.text = "取消订单后，订单将无法继续支付且不在列表中展示，确定取消吗？"
                tv_cancel.text = "取消"
                tv_confirm.text = "确定"
            }
            5 -> {
                tv_title.text = "确认删除订单吗？"
                tv_message.text = "删除订单后，订单将不在列表中展示，确定从服务器删除吗？"
                tv_cancel.text = "取消"
                tv_confirm.text = "确定"
            }
            2 -> {
                tv_title.text = "未选择正装"
                tv_message.text = "您还未选择正装模版，请先去选择您喜爱的正装"
                tv_cancel.text = "取消"
                tv_confirm.text = "去选择"
            }
        }
    }

    override fun initEvent() {
        tv_cancel.setOnClickListener {
            // Dismissing first means the callback runs after the dialog starts closing. If no
            // listener was set, the click only closes the dialog.
            dismiss()
            onCancelListener?.invoke()
        }
        tv_confirm.setOnClickListener {
            dismiss()
            onConfirmListener?.invoke()
        }
    }

    // Each call overwrites both callbacks, and calling with no arguments replaces earlier ones
    // with no-op defaults.
    fun setOnClickListener(
        onConfirm: () -> Unit = DefaultConfirmAction,
        onCancel: () -> Unit = DefaultCancelAction
    ) {
        this.onConfirmListener = onConfirm
        this.onCancelListener = onCancel
    }
}
