/*
 * Tests the spec details screen. One test feeds it a full spec and a picked album photo; the other
 * gives it only a spec id to look up. Every screen opened is kept in a list so that tearDown can
 * destroy it. For the album case, the photo is published through Gallery.photo as if the gallery
 * had returned it, and the screen uploads and manufactures it, then starts ProductionActivity.
 */
package com.cymezo.pro.view.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import apistub.FileStore
import com.cymezo.ProfessionalIDPhoto.R
import com.cymezo.gallery.Gallery
import com.cymezo.gallery.activity.GalleryActivity
import com.cymezo.gallery.model.Photo
import com.cymezo.pro.network.model.bean.apiV2.ManufactureBean
import com.cymezo.pro.network.model.bean.apiV2.SpecInfoBean
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import testutil.Env
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class SpecDetailsActivityTest {

    @Before
    fun setUp() = Env.fresh()

    /**
     * Controllers of screens opened by this test, in opening order.
     */
    private val opened = mutableListOf<ActivityController<SpecDetailsActivity>>()

    private fun open(intent: Intent) =
        Robolectric.buildActivity(SpecDetailsActivity::class.java, intent).setup().also { opened += it }.get()

    // Gallery.photo is shared: a screen left open would take the next test's photo.
    @After
    fun tearDown() = opened.forEach { it.pause().stop().destroy() }

    private fun text(a: SpecDetailsActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    // SpecDetailsActivity: an album photo is uploaded and manufactured, then ProductionActivity opens with it.
    @Test
    fun albumPhotoIsManufacturedAndOpensProduction() {
        val spec = SpecInfoBean(photo_params = com.cymezo.pro.network.model.bean.apiV2.PhotoParams(
            spec_id = 1, spec_name = "一寸", px_size = listOf("295", "413"), mm_size = listOf("25", "35")))
        val a = open(Intent().putExtra("specInfo", spec))
        assertEquals("295×413px", text(a, R.id.tvSpecPx))
        // With storage permission granted up front, the album button goes straight to
        // GalleryActivity and shows no explanation dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        a.findViewById<View>(R.id.btnAlbum).performClick()
        assertEquals(GalleryActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        val file = File.createTempFile("album", ".jpg")
        // A real JPEG at the spec's 295 by 413 size is written so the upload has readable bytes.
        ImageIO.write(BufferedImage(295, 413, BufferedImage.TYPE_INT_RGB), "jpg", file)
        Gallery.photo.value = Photo(Uri.fromFile(file), file.path)
        var next: Intent? = null
        // Each check advances the main looper by 500 ms so that delayed work can run, and keeps
        // the started intent once one appears.
        Env.idleUntil(10000) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500))
            next = shadowOf(a).nextStartedActivity; next != null }
        assertEquals(ProductionActivity::class.java.name, next!!.component!!.className)
        // The bytes stored under imageKey must equal the picked file byte for byte.
        assertArrayEquals(file.readBytes(), FileStore.get(next!!.getStringExtra("imageKey")!!))
        val made = next!!.getSerializableExtra("manufacture") as ManufactureBean
        assertTrue(made.success)
        // Three results are expected for this spec.
        assertEquals(3, made.result.size)
        assertEquals("一寸", (next!!.getSerializableExtra("specInfo") as SpecInfoBean).photo_params.spec_name)
    }

    // SpecDetailsActivity/SpecDetailsViewModel: a spec id alone is looked up on the server; an unknown id shows its error.
    @Test
    fun specIdIsLookedUp() {
        // Only an id is passed; the name and pixel size arrive once the server answers.
        val a = open(Intent().putExtra("specId", 11))
        Env.idleUntil(5000) { text(a, R.id.tvSpecName).isNotEmpty() }
        assertEquals("简历照", text(a, R.id.tvSpecName))
        assertEquals("295×413px", text(a, R.id.tvSpecPx))
        open(Intent().putExtra("specId", 999))
        // The lambda returns null until a custom toast view exists, so the wait can poll it
        // safely.
        val toast = { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_content)?.text?.toString() }
        Env.idleUntil(5000) { toast() != null }
        assertEquals("规格不存在", toast())
    }
}
