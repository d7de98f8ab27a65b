/*
 * Checks two coupon-list helpers against hand-built CouponResultBean lists: availableCoupons
 * filters and sorts by a price, and filterOutTicket splits a Coupons wrapper into two lists by
 * type. The helper c fills each bean with defaults so a case states only the field it tests, and
 * ids reduces results to their ids so order and null results compare directly.
 */
package com.cymezo.pro.network.model.bean.apiV2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CouponsTest {
    /**
     * In seconds, not milliseconds, matching the expires field; the default expiry of now + 3600
     * keeps a coupon unexpired unless a case sets a past time.
     */
    private val now = System.currentTimeMillis() / 1000

    /**
     * Defaults give an unused, unexpired type-0 coupon of amount 100 with base 0, so the price
     * always reaches it.
     */
    private fun c(id: Int, type: Int = 0, amount: Int = 100, base: Int = 0, state: Int = 0, expires: Long = now + 3600) =
        CouponResultBean(id, "c$id", type, amount, expires, state, CouponResultBean.AdditionalParameters(base))

    private fun List<CouponResultBean>?.ids() = this?.map { it.coupon_id }

    // availableCoupons: unused coupons whose threshold the price reaches, largest amount first; null when none.
    @Test
    fun availableCoupons() {
        // At price 1000, coupon 1 (base 0) and coupon 2 (base 1000) qualify, 3 is used (state 1)
        // and 4's base of 1001 is above the price; sorted by amount, 500 then 300 gives [2, 1].
        val list = listOf(c(1, amount = 300), c(2, amount = 500, base = 1000), c(3, amount = 900, state = 1), c(4, amount = 400, base = 1001))
        assertEquals(listOf(2, 1), list.availableCoupons(1000).ids())
        // At 999, coupon 2's base of 1000 is no longer reached, leaving only coupon 1.
        assertEquals(listOf(1), list.availableCoupons(999).ids())
        // A non-empty list with nothing usable yields null, not an empty list.
        assertNull(listOf(c(5, base = 10)).availableCoupons(9))
        assertNull(emptyList<CouponResultBean>().availableCoupons(100))
    }

    // filterOutTicket: photo coupons (types 0, 1) apart from recharge ones (8, 9); usable drops used and expired ones.
    @Test
    fun filterOutTicket() {
        // Type 5 belongs to neither list; coupon 6 is used and coupon 7 expired one second ago.
        val coupons = Coupons(listOf(c(1, 0), c(2, 1), c(3, 8), c(4, 9), c(5, 5), c(6, 0, state = 1), c(7, 8, expires = now - 1)))
        val usable = coupons.filterOutTicket(true)
        assertEquals(listOf(1, 2), usable.first.ids())
        assertEquals(listOf(3, 4), usable.second.ids())
        val all = coupons.filterOutTicket(false)
        // Without the usable filter, used 6 and expired 7 stay in, in input order.
        assertEquals(listOf(1, 2, 6), all.first.ids())
        assertEquals(listOf(3, 4, 7), all.second.ids())
        assertEquals(emptyList<CouponResultBean>() to emptyList<CouponResultBean>(), Coupons().filterOutTicket(true))
    }
}
