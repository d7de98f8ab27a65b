/*
 * Works as a function object that produces an unset MutableLiveData of OrderListInfoEleBean; lazy
 * calls it once, on the first read of orderList.
 */
package com.cymezo.pro.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.pro.network.model.bean.apiV2.OrderListInfoEleBean

object OrderListFactory : () -> MutableLiveData<OrderListInfoEleBean> {
    override fun invoke(): MutableLiveData<OrderListInfoEleBean> {
        return MutableLiveData()
    }

}
