package com.cymezo.pro.network.model.bean.apiV2

/**
 * Only coupons with state 0 whose base_amount is at most orderPrice qualify; returns null, not an
 * empty list, when none do.
 */
fun List<CouponResultBean>.availableCoupons(orderPrice: Int): MutableList<CouponResultBean>? {
    val vouchers = mutableListOf<CouponResultBean>()
    for (bean in this) {
        if (bean.state == 0) {
            if (orderPrice >= bean.additional_parameters.base_amount) {
                vouchers.add(bean)
            }
        }
    }

    //  按照优惠券金额降序排列
    return if (vouchers.isEmpty()) {
        null
    } else {
        if (vouchers.size > 1) {
            // Arguments are swapped (t2 before t1) so the largest coupon_amount comes first.
            vouchers.sortWith(Comparator { t1, t2 -> compareValues(t2.coupon_amount, t1.coupon_amount) })
        }
        vouchers
    }

}

data class Coupons(
    val result: List<CouponResultBean>? = null
) : BaseCode() {

    /**
     * Splits the coupons into those for electronic photos (types 0 and 1) and those for recharge
     * (types 8 and 9); with [usable], only unused coupons that have not expired.
     */
    fun filterOutTicket(usable: Boolean): Pair<List<CouponResultBean>, List<CouponResultBean>> {
        val now = System.currentTimeMillis() / 1000
        val list = result.orEmpty().filter { !usable || (it.state == 0 && it.expired_time > now) }
        return list.filter { it.coupon_type == 0 || it.coupon_type == 1 } to
                list.filter { it.coupon_type == 8 || it.coupon_type == 9 }
    }
}
