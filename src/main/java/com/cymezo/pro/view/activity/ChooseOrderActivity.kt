/*
 * Lets the user pick a photo from an order and sends its URL back to the calling activity. initUI
 * attaches the adapter, observes the view model's errors and order list, and then starts the load.
 * The select button in initEvent reads the adapter's current order. A single URL is returned at
 * once under the "url" extra; several URLs open a popup whose pick is returned the same way.
 */
package com.cymezo.pro.view.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.extensions.ifSuccess
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.util.ToastUtil
import com.cymezo.pro.view.adapter.VerifyChooseOrderAdapter
import com.cymezo.pro.view.base.BaseActivity
import com.cymezo.pro.view.dialog.ChooseOrderPhotoDialog
import com.cymezo.pro.viewmodel.OrderViewModel
import com.lxj.xpopup.XPopup

class ChooseOrderActivity : BaseActivity() {

    private val model by viewModels<OrderViewModel>()

    private val orderAdapter by lazy { VerifyChooseOrderAdapter() }

    override fun getView(): Int = R.layout.activity_choose_order

    override fun initEvent() {
        super.initEvent()
        findViewById<Button>(R.id.btnSelectPhoto).setOnClickListener {
            // With no orders loaded, the tap is ignored.
            if (orderAdapter.dataList.isEmpty()) {
                return@setOnClickListener
            }
            orderAdapter.getDataOrNull()?.let { bean ->
                bean.url?.let { url ->
                    if (url.size > 1) {
                        var colorList: ArrayList<String?>? = null
                        // Any of the !! below throws when spec_add_params or background_color is
                        // null; the catch turns that into a null colorList.
                        try {
                            colorList = ArrayList()
                            orderAdapter.getDataOrNull()!!.spec_add_params!!.background_color!!.let {
                                it.forEach { spec ->
                                    colorList?.add(spec.color_name)
                                }
                            }
                        } catch (e: Exception) {
                            // colour names are optional; show the photos without them
                            colorList = null
                        }
                        showChoosePhotoDialog(url, colorList)
                    } else {
                        // An empty URL list does nothing here, so the activity stays open.
                        url.getOrNull(0)?.let {
                            val intent = Intent()
                            intent.putExtra("url", it)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                }
            }
        }
    }

    private fun showChoosePhotoDialog(list: List<String>, nameList: List<String?>?) {
        val dialog = ChooseOrderPhotoDialog(this)
        dialog.urls = list
        dialog.colorName = nameList
        dialog.setOnItemSelectedListener {
            val intent = Intent()
            intent.putExtra("url", it)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // With dismissOnBackPressed(false), the back key does not close the picker.
        XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .asCustom(dialog)
                .show()
    }

    override fun initUI() {
        findViewById<RecyclerView>(R.id.ryOrderList).adapter = orderAdapter
        model.error.observe(this) { ToastUtil.showToast(it) }
        // Registered before getOrderList is called, so the first result reaches these observers.
        model.orderList.observe(this) { result ->
            result.ifSuccess {
                val list = result.order_list_final_ordered
                        ?.mapNotNull {
                            // Keeps only orders whose order_state is true; a null order list
                            // leaves list null too.
                            if (it.order_state) it else null
                        }
                // show the empty hint when there is no finished order
                findViewById<LinearLayout>(R.id.emptyLayout).visibility =
                        if (list.isNullOrEmpty()) View.VISIBLE else View.GONE

                // May receive null or an empty list, matching the empty hint shown above.
                orderAdapter.setData(list)
            }

        }

        model.getOrderList()
    }

}
