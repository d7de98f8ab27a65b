/*
 * In initUI, the hot-spec list and the grouped-spec list are wired to adapters, the view models'
 * live data are observed, and then the loads whose results those observers render are started.
 * Tapping a spec opens SpecDetailsActivity, passing the whole object for hot specs and only the id
 * for grouped ones. The entry buttons open other screens. A successful return from login triggers
 * coupon claiming, and each ticketsData emission is shown in a popup. The login entry's visibility
 * is recomputed on every resume.
 */
package com.cymezo.pro.view.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelLazy
import androidx.recyclerview.widget.RecyclerView
import app.extensions.launchCoroutine
import app.extensions.setThrottledClickListener
import com.bumptech.glide.Glide
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.network.model.bean.apiV2.CouponResultBean
import com.cymezo.pro.network.model.bean.apiV2.SpecInfoBean
import com.cymezo.pro.network.model.bean.apiV2.SpecsGroupBean
import com.cymezo.pro.util.AppSettings
import com.cymezo.pro.util.ToastUtil
import com.cymezo.pro.view.adapter.AdapterHomeHotSpecs
import com.cymezo.pro.view.adapter.AdapterSpecsList
import com.cymezo.pro.view.adapter.GotTicketDialogAdapter
import com.cymezo.pro.view.base.BaseActivity
import com.cymezo.pro.view.base.baseAdapter.OnItemClickListener
import com.cymezo.pro.viewmodel.HomePageViewModel
import com.cymezo.pro.viewmodel.SearchViewModel
import com.cymezo.pro.viewmodel.SettingViewModel
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import java.io.Serializable

/**
 * 首页：热门规格、规格分组、公告、新人优惠券，以及搜索、精修、订单、资料校验、改文件大小、充值、登录入口
 */
class HomeActivity : BaseActivity() {

    /**
     * Each view model is resolved on first access; all three use this activity's store and default
     * factory, keyed by their own class.
     */
    private val model: HomePageViewModel by ViewModelLazy(
        HomePageViewModel::class,
        HomeActivityViewModelStore(this),
        HomeActivityDefaultFactory(this))

    private val searchModel: SearchViewModel by ViewModelLazy(
        SearchViewModel::class,
        HomeActivitySearchViewModelStore(this),
        HomeActivitySearchDefaultFactory(this))

    private val settingModel: SettingViewModel by ViewModelLazy(
        SettingViewModel::class,
        HomeActivityViewModelStore(this),
        HomeActivityDefaultFactory(this))

    /**
     * The observers mutate these lists in place and then call notifyDataSetChanged; the adapters
     * are given these same instances when they are created.
     */
    private val hotSpecs = mutableListOf<SpecInfoBean>()
    private val groupSpecs = mutableListOf<SpecsGroupBean.SpecInfo>()
    private lateinit var hotAdapter: AdapterHomeHotSpecs
    private lateinit var groupAdapter: AdapterSpecsList

    override fun getView(): Int = R.layout.activity_home

    override fun initUI() {
        hotAdapter = AdapterHomeHotSpecs(this, hotSpecs)
        hotAdapter.setOnItemClickListener(object : OnItemClickListener<SpecInfoBean> {
            override fun onItemClick(v: View, position: Int, item: SpecInfoBean) {
                // Hot specs pass the whole SpecInfoBean as a Serializable extra under specInfo,
                // while grouped specs pass only spec_id under specId.
                startActivity(Intent(this@HomeActivity, SpecDetailsActivity::class.java)
                    .putExtra("specInfo", item as Serializable))
            }
        })
        findViewById<RecyclerView>(R.id.rvHotSpecs).adapter = hotAdapter

        groupAdapter = AdapterSpecsList(this, groupSpecs)
        groupAdapter.setOnItemClickListener(object : OnItemClickListener<SpecsGroupBean.SpecInfo> {
            override fun onItemClick(v: View, position: Int, item: SpecsGroupBean.SpecInfo) {
                startActivity(Intent(this@HomeActivity, SpecDetailsActivity::class.java)
                    .putExtra("specId", item.spec_id))
            }
        })
        findViewById<RecyclerView>(R.id.rvSpecGroup).adapter = groupAdapter

        // Each emission replaces the whole hot list, and a null result clears it.
        model.homeHotSpec.observe(this) {
            hotSpecs.clear()
            hotSpecs.addAll(it.result.orEmpty())
            hotAdapter.notifyDataSetChanged()
        }
        // Each emission rebuilds the group tabs from scratch.
        model.specGroup.observe(this) { showGroups(it.result) }
        model.bannerData.observe(this) {
            // Only the first advert is used; with none, the banner keeps whatever visibility the
            // layout gave it.
            val adver = it.result?.firstOrNull() ?: return@observe
            findViewById<View>(R.id.layoutBanner).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvBanner).text = adver.title
            Glide.with(this).load(adver.image_url).into(findViewById<ImageView>(R.id.ivBanner))
        }
        // Every emission opens a new coupon popup.
        model.ticketsData.observe(this) { showTickets(it) }
        model.error.observe(this) { ToastUtil.showToast(it) }
        // 搜索框提示第一个热搜词
        searchModel.hotSpecName.observe(this) {
            it.result?.firstOrNull()?.let { word -> findViewById<TextView>(R.id.tvHomeSearch).hint = word }
        }

