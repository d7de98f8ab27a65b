/*
 * Robolectric tests of CameraActivity's gallery path. photo draws a synthetic JPEG with zero or
 * more filled discs that the tests treat as faces. pick opens the camera screen with a spec,
 * clicks the gallery button and returns the file as the pick result. Each test then waits for the
 * next activity or a toast and checks the photo files saved under AppConfig.FILE_PATH.
 */
package com.cymezo.ProfessionalIDPhoto.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.ProfessionalIDPhoto.config.AppConfig
import com.cymezo.ProfessionalIDPhoto.domain.Spec
import io.reactivex.internal.fuseable.ScalarCallable
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testutil.Env
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class CameraActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val spec = Spec(1, "一寸")

    @Before
    fun setUp() {
        Env.fresh()
        // A handler is registered for the image pick intent, so the gallery click finds an
        // activity to start under Robolectric.
        val pick = Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        shadowOf(app.packageManager).addResolveInfoForIntent(pick, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "gallery"; name = "Pick" }
        })
    }

    /**
     * Fills a w×h image with one colour, then draws a disc of radius r at each centre; with no
     * centres, the photo has no disc at all.
     */
    private fun photo(w: Int, h: Int, r: Int, vararg centres: Pair<Int, Int>): File {
        val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(221, 227, 234)
        g.fillRect(0, 0, w, h)
        g.color = Color(224, 172, 138)
        centres.forEach { (x, y) -> g.fillOval(x - r, y - r, 2 * r, 2 * r) }
        return File.createTempFile("pick", ".jpg").also { ImageIO.write(image, "jpg", it) }
    }

    private fun pick(file: File): Activity {
        // nextStartedActivity takes the pick request off the queue, so later checks see only what
        // the camera starts after processing.
        val camera = Robolectric.buildActivity(CameraActivity::class.java, Intent(app, CameraActivity::class.java).putExtra("spec", spec)).setup().get()
        camera.findViewById<View>(R.id.tv_camera_gallery).performClick()
        val request = shadowOf(camera).nextStartedActivity
        shadowOf(camera).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        return camera
    }

    /**
     * listFiles returns null when the folder is missing, and orEmpty turns that into an empty
     * list.
     */
    private fun saved() = File(AppConfig.FILE_PATH).listFiles().orEmpty().filter { it.name.startsWith("photo_") }

    // Job: a picked photo with one face passing the environment checks is uploaded -> PreviewActivity.
    @Test
    fun uploadsPickedPhotoWithOneFace() {
        // The photo is 600×800 with one disc of radius 120 at its centre, (300, 400).
        val camera = pick(photo(600, 800, 120, 300 to 400))
        assertTrue(Env.idleUntil(10000) { shadowOf(camera).peekNextStartedActivity() != null })
        val intent = shadowOf(camera).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, intent.component!!.className)
        assertEquals(spec, intent.getSerializableExtra("spec"))
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, intent).setup().get()
        assertEquals("一寸", preview.findViewById<TextView>(R.id.tv_preview_spec).text.toString())
        assertEquals("600 × 800 像素", preview.findViewById<TextView>(R.id.tv_preview_size).text.toString())
    }

    // Rules: Back while a photo is processed drops only that photo, the next one goes on; a picked file that can't
    // be read ends the processing dialog.
    @Test
    fun backAndBadFilesEndProcessing() {
        val camera = pick(photo(600, 800, 120, 300 to 400))
        // Back is sent to the processing dialog as a key-down event while the first photo is still
        // being handled.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // The wait has no condition and simply idles for 1 s; nothing may be started from the
        // dropped photo.
        Env.idleUntil(1000)
        assertEquals(null, shadowOf(camera).peekNextStartedActivity())
        camera.findViewById<View>(R.id.tv_camera_gallery).performClick()
        shadowOf(camera).receiveResult(shadowOf(camera).nextStartedActivity, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(photo(600, 800, 120, 300 to 400))))
        assertTrue(Env.idleUntil(10000) { shadowOf(camera).peekNextStartedActivity() != null })
        // A file that can't be read must still close the processing dialog, within 5 s.
        pick(File(app.cacheDir, "missing.jpg"))
        assertTrue(Env.idleUntil(5000) { !ShadowDialog.getLatestDialog().isShowing })
    }

    // Rule: face detection gets the photo with its ratio kept, long side cut to 2000 px and the short side truncated.
    @Test
    fun downsizesToTwoThousandPixels() {
        val sizes = java.util.concurrent.CopyOnWriteArrayList<Pair<Int, Int>>()
        // Every Observable.just-style scalar holding a Bitmap records its size, which captures the
        // bitmaps on the processing chain.
        RxJavaPlugins.setOnObservableAssembly { o -> o.also { ((it as? ScalarCallable<*>)?.call() as? Bitmap)?.let { b -> sizes += b.width to b.height } } }
        try {
            val camera = pick(photo(1501, 2100, 400, 750 to 1000))
            // Two sizes are expected: the decoded original and the downsized copy. For example,
            // 2100 → 2000 gives a factor of 0.952, and 1501 × 0.952 ≈ 1429.5, truncated to 1429.
            assertTrue(Env.idleUntil(10000) { sizes.size == 2 })
            // The run is allowed to finish, with a toast or a next screen, before the hook is
            // removed; this wait's result is not checked.
            Env.idleUntil(10000) { ShadowToast.shownToastCount() > 0 || shadowOf(camera).peekNextStartedActivity() != null }
        } finally {
            // The reset sits in finally so the assembly hook can't leak into other tests.
            RxJavaPlugins.reset()
        }
        assertEquals(listOf(1501 to 2100, 1429 to 2000), sizes)
    }

    // Rules: no face or two faces are refused with the custom toast and the saved photo is deleted; over 10 MB is refused.
    @Test
    fun refusesFacesCountAndOversizedFile() {
        // One photo has no discs; the other has two discs of radius 90 at (150, 300) and (450,
        // 300).
        for (file in listOf(photo(600, 800, 0), photo(600, 800, 90, 150 to 300, 450 to 300))) {
            // The toast count is cleared on each pass so the wait sees this pick's toast, not the
            // previous one.
            ShadowToast.reset()
            val camera = pick(file)
            assertTrue(Env.idleUntil(10000) { ShadowToast.shownToastCount() > 0 })
            val title = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.custom_toast_title).text.toString()
            assertEquals("没有检测到人脸或检测到多张人脸", title)
            assertEquals(null, shadowOf(camera).nextStartedActivity)
            assertEquals(emptyList<File>(), saved())
        }
        // 10 × 1024 × 1024 + 1 = 10,485,761 bytes, one byte over the limit. The toast is checked
        // straight after pick, with no idling.
        val big = File.createTempFile("big", ".jpg").apply { writeBytes(ByteArray(10 * 1024 * 1024 + 1)) }
        pick(big)
        assertEquals("图片太大，请选择10M以内的照片", ShadowToast.getTextOfLatestToast())
        Env.idleUntil(500)
        assertEquals(emptyList<File>(), saved())
    }

    // Rule: a failing environment value (face off centre) opens EnvironmentVerifyActivity, whose retake deletes the photo.
    @Test
    fun offCentreFaceGoesToEnvironmentVerify() {
        // The disc is centred at x = 480 in a 600 px wide photo, 180 px right of the middle.
        val camera = pick(photo(600, 800, 110, 480 to 400))
        assertTrue(Env.idleUntil(10000) { shadowOf(camera).peekNextStartedActivity() != null })
        val intent = shadowOf(camera).nextStartedActivity
        assertEquals(EnvironmentVerifyActivity::class.java.name, intent.component!!.className)
        // Index 1 of the results lines up with verify item 1 below, which must read as failed
        // while item 0 passes.
        assertTrue(intent.getIntArrayExtra("results")!![1] >= 40)
        // Exactly one photo is saved, the one named by the fileName extra, until the retake
        // deletes it.
        assertEquals(listOf(intent.getStringExtra("fileName")), saved().map { it.name })
        val verify = Robolectric.buildActivity(EnvironmentVerifyActivity::class.java, intent).setup().get()
        val items = verify.findViewById<LinearLayout>(R.id.layout_verify_items)
        assertEquals(7, items.childCount)
        assertTrue((items.getChildAt(1) as TextView).text.endsWith("未通过"))
        assertTrue((items.getChildAt(0) as TextView).text.endsWith("通过"))
        verify.findViewById<View>(R.id.bt_verify_retake).performClick()
        assertEquals(emptyList<File>(), saved())
        assertTrue(verify.isFinishing)
    }
}
