/*
 * A Serializable class with no fields.
 */
package com.cymezo.pro.network.model.bean.apiV2

import java.io.Serializable

class PlaceParams : Serializable
