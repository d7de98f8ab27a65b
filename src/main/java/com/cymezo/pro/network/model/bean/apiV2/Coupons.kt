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
