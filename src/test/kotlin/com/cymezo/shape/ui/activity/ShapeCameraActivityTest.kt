package com.cymezo.shape.ui.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import apistub.FileStore
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.gallery.Gallery
import com.cymezo.gallery.activity.GalleryActivity
import com.cymezo.gallery.model.Photo
import com.cymezo.shape.net.bean.RpShapeImage
import com.cymezo.shape.net.bean.ShapeSpecBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ShapeCameraActivityTest {
    /**
     * The Robolectric application, used both to grant permissions and as the context for the
     * intents.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Env.fresh()
        // Every test starts with the camera permission already granted to the application.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    /**
     * setup takes the activity through create, start and resume before it is returned.
     */
    private fun open(spec: ShapeSpecBean) = controller(spec).setup().get()

    /**
     * Kept apart from open so a test can hold the controller and destroy the activity later.
     */
    private fun controller(spec: ShapeSpecBean) =
        Robolectric.buildActivity(ShapeCameraActivity::class.java, Intent(app, ShapeCameraActivity::class.java).putExtra("spec", spec))

    private fun usePicture() {
        // The dialog appears only after the capture ends in the background, so the wait polls
        // until its use button is shown; the assert fails the test after the default five seconds.
        assertTrue(Env.idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvCameraUse)?.isShown == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvCameraUse).performClick()
    }

    /**
     * Null when no toast was shown or the toast has no tv_content view.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_content)?.text?.toString()

    /**
     * The mask drops the alpha byte, so colours compare as plain 0xRRGGBB values.
     */
    private fun pixel(key: String, x: Int, y: Int) = ImageIO.read(ByteArrayInputStream(FileStore.get(key))).getRGB(x, y) and 0xFFFFFF

    /**
     * Compares two colours channel by channel (shifts 0, 8 and 16 give blue, green and red) and
     * allows a difference below 8 in each, which absorbs JPEG loss; for example, 0xFFFFFF against
     * 0xF9FBFE passes, with differences of 6, 4 and 1.
     */
    private fun near(a: Int, b: Int) = (0..16 step 8).all { Math.abs((a shr it and 255) - (b shr it and 255)) < 8 }

    // Job: spec -> models shown, photo taken and made -> ShapeEditActivity remakes on spec and background changes.
    @Test
    fun takesPhotoThenEditRemakesImage() {
        val camera = open(ShapeSpecBean(101, "职业", listOf(600, 800)))
        assertEquals("已选规格 : 职业形象照", camera.findViewById<TextView>(R.id.tv_spec_name).text.toString())
        // The pager's adapter is filled only after a network answer, so its count is awaited
        // rather than read at once.
        assertTrue(Env.idleUntil { camera.findViewById<ViewPager>(R.id.vp_shape_contour).adapter?.count == 3 })
        assertEquals(3, camera.findViewById<RecyclerView>(R.id.rv_shape_group).adapter!!.itemCount)
        assertTrue(Env.idleUntil { camera.findViewById<ImageView>(R.id.iv_shape_model).drawable != null })
        camera.findViewById<View>(R.id.shape_take_photo).performClick()
        usePicture()
        // peekNextStartedActivity leaves the intent in place while polling; nextStartedActivity
        // then takes it.
        assertTrue(Env.idleUntil { shadowOf(camera).peekNextStartedActivity() != null })
        val intent = shadowOf(camera).nextStartedActivity
        assertEquals(ShapeEditActivity::class.java.name, intent.component!!.className)
        val pic = intent.getSerializableExtra("pic") as RpShapeImage.ShapeImage
        // The made photo must be both reachable by URL and kept as bytes in FileStore under its
        // key.
        assertTrue(pic.url.endsWith("/files/shape/1.jpg") && FileStore.get(pic.key) != null)

        // The edit screen is built from the very intent the camera screen started, so it receives
        // the same extras.
        val edit = Robolectric.buildActivity(ShapeEditActivity::class.java, intent).setup().get()
        val backgrounds = edit.findViewById<RecyclerView>(R.id.rv_shape_background)
        val specs = edit.findViewById<RecyclerView>(R.id.rv_shape_spec)
        assertTrue(Env.idleUntil { backgrounds.adapter?.itemCount == 5 && specs.adapter?.itemCount == 4 })
        // A RecyclerView binds only the rows it lays out, so both lists are scrolled and then
        // polled until position 3 has a view holder to click.
        specs.scrollToPosition(3)
        backgrounds.scrollToPosition(3)
        assertTrue(Env.idleUntil { backgrounds.findViewHolderForAdapterPosition(3) != null && specs.findViewHolderForAdapterPosition(3) != null })
        specs.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.clSpec).performClick()
        // Choosing another spec remakes the photo; the new image is expected as the second one
        // stored under shape/.
        assertTrue(Env.idleUntil { FileStore.get("shape/2.jpg") != null })
        val made = ImageIO.read(ByteArrayInputStream(FileStore.get("shape/2.jpg")))
        // The remade image takes the size of the spec at position 3 (800×600), not the 600×800 of
        // the opening spec.
        assertEquals(800 to 600, made.width to made.height)
        // Pixel (2, 2) lies in the corner, which is background, so it shows the fill colour.
        assertTrue(near(pixel("shape/2.jpg", 2, 2), 0xFFFFFF))
        backgrounds.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.cl_shape_background).performClick()
        assertTrue(Env.idleUntil { FileStore.get("shape/3.jpg") != null })
        // A background change makes a third image, whose corner must match the chosen colour
        // within near's tolerance.
        assertTrue(near(pixel("shape/3.jpg", 2, 2), 0x1F3A68))
    }

    // Job: a photo picked through the gallery is loaded, uploaded and made -> ShapeEditActivity.
    @Test
    fun picksPhotoFromGallery() {
        // The album path needs storage access as well as the camera permission granted in setUp.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val controller = controller(ShapeSpecBean(102, "简历", listOf(413, 579))).setup()
        val camera = controller.get()
        camera.findViewById<View>(R.id.shape_album).performClick()
        // Only the start of GalleryActivity is checked; the gallery itself is never run.
        assertEquals(GalleryActivity::class.java.name, shadowOf(camera).nextStartedActivity.component!!.className)
        // A blank 300×400 JPEG written to a temporary file serves as the picked photo.
        val file = File.createTempFile("pick", ".jpg").also { ImageIO.write(BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        // Setting Gallery.photo stands in for a choice made in the gallery; the camera screen has
        // to act on this value.
        Gallery.photo.value = Photo(Uri.fromFile(file), file.path)
        // Loading, uploading and making together take longer, so the wait is raised to 20 seconds.
        assertTrue(Env.idleUntil(20000) { shadowOf(camera).peekNextStartedActivity() != null })
        assertEquals(ShapeEditActivity::class.java.name, shadowOf(camera).nextStartedActivity.component!!.className)
        val made = ImageIO.read(ByteArrayInputStream(FileStore.get("shape/1.jpg")))
        // The made image has the spec's 413×579 size, whatever the 300×400 size of the source.
        assertEquals(413 to 579, made.width to made.height)
        controller.destroy()
    }

    // Rules: no spec closes with a toast; the delay cycles 0/3/7/0 and counts down before shooting; a refused make toasts.
    @Test
    fun specCheckTimerCycleAndRefusal() {
        // The activity is built without a spec extra.
        val none = Robolectric.buildActivity(ShapeCameraActivity::class.java).setup().get()
        assertEquals("规格数据异常！", toast())
        assertTrue(none.isFinishing)

        val camera = open(ShapeSpecBean(999, "无", listOf(600, 800)))
        val label = camera.findViewById<TextView>(R.id.tv_time_lapse)
        val timer = camera.findViewById<View>(R.id.count_timer)
        // Tap 1 selects the 3 s delay and tap 2 the 7 s delay, and both show the label in the same
        // highlight colour; tap 3 goes back to no delay and the colour changes.
        val colors = (0 until 3).map {
            if (it > 0) Thread.sleep(850)
            camera.findViewById<View>(R.id.iv_time_lapse).performClick()
            label.currentTextColor
        }
        assertEquals(listOf(0xFF2F7BFF.toInt(), 0xFF2F7BFF.toInt()), colors.take(2))
        assertFalse(colors[2] == colors[0])
        Thread.sleep(850)
        // A fourth tap, made after the third turned the delay off, selects 3 s again, so the shot
        // opens a countdown.
        camera.findViewById<View>(R.id.iv_time_lapse).performClick()
        camera.findViewById<View>(R.id.shape_take_photo).performClick()
        assertEquals(View.VISIBLE, timer.visibility)
        // The countdown view is still shown after 3.5 s of main-looper time and is gone by 4.1 s,
        // so the capture dialog follows the countdown.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3500))
        assertEquals(View.VISIBLE, timer.visibility)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
        assertEquals(View.GONE, timer.visibility)
        usePicture()
        // The refusal shows up only as a toast; no edit screen is started.
        assertTrue(Env.idleUntil { toast() == "制作失败！规格不存在" })
        assertNull(shadowOf(camera).nextStartedActivity)
    }

    // Rule: back first hides the guide mask, then leaves.
    @Test
    fun backHidesMaskFirst() {
        val camera = open(ShapeSpecBean(101, "职业", listOf(600, 800)))
        val mask = camera.findViewById<View>(R.id.mask)
        assertEquals(View.VISIBLE, mask.visibility)
        // The first back press only hides the visible guide mask; the second one finishes the
        // activity.
        camera.onBackPressed()
        assertEquals(View.GONE, mask.visibility)
        assertFalse(camera.isFinishing)
        camera.onBackPressed()
        assertTrue(camera.isFinishing)
    }
}
