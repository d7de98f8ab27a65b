/*
 * Holds app-wide state: a cached coupon list and user profile, plus two observable values. The
 * first value holds the chosen ticket type, and the second holds the WeChat login result. Each
 * getter returns the cache unless it is empty or `newest` is set. Otherwise it fetches from the
 * server, retrying after failures, and caches only responses with code 200.
 */
package com.cymezo.pro.config

import androidx.lifecycle.MutableLiveData
import com.cymezo.pro.network.HttpProvider
import com.cymezo.pro.network.model.bean.apiV2.Coupons
import com.cymezo.pro.network.model.bean.apiV2.UserInfo
import com.cymezo.pro.view.fragment.TicketFragment
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlinx.coroutines.delay
import retrofit2.await

object GlobalData {

    private var tickets: Coupons? = null

    private var userInfo: UserInfo? = null

    var useTicket: MutableLiveData<TicketFragment.TicketType> = MutableLiveData()

    var wxAuthResult: MutableLiveData<SendAuth.Resp> = MutableLiveData()

    suspend fun getTickets(reconnectionCount: Int = 0, newest: Boolean = false): Coupons? {
        // Attempts run with counts 0 through 4, so there are at most five requests. The fifth
        // failure returns null and leaves any earlier cache untouched.
        return if (newest || tickets == null) {
            if (reconnectionCount > 4) {
                null
            } else {
                val coupons = try {
                    HttpProvider.httpService.getCoupons().await()
                } catch (e: Exception) {
                    null
                }
                if (coupons != null) {
                    // A non-200 reply is not retried. It returns the previous cache, which may be
                    // null.
                    if (coupons.code == 200) {
                        tickets = coupons
                    }
                    tickets
                } else {
                    // Exceptions and null replies both land here. The getter waits 200 ms and
                    // recurses with a higher count.
                    delay(200L)
                    getTickets(reconnectionCount + 1, newest)
                }
            }
        } else {
            tickets
        }
    }

    /**
     * Uses the same caching and five-attempt retry rules as getTickets.
     */
    suspend fun getUserInfo(reconnectionCount: Int = 0, newest: Boolean = false): UserInfo? {
        return if (newest || userInfo == null) {
            if (reconnectionCount > 4){
                null
            } else {
                val info = try {
                    HttpProvider.httpService.checkUserInfo().await()
                } catch (e: Exception) {
                    null
                }
                if (info != null){
                    if (info.code == 200) {
                        userInfo = info
                    }
                    userInfo
                } else {
                    delay(200L)
                    getUserInfo(reconnectionCount + 1, newest)
                }
            }
        } else {
            userInfo
        }
    }
}