        // 新安装先取得用户 key，再取客户端设置（价格等）
        if (AppSettings.userKey.isEmpty()) settingModel.logout()
        settingModel.loadSettings()
        // These loads run after the observers are registered, so their results are rendered by the
        // observers above.
        model.getHomeHotSpec()
        model.getSpecGroup()
        model.getBannerData()
        searchModel.getHotSpecName()
    }

    override fun initEvent() {
        findViewById<View>(R.id.tvHomeSearch).setThrottledClickListener {
            startActivity(Intent(this, SearchActivity::class.java))
        }
        // 精修：搜索到的规格走深度美颜
        findViewById<View>(R.id.tvEntryIntensive).setThrottledClickListener {
            startActivity(Intent(this, SearchActivity::class.java).putExtra("isIntensiveBeauty", true))
        }
        findViewById<View>(R.id.tvEntryOrder).setThrottledClickListener {
            startActivity(Intent(this, OrderActivity::class.java))
        }
        findViewById<View>(R.id.tvEntryVerify).setThrottledClickListener {
            startActivity(Intent(this, PhotoVerifyActivity::class.java))
        }
        findViewById<View>(R.id.tvEntryFileSize).setThrottledClickListener {
            startActivity(Intent(this, ChangeFileSizeActivity::class.java))
        }
        findViewById<View>(R.id.tvEntryRecharge).setThrottledClickListener {
            startActivity(Intent(this, RechargeActivity::class.java))
        }
        findViewById<View>(R.id.tvEntryLogin).setThrottledClickListener {
            // Started for a result so that onActivityResult can claim coupons after a successful
            // login.
            startActivityForResult(Intent(this, LoginActivity::class.java), LoginActivity.LoginAndGetTicket)
        }
    }

    override fun onResume() {
        super.onResume()
        // Recomputed here rather than once in initUI, so the entry hides after a login finished on
        // another screen.
        findViewById<View>(R.id.tvEntryLogin).visibility = if (AppSettings.isLogin) View.GONE else View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code with RESULT_OK counts; a cancelled login claims nothing.
        if (requestCode == LoginActivity.LoginAndGetTicket && resultCode == Activity.RESULT_OK) {
            checkTicket()
        }
    }

    /**
     * 新用户（未绑定、无订单）领取并展示优惠券
     */
    private fun checkTicket() = launchCoroutine {
        // model.checkTicket runs only when receiverTicket returns true.
        if (model.receiverTicket()) model.checkTicket()
    }

    private fun showGroups(groups: List<SpecsGroupBean.Group>) {
        val layout = findViewById<LinearLayout>(R.id.llSpecGroups)
        // Old tabs are removed first, since every specGroup emission calls this again.
        layout.removeAllViews()
        // Creates one TextView per group and adds each to the layout as it is created; tabs keeps
        // group order, so a tab's index also indexes groups.
        val tabs = groups.map { group ->
            TextView(this).apply {
                text = group.group_name
                textSize = 15f
                setPadding(24, 12, 24, 12)
                layout.addView(this)
            }
        }
        // Colours the tab at index with the accent colour, colours the others with the title
        // colour, and swaps groupSpecs for that group's specs. For example, with three groups,
        // select(2) highlights the third tab and lists groups[2].specs.
        fun select(index: Int) {
            tabs.forEachIndexed { i, tab ->
                tab.setTextColor(ContextCompat.getColor(this,
                    if (i == index) R.color.colorAccent else R.color.titleTextColor))
            }
            groupSpecs.clear()
            groupSpecs.addAll(groups[index].specs)
            groupAdapter.notifyDataSetChanged()
        }
        tabs.forEachIndexed { i, tab -> tab.setOnClickListener { select(i) } }
        // With no groups the layout stays empty, and groupSpecs keeps its previous contents.
        if (groups.isNotEmpty()) select(0)
    }

    private fun showTickets(tickets: List<CouponResultBean>) {
        // A fresh popup is built on each call; its list is filled in onCreate, and the confirm
        // button only dismisses it.
        val dialog = object : CenterPopupView(this) {
            override fun getImplLayoutId(): Int = R.layout.dialog_got_ticket

            override fun onCreate() {
                super.onCreate()
                findViewById<RecyclerView>(R.id.rvGotTicket).adapter =
                    GotTicketDialogAdapter().apply { setData(tickets) }
                findViewById<View>(R.id.tvGotTicketConfirm).setOnClickListener { dismiss() }
            }
        }
        XPopup.Builder(this).asCustom(dialog).show()
    }
}
