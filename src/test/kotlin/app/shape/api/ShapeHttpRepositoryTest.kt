/*
 * Calls ShapeHttpRepository against the API stub in one blocking test. It checks the catalogue
 * values, the upload of a JPEG through the address it is given, and a portrait made from that
 * upload. Uploaded and made files are read back from the stub's FileStore by key.
 */
package app.shape.api

import apistub.FileStore
import app.shape.util.pairsToRequestBody
import kotlinx.coroutines.runBlocking
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.Env
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ShapeHttpRepositoryTest {

    @Before
    fun setUp() = Env.fresh()

    // Public calls: catalogue reads, link, upload address + OSS upload, and a portrait made from the upload.
    @Test
    fun readsCatalogueUploadsAndMakesPortrait() = runBlocking {
        val repo = ShapeHttpRepository.getInstance()
        assertEquals(listOf(101, 102, 103, 104), repo.getShapeSpec().result!!.map { it.spec_id })
        assertEquals(listOf(1, 2, 3, 4, 5), repo.getShapeBackground().result!!.map { it.id })
        val models = repo.getShapeModels().result!!
        assertEquals(listOf("男士", "女士", "儿童"), models.map { it.groupName })
        assertTrue(models[0].value[0].modelUrl.endsWith("/body/models/0/0/model"))
        assertTrue(repo.getLink("photography_course").url.endsWith("/photography-course"))

        val up = repo.requestUploadAddress()
        // The source is a 100×200 JPEG, so the square result below comes from the spec, not from
        // the upload's shape.
        val jpeg = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(100, 200, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()
        assertTrue(repo.upImageOSS(up.url, jpeg.toRequestBody()).blockingFirst().isSuccessful)
        // The stub's FileStore keeps the uploaded bytes under the upload key, so they must match
        // exactly.
        assertArrayEquals(jpeg, FileStore.get(up.key))
        val made = repo.getShapeImage(pairsToRequestBody("key" to up.key, "spec_id" to 103, "background_id" to 3))
        assertEquals(200, made.code)
        assertEquals(up.key, made.result!!.key)
        // The made image's url ends in "/files/" followed by its FileStore key, which is used here
        // to read the image back.
        val image = ImageIO.read(ByteArrayInputStream(FileStore.get(made.result!!.url.substringAfter("/files/"))))
        // With spec 103 the test expects a 640×640 image, whatever the 100×200 source was.
        assertEquals(640 to 640, image.width to image.height)
    }
}
