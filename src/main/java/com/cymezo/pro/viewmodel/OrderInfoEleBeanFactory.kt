/*
 * Each invoke yields a new, valueless MutableLiveData of OrderInfoEleBean, so lazy can build the
 * field on first access.
 */
package com.cymezo.pro.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cymezo.pro.network.model.bean.apiV2.OrderInfoEleBean

object OrderInfoEleBeanFactory : () -> MutableLiveData<OrderInfoEleBean> {
    override fun invoke(): MutableLiveData<OrderInfoEleBean> {
        return MutableLiveData()
    }
}
