package testutil

import android.os.Looper
import apistub.ApiStub
import org.robolectric.Shadows.shadowOf
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** Test set-up shared by the tests: the API stand-in, and running the main looper while background work goes on. */
object Env {

    /** Starts the API stand-in (once per sandbox) and clears its state. */
    fun fresh() {
        ApiStub.start()
        ApiStub.reset()
    }

    /** Runs the main looper, letting real time pass for network and worker threads, until [done] or [ms] run out. */
    fun idleUntil(ms: Long = 5000, done: () -> Boolean = { false }): Boolean {
        val until = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** A JPEG photo of [width]×[height]: a person-like dark block on a light grey wall. */
    fun photo(width: Int = 300, height: Int = 400): ByteArray {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color(230, 230, 230); fillRect(0, 0, width, height)
            color = Color(60, 40, 30); fillRect(width / 4, height / 4, width / 2, height * 3 / 4)
            dispose()
        }
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }
}
