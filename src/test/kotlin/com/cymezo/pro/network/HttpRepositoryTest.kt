/*
 * Calls HttpRepository directly against the stub server after Env.fresh resets it. repo is a
 * getter, so each use asks getInstance with a new HttpFactory. One test uploads bytes to the
 * address the server hands out, requests a manufacture for that key, downloads the result and asks
 * for a serial number. Another looks up specs by word and by id, and the last checks that an HTTP
 * refusal fails the call.
 */
package com.cymezo.pro.network

import app.shape.util.pairsToRequestBody
import apistub.FileStore
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import testutil.Env

@RunWith(RobolectricTestRunner::class)
class HttpRepositoryTest {

    @Before
    fun setUp() = Env.fresh()

    private val repo get() = HttpRepository.getInstance(HttpFactory())

    // HttpRepository: upload, manufacture, download and serial number against the server.
    @Test
    fun uploadManufactureDownloadSerial() = runBlocking {
        val bytes = byteArrayOf(1, 2, 3, 4)
        val up = repo.requestUploadAddress()
        // The upload returns a stream; blockingFirst waits for its first response, which must
        // carry code 200.
        assertEquals(200, repo.upImageOSS(up.url, bytes.toRequestBody()).blockingFirst().code())
        assertArrayEquals(bytes, FileStore.get(up.key))
        val made = repo.requestManufacture(pairsToRequestBody("spec_id" to 6, "key" to up.key, "clothes_id" to listOf("-1")))
        assertTrue(made.success)
        // The result image downloads as exactly the uploaded bytes.
        assertArrayEquals(bytes, repo.downloadPhoto(made.result[0].image_url).execute().body()!!.bytes())
        val done = repo.requestManufactureDone(pairsToRequestBody("key" to made.correctionKey, "spec_id" to 6, "back_number" to 0))
        assertTrue(done.serial_number.startsWith("SN"))
        // An unknown key comes back as a response with code 400 and an error text, not as an
        // exception.
        val missing = repo.requestManufacture(pairsToRequestBody("spec_id" to 6, "key" to "nope"))
        assertEquals(400 to "图片不存在，请重新上传", missing.code to missing.error)
    }

    // HttpRepository: spec search by word and id, with the server's refusal for an unknown id.
    @Test
    fun specLookups() = runBlocking {
        assertTrue(repo.hotSpecsName().result!!.contains("身份证"))
        // A word search returns three specs, in this order.
        assertEquals(listOf("一寸", "小一寸", "大一寸"), repo.searchSpecByWord("一寸").result!!.map { it.photo_params.spec_name })
        assertEquals("护照", repo.searchSpecById(7).result!!.photo_params.spec_name)
        val unknown = repo.searchSpecById(999)
        // An unknown id is likewise answered in the body, with code 404 and an error text.
        assertEquals(404 to "规格不存在", unknown.code to unknown.error)
    }

    // Rule: a request the server refuses with an HTTP error fails the call instead of leaving it suspended.
    @Test
    fun refusedRequestFails() {
        // An empty argument makes the server answer 404.
        val call = GlobalScope.async { HttpFactory().problems("") }
        // The 5 s timeout turns a call left suspended into a timeout exception, so the cast below
        // fails instead of the test hanging.
        val failure = runCatching { runBlocking { withTimeout(5000) { call.await() } } }.exceptionOrNull()
        assertEquals(404, (failure as HttpException).code())
    }
}
