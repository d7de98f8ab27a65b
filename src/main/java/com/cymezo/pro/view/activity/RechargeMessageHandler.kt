/*
 * A function object that shows each message string it is given as a toast.
 */
package com.cymezo.pro.view.activity

import com.cymezo.pro.util.ToastUtil

object RechargeMessageHandler : (String)->Unit{
    override fun invoke(it: String){
        ToastUtil.showToast(it)
    }
}
