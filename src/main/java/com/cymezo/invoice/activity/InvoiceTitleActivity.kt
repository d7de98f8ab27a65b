/*
 * Lists Title.DataBean entries loaded through InvoiceTitleViewModel and opens AddTitleActivity
 * either empty or carrying the tapped entry as the "title" extra. onResume calls fetchTitle each
 * time the screen returns, so the list reloads after coming back from AddTitleActivity. The
 * observer set up in dataProcessing chooses between layoutEmpty and rvTitle, then gives the data
 * to the adapter.
 */
package com.cymezo.invoice.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import androidx.activity.viewModels
import com.cymezo.invoice.R
import com.cymezo.pro.view.adapter.BaseAdapter
import com.cymezo.invoice.net.model.Title
import app.invoice.viewmodel.InvoiceTitleViewModel
import kotlinx.android.synthetic.main.activity_invoice_title.*
import kotlinx.android.synthetic.main.item_invoice_title.view.*

@SuppressLint("SetTextI18n")
class InvoiceTitleActivity : BaseActivity() {

    private val model by viewModels<InvoiceTitleViewModel>()

    private val adapter: BaseAdapter<Title.DataBean> by lazy {
        newAdapter(R.layout.item_invoice_title) { view, item, _ ->
            view.tv_title.text = item.rise_name
            // rise_type 0 shows rise_key, passed through addSpace, under a tax-number label; any
            // other value shows the personal label instead.
            if (item.rise_type == 0) {
                view.tv_number.text = "税号：" + item.rise_key?.addSpace()
            } else {
                view.tv_number.text = "个人"
            }
            // INVISIBLE rather than GONE keeps the space for the default tag, so rows with and
            // without it line up.
            if (item.state == 1) {
                view.tv_default.visibility = View.VISIBLE
            } else {
                view.tv_default.visibility = View.INVISIBLE
            }
            view.setBackgroundResource(R.drawable.draw_gray_1)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_invoice_title
    }

    override fun initEvent() {
        super.initEvent()

        btAdd.onClickListener {
            startActivity(Intent(this@InvoiceTitleActivity, AddTitleActivity::class.java))
        }

        adapter.setOnItemClickListener { position, item, data ->
            val intent = Intent(this@InvoiceTitleActivity, AddTitleActivity::class.java)
            // The item is passed whole under "title"; btAdd sends no extra.
            intent.putExtra("title", data)
            startActivity(intent)
        }
    }

    override fun initUI() {
        super.initUI()

        rvTitle.adapter = adapter
    }

    override fun dataProcessing() {
        super.dataProcessing()

        model.title.observe(this) {
            // Failed results are ignored, so the previous list stays on screen.
            if (it.isSuccess) {
                // Show the empty placeholder when there are no titles
                if (it.data.isNullOrEmpty()) {
                    layoutEmpty.visibility = View.VISIBLE
                    rvTitle.visibility = View.GONE
                } else {
                    rvTitle.visibility = View.VISIBLE
                    layoutEmpty.visibility = View.GONE
                }
                adapter.setData(it.data)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        model.fetchTitle()
    }
}
