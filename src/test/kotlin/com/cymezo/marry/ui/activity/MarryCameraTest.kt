/*
 * Covers MarryCamera and MarryPreviewActivity under Robolectric, with state reset by Env.fresh and
 * the camera permission granted. A shot confirmed in the use dialog, or a photo set on
 * Gallery.photo, is uploaded to FileStore and turned into a task. The camera then starts
 * MarryPreviewActivity with key and taskId extras, and the preview loads the result image. Other
 * checks cycle the delay button and its countdown, push an unknown key into
 * MarryCameraViewModel.upKey to get the error toast, and open the preview without a taskId or with
 * an unknown one.
 */
package com.cymezo.marry.ui.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import apistub.FileStore
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.gallery.Gallery
import com.cymezo.gallery.activity.GalleryActivity
import com.cymezo.gallery.model.Photo
import com.cymezo.marry.ui.model.MarryCameraViewModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MarryCameraTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Env.fresh()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    /**
     * The toast has a custom view, so its text is read from tv_content. The result is null when
     * there is no toast or no such view.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_content)?.text?.toString()

    /**
     * Waits until the latest dialog shows tvCameraUse, then clicks it to accept the picture.
     */
    private fun usePicture() {
        assertTrue(Env.idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvCameraUse)?.isShown == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvCameraUse).performClick()
    }

    // Job: photo taken -> upload, task made and polled -> MarryPreviewActivity with key and taskId shows the result.
    @Test
    fun takesPhotoAndPreviewsTaskResult() {
        val camera = Robolectric.buildActivity(MarryCamera::class.java).setup().get()
        camera.findViewById<View>(R.id.camera_take).performClick()
        usePicture()
        // peek waits without consuming the intent; the next line then pops it.
        assertTrue(Env.idleUntil { shadowOf(camera).peekNextStartedActivity() != null })
        val intent = shadowOf(camera).nextStartedActivity
        assertEquals(MarryPreviewActivity::class.java.name, intent.component!!.className)
        // The key extra names the uploaded bytes in FileStore.
        assertNotNull(FileStore.get(intent.getStringExtra("key")!!))
        assertNotNull(intent.getStringExtra("taskId"))
        val preview = Robolectric.buildActivity(MarryPreviewActivity::class.java, intent).setup().get()
        // The result image arrives asynchronously, so the test waits until the ImageView has a
        // drawable.
        assertTrue(Env.idleUntil { preview.findViewById<ImageView>(R.id.iv_marry_preview).drawable != null })
    }

    // Job: a photo picked through the gallery is uploaded by its uri and made -> MarryPreviewActivity.
    @Test
    fun picksPhotoFromGallery() {
        // Reading from the gallery needs storage permission on top of the camera permission from
        // setUp.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val controller = Robolectric.buildActivity(MarryCamera::class.java).setup()
        val camera = controller.get()
        camera.findViewById<View>(R.id.tv_album).performClick()
        assertEquals(GalleryActivity::class.java.name, shadowOf(camera).nextStartedActivity.component!!.className)
        // Six fixed bytes, compared byte for byte with what is uploaded.
        val file = File.createTempFile("pick", ".jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, 1, 2, 3)) }
        // The camera reacts to a value set on Gallery.photo, so GalleryActivity itself is never
        // built here.
        Gallery.photo.value = Photo(Uri.fromFile(file), file.path)
        assertTrue(Env.idleUntil { shadowOf(camera).peekNextStartedActivity() != null })
        val intent = shadowOf(camera).nextStartedActivity
        assertEquals(MarryPreviewActivity::class.java.name, intent.component!!.className)
        assertArrayEquals(file.readBytes(), FileStore.get(intent.getStringExtra("key")!!))
        controller.destroy()
    }

    // Rules: the delay cycles 0/3/7/0 and counts down (n+1 s) before shooting; a refused task shows the server's error.
    @Test
    fun timerCyclesAndRefusedTask() {
        val camera = Robolectric.buildActivity(MarryCamera::class.java).setup().get()
        val label = camera.findViewById<TextView>(R.id.m_tvTimeShooting)
        val accent = 0xFF2F7BFF.toInt()
        // The delay cycles 0, 3, 7, 0. Clicks give 3 and 7, both shown in the accent colour, then
        // 0, which is not, then 3 again, which is accent.
        val colors = (0 until 4).map {
            // Clicks are spaced by 350 ms of real time.
            Thread.sleep(350)
            camera.findViewById<View>(R.id.time_shooting).performClick()
            label.currentTextColor
        }
        assertEquals(listOf(accent, accent), colors.take(2))
        assertTrue(colors[2] != accent && colors[3] == accent)
        val timer = camera.findViewById<View>(R.id.count_timer)
        // After four clicks the delay is 3, and the countdown runs n+1 = 4 s. At 3.5 s no use
        // dialog exists yet; after 4.1 s the timer is GONE and the dialog appears.
        camera.findViewById<View>(R.id.camera_take).performClick()
        assertEquals(View.VISIBLE, timer.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500))
        assertNull(ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvCameraUse))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(View.GONE, timer.visibility)
        assertTrue(Env.idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvCameraUse)?.isShown == true })

        // Setting upKey directly to a key FileStore does not hold makes the task request fail with
        // the server's error.
        ViewModelProvider(camera)[MarryCameraViewModel::class.java].upKey.value = "missing"
        assertTrue(Env.idleUntil { toast() == "图片不存在，请重新上传" })
    }

    // Rules: the preview closes without a taskId and shows the server's error for an unknown task.
    @Test
    fun previewNeedsKnownTask() {
        // Without a taskId, the preview shows an error toast and finishes.
        val none = Robolectric.buildActivity(MarryPreviewActivity::class.java).setup().get()
        assertEquals("制作结果异常！", toast())
        assertTrue(none.isFinishing)
        // t999 is an id the server does not know, so its refusal text is expected as the toast.
        val intent = Intent(app, MarryPreviewActivity::class.java).putExtra("taskId", "t999")
        Robolectric.buildActivity(MarryPreviewActivity::class.java, intent).setup()
        assertTrue(Env.idleUntil { toast() == "任务不存在" })
    }
}
