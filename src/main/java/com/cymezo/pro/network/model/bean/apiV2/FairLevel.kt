package com.cymezo.pro.network.model.bean.apiV2

import java.io.Serializable

/**
 * Beauty levels, each 0..10; all zero means no beauty.
 */
data class FairLevel(
    var skinsoft: Int = 0,
    var skinwhite: Int = 0,
    var facelift: Int = 0,
    var leyelarge: Int = 0,
    var coseye: Int = 0,
    var mouthlarge: Int = 0
) : Serializable
