/*
 * Loads home-page content from the HTTP service into LiveData fields and decides whether the user
 * may claim coupons. Each getter awaits one Retrofit call and posts the result with postValue,
 * which may be called from a background thread. receiverTicket combines fresh user info with the
 * order list, and checkTicket checks eligibility before fetching coupons.
 */
package com.cymezo.pro.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.pro.config.GlobalData
import com.cymezo.pro.network.HttpProvider
import com.cymezo.pro.network.model.bean.apiV2.AdverBean
import com.cymezo.pro.network.model.bean.apiV2.CouponResultBean
import com.cymezo.pro.network.model.bean.apiV2.SearchSpecKeyBean
import com.cymezo.pro.network.model.bean.apiV2.SpecsGroupBean
import com.cymezo.pro.util.Logger
import retrofit2.await

class HomePageViewModel : SearchViewModel() {

    val homeHotSpec = MutableLiveData<SearchSpecKeyBean>()

    val specGroup = MutableLiveData<SpecsGroupBean>()

    val bannerData = MutableLiveData<AdverBean>()

    val ticketsData = MutableLiveData<List<CouponResultBean>>()

    fun getBannerData() = launch {
        bannerData.postValue(HttpProvider.httpService.adver("announcement").await())
    }


    fun getSpecGroup() = launch {
        specGroup.postValue(HttpProvider.httpService.specsGroup().await())
    }

    fun getHomeHotSpec() = launch {
        homeHotSpec.postValue(HttpProvider.httpService.homeHotSpecs().await())
    }

    /**
     * True only when user info exists, the account is not bound and checkOrder finds no final
     * orders.
     */
    suspend fun receiverTicket(): Boolean {
        // Missing user info or result yields false.
        val info = GlobalData.getUserInfo(newest = true)?.result ?: return false
        if (info.whether_bind_account){//已绑定过，
            return false
        }
        return !checkOrder()
    }

    /**
     * Any exception or non-200 code counts as having no orders, which makes receiverTicket return
     * true.
     */
    private suspend fun checkOrder(): Boolean {
        return try {
            val resp = HttpProvider.httpService.orderList().await()
            if (resp.code == 200) {
                if (!resp.order_list_final_ordered.isNullOrEmpty())
                    return true
            }
            false
        } catch (e: Exception) {
            Logger.e("", e)
            false
        }
    }

    fun checkTicket() = launch {
        val checkResult = try {
            HttpProvider.httpService.checkCoupons().await()
        } catch (e: Exception) {
            Logger.e("", e)
            null
        }
        // A failed call leaves checkResult null, so it also fails here and posts the fallback
        // message.
        if (checkResult?.code != 200) {
            error.postValue(checkResult?.error ?: "优惠券领取失败")
            return@launch
        }
        val coupons = try {
            HttpProvider.httpService.getCoupons().await()
        } catch (e: Exception) {
            Logger.e("", e)
            null
        }
        // A failed or non-200 coupon fetch ends silently, without posting an error.
        if (coupons != null && coupons.code == 200) {
            val tickets = coupons.filterOutTicket(true)
            // The two lists from filterOutTicket are merged, first before second; if both are
            // empty, nothing is posted and observers get no update.
            if (tickets.first.isNotEmpty() || tickets.second.isNotEmpty()) {
                val list = ArrayList<CouponResultBean>()
                list.addAll(tickets.first)
                list.addAll(tickets.second)
                ticketsData.postValue(list)
            }
        }
    }

}
