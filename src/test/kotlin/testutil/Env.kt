package testutil

import android.os.Looper
import apistub.ApiStub
import org.robolectric.Shadows.shadowOf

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
}
