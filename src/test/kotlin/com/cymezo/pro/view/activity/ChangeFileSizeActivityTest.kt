/*
 * Drives ChangeFileSizeActivity end to end: a photo is picked through the Gallery handoff, a KB
 * range is typed in and save is pressed, then either the toast text or the order made by the
 * apistub server is checked. setUp resets the environment, sets a user key and grants storage read
 * permission before each test, and every activity opened through open is kept so tearDown can
 * destroy it. The order test waits for a PayActivity intent, then reads the order and its stored
 * photo back through the same HttpProvider service the app uses.
 */
package com.cymezo.pro.view.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import apistub.FileStore
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.gallery.Gallery
import com.cymezo.gallery.activity.GalleryActivity
import com.cymezo.gallery.model.Photo
import com.cymezo.pro.network.HttpProvider
import com.cymezo.pro.util.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testutil.Env
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class ChangeFileSizeActivityTest {
    @Before
    fun setUp() {
        Env.fresh()
        AppSettings.userKey = "k-size"
        // Granted up front so reading the picked file needs no permission request mid-test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * Controllers of every activity opened here, so tearDown can take each through pause, stop and
     * destroy.
     */
    private val opened = mutableListOf<ActivityController<ChangeFileSizeActivity>>()

    @After
    fun tearDown() = opened.forEach { it.pause().stop().destroy() }

    private fun open() = Robolectric.buildActivity(ChangeFileSizeActivity::class.java).setup().also { opened += it }.get()

    /**
     * Null when no toast has been shown or the latest one lacks the tv_content view.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_content)?.text?.toString()

    /**
     * Fills both bounds, taps save and returns the latest toast text, so each rule's message can
     * be compared.
     */
    private fun Activity.save(min: String, max: String): String? {
        findViewById<EditText>(R.id.etMin).setText(min)
        findViewById<EditText>(R.id.etMax).setText(max)
        findViewById<TextView>(R.id.btnSave).performClick()
        return toast()
    }

    private fun Activity.pick() {
        val file = File(cacheDir, "pick.jpg")
        // Noise keeps the JPEG from compressing to a tiny file, and the fixed seed 1 makes the
        // image the same on every run.
        val noise = Random(1)
        ImageIO.write(BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB).apply {
            for (x in 0 until width) for (y in 0 until height) setRGB(x, y, noise.nextInt())
        }, "jpg", file)
        // Tapping the add area must start GalleryActivity; the picked photo then comes back
        // through Gallery.photo, not as an activity result.
        findViewById<android.view.View>(R.id.layoutAdd).performClick()
        assertEquals(GalleryActivity::class.java.name, shadowOf(this).nextStartedActivity.component!!.className)
        Gallery.photo.value = Photo(Uri.fromFile(file), file.path)
    }

    // Job: pick a photo, give a KB range, an order for that size is created and paid for at the price the
    // stand-in charges; the order's photo lies in the range.
    @Test
    fun createsFileSizeOrder() {
        // Loads the client settings before the screen opens, as HomeActivity does at start.
        Fixtures.settings()
        val a = open()
        a.pick()
        a.save("20", "40")
        var pay: Intent? = null
        // Creating the order goes over the network, so the looper is pumped for up to 8 s until
        // some activity start appears.
        assertTrue(Env.idleUntil(8000) { pay = shadowOf(a).nextStartedActivity; pay != null })
        assertEquals(PayActivity::class.java.name, pay!!.component!!.className)
        // The orderId extra handed to PayActivity is used to read the order back as the server
        // stored it.
        val order = HttpProvider.httpService.orderInfoEle(pay!!.getStringExtra("orderId")!!).execute().body()!!.result!!
        assertEquals("20~40KB", order.spec_add_params!!.exp)
        assertEquals(order.fee, pay!!.getIntExtra("fee", 0))
        // The url part after /files/ is the key under which FileStore keeps the uploaded bytes.
        val photo = FileStore.get(order.url[0].substringAfter("/files/"))!!
        // 20 KB = 20480 bytes up to 40 KB = 40960 bytes, both ends included.
        assertTrue(photo.size in 20 * 1024..40 * 1024)
        // The stored JPEG's real pixel size must equal the px_size the order reports.
        assertEquals(listOf(order.px_size[0].toInt(), order.px_size[1].toInt()), ImageIO.read(photo.inputStream()).let { listOf(it.width, it.height) })
    }

    // Rule: a photo and one bound in 5..5120 KB are needed, max not under min; the tips dialog shows once.
    @Test
    fun sizeChecks() {
        // Forces the first-time tips dialog so the test can see it once and then see it stay away
        // on the second open.
        AppSettings.isFirstShowChangeFileSizeDialog = true
        val a = open()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        // Saving before any photo is picked fails first, whatever the range.
        assertEquals("请上传照片", a.save("10", "20"))
        a.pick()
        // A lone space counts as not filled in.
        assertEquals("请填写文件大小", a.save(" ", ""))
        // Each following case breaks one bound: min under 5, min over 5120, max over 5120, max
        // under min, and max under 5 with no min.
        assertEquals("文件大小最小值不可小于5KB", a.save("4", ""))
        assertEquals("文件大小最小值不可大于5120KB", a.save("5121", ""))
        assertEquals("文件大小最大值不可大于5120KB", a.save("", "5121"))
        assertEquals("文件大小最大值不可小于最小值", a.save("30", "20"))
        assertEquals("文件大小最大值不可小于5KB", a.save("", "4"))
        // A short wait so any request a rejected range had started would have had time to start an
        // activity.
        Env.idleUntil(500)
        assertNull(shadowOf(a).nextStartedActivity)
        open()
        // Had the second screen shown the tips again, the latest dialog would be a new one that is
        // showing.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
    }
}
