/*
 * Checks that FeedBackViewModel uploads the feedback photos to the stub file store and posts the
 * feedback to the stub server. The test reads back what the server received and the files stored
 * under the returned image key.
 */
package com.cymezo.pro.viewmodel

import android.graphics.Bitmap
import apistub.FileStore
import apistub.ProApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.Env

@RunWith(RobolectricTestRunner::class)
class FeedBackViewModelTest {
    @Before
    fun setUp() = Env.fresh()

    // Job: feedBack uploads the photos and sends content, contact and their key to the feedback endpoint.
    @Test
    fun feedBackReachesServer() {
        val vm = FeedBackViewModel()
        // Two bitmaps, 8 by 8 and 4 by 4, become two uploads.
        vm.feedBack("打不开相册", "qq:123", listOf(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
        assertTrue(Env.idleUntil { vm.baseCode.value != null })
        assertEquals(200, vm.baseCode.value!!.code)
        // Exactly one feedback reached the server; its fields are read as JSON.
        val sent = ProApi.feedbacks.single()
        assertEquals("打不开相册", sent["content"].asString)
        assertEquals("qq:123", sent["user_contact"].asString)
        assertEquals(1, sent["feed_type"].asInt)
        val key = sent["image_key"].asString
        // Each bitmap is stored under the image key plus an underscore and its index, here _0 and
        // _1.
        assertNotNull(FileStore.get(key + "_0"))
        assertNotNull(FileStore.get(key + "_1"))
    }
}
