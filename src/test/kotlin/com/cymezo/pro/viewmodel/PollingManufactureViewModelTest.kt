/*
 * Tests PollingManufactureViewModel: uploading a photo, creating a manufacture task, and polling
 * it until a result or an error is posted. pump advances the main looper by 500 ms per check, so
 * delayed polling steps run. ApiStub.reset() is used to empty the server mid-test, which shows
 * what comes from the view model's cache and how polling behaves once its task has vanished.
 */
package com.cymezo.pro.viewmodel

import android.os.Looper.getMainLooper
import android.os.SystemClock
import apistub.ApiStub
import apistub.FileStore
import com.cymezo.pro.network.model.bean.apiV2.getEmptyFairLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.Env
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class PollingManufactureViewModelTest {

    @Before
    fun setUp() = Env.fresh()

    /**
     * A plain 100 by 140 JPEG is used as upload data.
     */
    private val jpeg = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(100, 140, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()

    /**
     * Each check first runs 500 ms of main-looper time, so the wait advances the clock that
     * delayed polling follows.
     */
    private fun pump(ms: Long = 10000, done: () -> Boolean) = Env.idleUntil(ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500)); done() }

    /**
     * Uploads the JPEG and returns the key posted on upKey.
     */
    private fun upload(vm: PollingManufactureViewModel): String {
        vm.upImage(jpeg)
        pump { vm.upKey.value != null }
        return vm.upKey.value!!
    }

    // createManufactureTask posts the polled result, one photo per background colour of the spec at its pixel size;
    // the same request is then answered from the cache.
    @Test
    fun resultIsPostedAndCached() {
        val vm = PollingManufactureViewModel()
        vm.upImage(Env.photo(600, 800))
        pump { vm.upKey.value != null }
        val key = vm.upKey.value!!
        vm.createManufactureTask(2, key, fair_level = getEmptyFairLevel())
        pump { vm.result.value != null }
        val made = vm.result.value!!
        assertTrue(made.success)
        val photos = made.result.map { ImageIO.read(FileStore.get(it.image_url.substringAfter("/files/"))!!.inputStream()) }
        // Spec 2 yields three photos, each resized to 413 by 579.
        assertEquals(List(3) { 413 to 579 }, photos.map { it.width to it.height })
        // 二寸's backgrounds: white, blue, red; the person in the middle stays dark
        listOf(0xFFFFFF, 0x438EDB, 0xD9001B).zip(photos).forEach { (color, photo) ->
            val corner = photo.getRGB(3, 3)
            // Each of the red, green and blue bytes of the corner pixel, taken by shifting 16, 8
            // and 0, must be within 24 of the expected background.
            assertTrue(listOf(16, 8, 0).all { abs((corner shr it and 255) - (color shr it and 255)) < 24 })
            // and 255 keeps the blue byte, which must stay below 100 at the centre column.
            assertTrue(photo.getRGB(206, 400) and 255 < 100)
        }
        assertNotNull(made.correctionKey)
        ApiStub.reset()
        val again = PollingManufactureViewModel()
        again.createManufactureTask(2, key, fair_level = getEmptyFairLevel())
        // With the server emptied, the same spec and key still return the identical result object
        // at once, so it came from the cache.
        assertSame(made, again.result.value)
        // A different spec is not cached, and the image is gone from the emptied server.
        again.createManufactureTask(1, key, fair_level = getEmptyFairLevel())
        pump { again.error.value != null }
        assertEquals("图片不存在，请重新上传", again.error.value)
    }

    // createManufactureTask: polling whose task is gone stops at the first failed query (not after its 30 rounds),
    // is not cached, and a retry succeeds.
    @Test
    fun pollingTimesOut() {
        val vm = PollingManufactureViewModel()
        val key = upload(vm)
        vm.createManufactureTask(3, key, fair_level = null)
        val until = System.currentTimeMillis() + 10000
        // Real time passes until the background call posts work to the main looper, which shows
        // that polling has begun before the server is emptied.
        while (shadowOf(getMainLooper()).isIdle && System.currentTimeMillis() < until) Thread.sleep(20)
        ApiStub.reset()
        val start = SystemClock.uptimeMillis()
        pump(20000) { vm.error.value == "制作超时，请重试" && shadowOf(getMainLooper()).isIdle }
        // SystemClock follows the looper time pump advances, so under 10000 ms means fewer than
        // twenty 500 ms steps: polling stopped early.
        assertTrue(SystemClock.uptimeMillis() - start < 10000)
        // Three more seconds pass to show that no later post replaces the error or adds a result.
        pump(3000) { false }
        assertEquals("制作超时，请重试", vm.error.value)
        assertNull(vm.result.value)
        // The upload is restored under the same key; the retry then succeeds, so the failure was
        // not cached.
        FileStore.put(key, jpeg)
        vm.createManufactureTask(3, key, fair_level = null)
        pump { vm.result.value != null }
        assertTrue(vm.result.value!!.success)
    }
}
