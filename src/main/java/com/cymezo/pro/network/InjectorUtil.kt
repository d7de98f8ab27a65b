package com.cymezo.pro.network

import com.cymezo.pro.viewmodel.PrintViewModel

/**
 * Builds the PrintViewModel factory around HttpRepository.getInstance with HttpFactory.instance.
 */
object InjectorUtil {

    private fun getHttpRepository() = HttpRepository.getInstance(HttpFactory.instance)

    fun getPrintVMFactory() = PrintViewModel.PrintVMFactory(getHttpRepository())
}
