/*
 * Template catalogue data from getShapeModels: named groups, each a list of url pairs.
 */
package com.cymezo.shape.net.bean

/**
 * 一组形象照模板（男士、女士、儿童），每个模板有示例图和拍摄轮廓
 */
class ShapeModelBean(val groupName: String, val value: List<GroundValue>) {
    class GroundValue(val modelUrl: String, val contourUrl: String)
}
