/*
 * Packages opening the photo download dialog for one order element as a () -> Unit callback;
 * invoke and launchPhotoDownload do the same thing.
 */
package com.cymezo.pro.view.activity

import com.cymezo.pro.network.model.bean.apiV2.InfoOrderEle
import com.cymezo.pro.view.dialog.PhotoDownloadDialog

internal class LaunchPhotoDownloadAction(val activity: OrderDetailsActivity, val ele: InfoOrderEle) : () -> Unit {
    override fun invoke() {
        launchPhotoDownload()
    }

    fun launchPhotoDownload() {
        PhotoDownloadDialog.launch(activity, ele)
    }


}
