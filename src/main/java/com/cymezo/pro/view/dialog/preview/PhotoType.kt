/*
 * Which photo the preview sheet has selected: none, regular, or retouched.
 */
package com.cymezo.pro.view.dialog.preview

/**
 * 预览弹窗里选中的照片：未选、普通照、精修照
 */
enum class PhotoType {
    NONE, COMM, INTENSIVE_BEAUTY
}
