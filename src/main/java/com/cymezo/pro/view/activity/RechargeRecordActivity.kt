/*
 * Shows the user's recharge records in a list, with pull-to-refresh, delete and pay actions.
 * initUI connects the adapter's delete and pay callbacks and attaches the adapter to the
 * RecyclerView; initEvent hooks up pull-to-refresh and runs the first load. refresh fetches the
 * records, ends both loading indicators, and on success fills the adapter and switches between the
 * list and the empty layout. A pay action opens PayActivity, and an OK result shows the progress
 * bar and reloads.
 */
package com.cymezo.pro.view.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.extensions.ifSuccess
import app.extensions.launchCoroutine
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.HttpProvider
import com.cymezo.pro.network.model.bean.apiV2.RechargeRecord
import com.cymezo.pro.util.Logger
import com.cymezo.pro.view.adapter.RechargeRecordAdapter
import com.cymezo.pro.view.base.BaseActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.await

class RechargeRecordActivity : BaseActivity() {

    override fun getView() = R.layout.activity_recharge_record

    /**
     * Created once on first use, so the listeners set in initUI and the RecyclerView share this
     * one instance.
     */
    private val adapter: RechargeRecordAdapter by lazy { RechargeRecordAdapter() }

    companion object {
        const val TAG = "RechargeRecordActivity"
    }

    override fun initUI() {
        adapter.setOnDeleteListener {
         GlobalScope.launch {
        // A failed delete (no network, a server error) is logged; it must not end the app.
        runCatching { HttpProvider.httpService.deleteRechargeOrder(it).await() }.onFailure { e -> Logger.e("deleteRechargeOrder", e) }
         }
            // These visibility updates run at once from the adapter's current dataList; they do
            // not wait for the background delete request to finish.
            findViewById<RecyclerView>(R.id.rvRecord).visibility = if (adapter.dataList.isEmpty()) View.GONE else View.VISIBLE
            findViewById<LinearLayout>(R.id.layoutEmpty).visibility = if (adapter.dataList.isEmpty()) View.VISIBLE else View.GONE
        }
        adapter.setOnPayListener {
            Logger.d(TAG, "fee = ${it.pay_fee}")
            Logger.d(TAG, "orderId = ${it.order_id}")
            // The order id and the fee, converted with toInt(), go to PayActivity under request
            // code 1003.
            startActivityForResult(Intent(this, PayActivity::class.java).putExtra("fromWhere", TAG).putExtra("orderId", it.order_id).putExtra("fee", it.pay_fee.toInt()), 1003)
        }
        findViewById<RecyclerView>(R.id.rvRecord).adapter = adapter
    }

    override fun initEvent() {
        super.initEvent()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { refresh() }

        // Runs the first load when the screen opens.
        refresh()
    }

    private fun refresh() {
        launchCoroutine {
            // A failed request (no network, a server error) leaves the list as it was.
            val record: RechargeRecord? = runCatching { HttpProvider.httpService.rechargeRecord().await() }.getOrNull()
            // This runs before the success check, so a non-success response also hides the
            // progress bar shown in onActivityResult and ends the pull-to-refresh.
            dismissProgressBar()
            with(findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
                if (isRefreshing) finishRefresh()
            }
            // On success, a null or empty result hides the list and shows the empty layout.
            record?.ifSuccess {
                adapter.setData(record.result)
                findViewById<RecyclerView>(R.id.rvRecord).visibility = if (record.result.isNullOrEmpty()) View.GONE else View.VISIBLE
                findViewById<LinearLayout>(R.id.layoutEmpty).visibility = if (record.result.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so any started activity that returns RESULT_OK triggers a
        // reload.
        if (resultCode== Activity.RESULT_OK){
            showProgressBar()
            refresh()
        }
    }
}
