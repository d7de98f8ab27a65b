/*
 * Tests BaseActivity's permission and progress helpers, using WebActivity as the screen they are
 * called on. setUp clears both "show settings" flags, so the first permission request begins with
 * the explanation dialog. The permission test walks through explain, request, deny, send to
 * settings and finally granted. The progress test checks that one dialog is reused, that it
 * ignores back for 15 s, and that it closes on pause.
 */
package com.cymezo.pro.view.base

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.gallery.activity.GalleryActivity
import com.cymezo.pro.util.AppSettings
import com.cymezo.pro.view.activity.WebActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testutil.Env
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    @Before
    fun setUp() {
        Env.fresh()
        // Clearing these flags makes usePermission explain first instead of sending straight to
        // settings.
        AppSettings.isShowCameraSetting = false
        AppSettings.isShowStorageSetting = false
    }

    private fun open() = Robolectric.buildActivity(WebActivity::class.java).setup()

    /**
     * Reads the text of a view in the newest dialog.
     */
    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    // Rule: usePermission explains, requests, and after a final denial sends to settings; granted runs at once.
    @Test
    fun usePermission() {
        val c = open()
        val a = c.get()
        var ran = 0
        a.usePermission(BaseActivity.REQUEST_CAMERA_CODE) { ran++ }
        assertTrue(dialogText(R.id.tv_content).contains("需要使用相机权限"))
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_confirm).performClick()
        // Confirming the explanation makes the request; the last requested permission is read back
        // from the shadow.
        val req = shadowOf(a).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), req.requestedPermissions)
        // A denial is fed back by hand; it sets the flag that switches the next attempt to the
        // settings route.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(AppSettings.isShowCameraSetting)
        a.usePermission(BaseActivity.REQUEST_CAMERA_CODE) { ran++ }
        assertEquals("前往设置", dialogText(R.id.tv_confirm))
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_confirm).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).nextStartedActivity.action)
        // The block has not run, because the permission was never granted.
        assertEquals(0, ran)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Once granted, the block runs at once with no dialog, and the settings flag is cleared.
        a.usePermission(BaseActivity.REQUEST_CAMERA_CODE) { ran++ }
        assertEquals(1, ran)
        assertFalse(AppSettings.isShowCameraSetting)
        // openGallery reaches GalleryActivity because storage permission was granted above.
        a.openGallery { }
        assertEquals(GalleryActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        c.pause().stop().destroy()
    }

    // Rule: the progress bar shows once, holds back until 15 s pass, and closes when the screen pauses.
    @Test
    fun showProgressBar() {
        val c = open()
        c.get().showProgressBar()
        c.get().showProgressBar()
        val d = ShadowDialog.getLatestDialog()
        // The second call adds no second dialog; only one is showing.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
        d.onBackPressed()
        assertTrue(d.isShowing)
        // Sixteen seconds of looper time passes the 15 s hold, so back then dismisses the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        d.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(d.isShowing)
        c.get().showProgressBar()
        // Showing again reuses the same dialog object d.
        assertTrue(d.isShowing)
        c.pause()
        assertFalse(d.isShowing)
    }
}
