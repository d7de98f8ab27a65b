package com.cymezo.pro.network.model.bean.apiV2

/**
 * One shared instance built from FairLevel's default arguments, created once for the whole file.
 */
val emptyFairLevel: FairLevel = FairLevel()
