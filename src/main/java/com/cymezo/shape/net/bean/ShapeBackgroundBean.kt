/*
 * One background choice; its id is what a remake request sends as background_id.
 */
package com.cymezo.shape.net.bean

class ShapeBackgroundBean(val id: Int, val url: String)
