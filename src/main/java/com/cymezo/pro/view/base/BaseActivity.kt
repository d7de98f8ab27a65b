package com.cymezo.pro.view.base

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.extensions.launchCoroutine
import com.gyf.immersionbar.ImmersionBar
import com.cymezo.gallery.Gallery
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.pro.util.ActivityStack
import com.cymezo.pro.util.AppSettings
import com.cymezo.pro.util.PermissionHelper
import com.cymezo.pro.view.dialog.DeleteAccountDialog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import top.hasiy.spinkit.SpinKitView

/**
 * Base screen class: onCreate inflates the layout from getView, locks portrait, registers with
 * ActivityStack, builds the loading popup and then calls initToolbar, initUI and initEvent in that
 * order, so subclasses can use the content view and progressBarDialog inside initUI.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Built from the runtime class, so each subclass gets its own simple name here.
     */
    val tag = this.javaClass.simpleName

    /**
     * Set true in onResume and false in onPause, so it tells subclasses whether the screen is
     * currently in the foreground.
     */
    protected var isShow: Boolean = false
    /**
     * Assigned in onCreate; calling showProgressBar or a dismiss method before that throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var progressBarDialog: LoadingPopupView
    protected var toolbar: View? = null
    /**
     * Holds the timer started by showProgressBar; both dismiss methods and onDestroy cancel it, so
     * a pending timer from an earlier show does not change the popup later.
     */
    private var dialogJob: Job? = null
    protected val permissionHelper = PermissionHelper(this)

    /**
     * Returns the layout resource id that onCreate passes to setContentView.
     */
    abstract fun getView(): Int
    abstract fun initUI()
    open fun initEvent() {

    }

    /**
     * A grant also clears isShowCameraSetting, so once the user turns the permission on in system
     * settings, usePermission stops sending them back there.
     */
    protected fun haveCameraPermission(): Boolean {
        val isGrantedCamera = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED

        if (isGrantedCamera) {
            AppSettings.isShowCameraSetting = false
        }

        return isGrantedCamera
    }

    /**
     * Read and write checks share the single isShowStorageSetting flag, so a grant of either one
     * clears it.
     */
    private fun haveReadPermission(): Boolean {
        val isGrantedRead = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED

        if (isGrantedRead) {
            AppSettings.isShowStorageSetting = false
        }

        return isGrantedRead
    }

    private fun haveWritePermission(): Boolean {
        val isGrantedWrite = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED

        if (isGrantedWrite) {
            AppSettings.isShowStorageSetting = false
        }

        return isGrantedWrite
    }

    /**
     * Called from onRequestPermissionsResult with the outcome of a request; not called when
     * usePermission finds the permission already granted.
     */
    open fun onRequestCameraPermission(isGranted: Boolean) {

    }

    open fun onRequestWritePermission(isGranted: Boolean) {

    }

    open fun onRequestReadPermission(isGranted: Boolean) {

    }

    /**
     * Cancels the pending timer, then asks the popup to close after a delay; runOnUiThread lets
     * this be called from background threads.
     */
    open fun delayDismissProgressBar() {
        dialogJob?.cancel()

        runOnUiThread {
            progressBarDialog.delayDismiss(300)
        }
    }

    open fun dismissProgressBar() {
        dialogJob?.cancel()

        runOnUiThread {
            progressBarDialog.dismiss()
        }
    }

    /**
     * The try also guards the lookup; with no toolbar view, ImmersionBar gets null and no support
     * action bar is set.
     */
    open fun initToolbar() {
        toolbar = try {
            findViewById<View>(R.id.toolbar)
        } catch (e: Exception) {
            null
        }

        // 沉浸式状态栏
        ImmersionBar.with(this)
                .titleBar(toolbar)
                .statusBarDarkFont(true)
                .navigationBarEnable(true)
                .navigationBarDarkIcon(true)
                .navigationBarColor(R.color.navigationBarColor)
                .init()

        // Only an androidx Toolbar becomes the support action bar; another view with this id is
        // only passed to ImmersionBar.
        toolbar?.run {
            if (this is Toolbar) {
                setSupportActionBar(this)
            }
        }

        // ActionBar 设置
        if (supportActionBar != null) {
            // The up arrow's clicks arrive in onOptionsItemSelected as android.R.id.home.
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        }
    }

    /**
     * The annotation silences the lint warning about forcing portrait in code.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getView())
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Paired with removeActivity in onDestroy, so the stack lists only screens that are not
        // yet destroyed.
        ActivityStack.addActivity(this)

        // loading dialog
        progressBarDialog = XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asLoading(null, R.layout.dialog_loading)

        // The dialog_loading layout must contain a SpinKitView with id loadingBar, or this lookup
        // gives no view to style.
        val spinkitView = progressBarDialog.findViewById<SpinKitView>(R.id.loadingBar)
        spinkitView.setIndeterminateDrawable(top.hasiy.spinkit.style.Circle())
        spinkitView.color = Color.parseColor("#FF4253E6")

        // Runs after the content view and the popup exist, so these hooks can use both.
        initToolbar()
        initUI()
        initEvent()
    }

    /**
     * Cancels the popup timer before the activity is torn down.
     */
    override fun onDestroy() {
        ActivityStack.removeActivity(this)
        dialogJob?.cancel()
        super.onDestroy()
    }

    /**
     * The home item is mapped to onBackPressed; every item is still passed to super, whose result
     * is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            else -> {
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Leaving the screen closes any loading popup; onResume does not reopen it.
     */
    override fun onPause() {
        super.onPause()
        isShow = false
        dismissProgressBar()
        MobclickAgent.onPause(this)
    }

    /**
     * Only grantResults[0] decides the outcome, even for storage requests that ask for read and
     * write together. An empty array is ignored, so no callback fires.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (grantResults.isEmpty()) {
            return
        }

        // 拒绝授权
        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            when (requestCode) {
                REQUEST_CAMERA_CODE -> {
                    onRequestCameraPermission(false)

                    // After a denial this returns false when the system will no longer show the
                    // prompt, so the flag makes the next usePermission point to system settings.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        AppSettings.isShowCameraSetting = true
                    }
                }
                REQUEST_READ_CODE -> {
                    onRequestReadPermission(false)

                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        AppSettings.isShowStorageSetting = true
                    }
                }
                REQUEST_WRITE_CODE -> {
                    onRequestWritePermission(false)

                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AppSettings.isShowStorageSetting = true
                    }
                }
            }
        } else { // 同意授权
            // A grant clears the matching flag before the subclass callback runs.
            when (requestCode) {
                REQUEST_CAMERA_CODE -> {
                    AppSettings.isShowCameraSetting = false

                    onRequestCameraPermission(true)
                }
                REQUEST_READ_CODE -> {
                    AppSettings.isShowStorageSetting = false

                    onRequestReadPermission(true)
                }
                REQUEST_WRITE_CODE -> {
                    AppSettings.isShowStorageSetting = false

                    onRequestWritePermission(true)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        isShow = true
        MobclickAgent.onResume(this)
    }

    /**
     * The picker opens only if read permission is already granted. Otherwise usePermission shows
     * its dialog, and a later grant is reported through onRequestReadPermission, not by opening
     * the picker.
     */
    fun openGallery(callback: (Uri) -> Unit) {
        usePermission(BaseActivity.REQUEST_READ_CODE) {
            Gallery.with(this)
                    .selectImage { uri -> callback(uri) }
        }
    }

    /**
     * Opens this app's system details page; any exception from startActivity, such as no activity
     * to handle the intent, is swallowed.
     */
    protected fun setting() {
        try {
            val intent = Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.fromParts("package", packageName, null)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(intent)
        } catch (_: Exception) {
        }
    }

    /**
     * The confirm callback is handed to DeleteAccountDialog, which decides when it runs; XPopup
     * only hosts and shows the view.
     */
    fun showDeleteAccountDialog(confirm: () -> Unit) {
        val confirmView = DeleteAccountDialog(this)
        confirmView.setOnConfirm(confirm)

        XPopup.Builder(this).asCustom(confirmView).show()
    }

    /**
     * Returns early when already shown, so repeated calls do not stack timers.
     */
    fun showProgressBar() {
        if (progressBarDialog.isShow) {
            return
        }

        runOnUiThread {
            progressBarDialog.popupInfo.isDismissOnBackPressed = false
            progressBarDialog.popupInfo.isDismissOnTouchOutside = false
            progressBarDialog.show()

            // After 1500 * 10 = 15000 ms, a popup still showing becomes closable by back press or
            // outside touch, so a stalled task cannot lock the screen forever.
            dialogJob = launchCoroutine {
                delay(1500 * 10)

                if (progressBarDialog.isShow) {
                    progressBarDialog.popupInfo.isDismissOnBackPressed = true
                    progressBarDialog.popupInfo.isDismissOnTouchOutside = true
                }
            }

        }
    }

    /**
     * If the permission is held, onConfirm runs at once and nothing is shown. Otherwise an
     * explanation dialog appears and the caller's onConfirm is not run.
     */
    fun usePermission(permissionCode: Int, onConfirm: () -> Unit = {  }) {
        fun havePermission(permissionCode: Int): Boolean {
            return when (permissionCode) {
                REQUEST_CAMERA_CODE -> {
                    haveCameraPermission()
                }
                REQUEST_READ_CODE -> {
                    haveReadPermission()
                }
                REQUEST_WRITE_CODE -> {
                    haveWritePermission()
                }
                else -> {
                    // An unknown code always counts as not granted; no branch below matches it, so
                    // the dialog shows an empty message and its confirm does nothing.
                    false
                }
            }
        }

        if (havePermission(permissionCode)) {
            onConfirm()
            return
        }

        // From here the local onConfirm hides the parameter of the same name; it is the dialog's
        // confirm action.
        var message = ""
        var cancelStr = "不同意授权"
        var onConfirm: (() -> Unit)? = {
        }
        var confirmStr = "同意授权"

        when (permissionCode) {
            REQUEST_CAMERA_CODE -> {
                // With the flag set, the text points the user to system settings and confirm opens
                // setting(); otherwise confirm asks the system for the permission with
                // permissionCode, and onRequestPermissionsResult receives that code.
                if (AppSettings.isShowCameraSetting) {
                    message = "您已拒绝授予相机权限，若需打开权限，请手动前往“设置—应用—权限管理—${getString(R.string.app_name)}”打开相机权限"
                    onConfirm = this::setting
                    cancelStr = "取消"
                    confirmStr = "前往设置"
                } else {
                    message = "“${getString(R.string.app_name)}”需要使用相机权限用来拍摄证件照，若您不同意授权则无法拍摄图片"
                    onConfirm = {
                        ActivityCompat.requestPermissions(
                                this,
                                arrayOf(Manifest.permission.CAMERA),
                                permissionCode
                        )
                    }
                    cancelStr = "不同意授权"
                    confirmStr = "同意授权"
                }
            }
            REQUEST_READ_CODE -> {
                if (AppSettings.isShowStorageSetting) {
                    message = "您已拒绝授予存储空间权限，若需打开权限，请手动前往“设置—应用—权限管理—${getString(R.string.app_name)}”打开存储空间权限"
                    onConfirm = this::setting
                    cancelStr = "取消"
                    confirmStr = "前往设置"
                } else {
                    message = "“${getString(R.string.app_name)}”需要使用存储空间权限，用于获取您相册中需要制作证件照的原图"
                    // Read and write requests both ask for the two storage permissions together.
                    onConfirm = {
                        ActivityCompat.requestPermissions(
                                this,
                                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                permissionCode
                        )
                    }
                    cancelStr = "不同意授权"
                    confirmStr = "同意授权"
                }
            }
            REQUEST_WRITE_CODE -> {
                if (AppSettings.isShowStorageSetting) {
                    // Same settings path as the read case, since both share isShowStorageSetting.
                    message = "您已拒绝授存储空间予权限，若需打开权限，请手动前往“设置—应用—权限管理—${getString(R.string.app_name)}”打开存储空间权限"
                    onConfirm = this::setting
                    cancelStr = "取消"
                    confirmStr = "前往设置"
                } else {
                    message = "“${getString(R.string.app_name)}”需要使用存储空间权限，用于将证件照保存至本地，若您不同意授权则无法保存证件照"
                    onConfirm = {
                        ActivityCompat.requestPermissions(
                                this,
                                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                permissionCode
                        )
                    }
                    cancelStr = "不同意授权"
                    confirmStr = "同意授权"
                }
            }
        }

        // Cancel gets no listener, so it only closes the dialog; the popup uses the custom
        // dialog_common_cinfirm layout.
        XPopup.Builder(this)
                .asConfirm("权限说明", message, cancelStr, confirmStr, {
                    onConfirm?.invoke()
                }, null, false, R.layout.dialog_common_cinfirm)
                .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 公开方法，onActivityResult 为 protected 修饰
     */
    fun onActivityResultPub(requestCode: Int, resultCode: Int, data: Intent?) {
        // Routes through onActivityResult, so any subclass override runs.
        onActivityResult(requestCode, resultCode, data)
    }

    /**
     * usePermission and onRequestPermissionsResult both use these codes; they must stay distinct
     * so each result reaches the right callback.
     */
    companion object{
        const val REQUEST_CAMERA_CODE = 101
        const val REQUEST_READ_CODE = 102
        const val REQUEST_WRITE_CODE = 103
    }
}
