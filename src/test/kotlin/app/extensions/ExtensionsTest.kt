/*
 * Robolectric tests for the app.extensions helpers: how handleBaseCodeResult maps a BaseCode to
 * success or error text, how enqueueCallback routes an HTTP error status, and how
 * setThrottledClickListener drops fast repeat clicks.
 */
package app.extensions

import android.view.View
import com.cymezo.pro.network.model.bean.apiV2.BaseCode
import com.cymezo.pro.network.HttpProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import testutil.Env

@RunWith(RobolectricTestRunner::class)
class ExtensionsTest {
    /**
     * The result is "ok" when the success callback runs, since r stays unchanged; otherwise it is
     * the text handed to the error callback.
     */
    private fun BaseCode?.outcome(): String {
        var r = "ok"
        handleBaseCodeResult({}, { r = it })
        return r
    }

    // Rule: handleBaseCodeResult's code ranges, server error first, fallback texts otherwise.
    @Test
    fun handleBaseCodeResultRanges() {
        // The checks show the rule: a null response gets its own text, and 200 to 299 succeed. A
        // server's msg is shown when present, as in 503 and 403. Without one, 5xx falls back to
        // the busy text and other codes, such as 404 and 600, to the generic one.
        assertEquals("服务器无响应，请重试", null.outcome())
        assertEquals("ok", BaseCode(200).outcome())
        assertEquals("ok", BaseCode(299, "x").outcome())
        assertEquals("服务器开小差了，请稍后重试", BaseCode(500).outcome())
        assertEquals("忙", BaseCode(503, "忙").outcome())
        assertEquals("网络请求异常", BaseCode(404).outcome())
        assertEquals("网络请求异常", BaseCode(600).outcome())
        assertEquals("无权限", BaseCode(403, "无权限").outcome())
    }

    // Rule: enqueueCallback hands an HTTP error (404) to onError, not a null body to onResponse.
    @Test
    fun enqueueCallbackErrorStatus() {
        Env.fresh()
        var outcome: Any? = null
        // The test expects problem("") to be answered with 404. onError must receive an
        // HttpException carrying that code.
        HttpProvider.httpService.problem("").enqueueCallback({ _, t -> outcome = t }) { _, r -> outcome = r }
        assertTrue(Env.idleUntil { outcome != null })
        assertEquals(404, (outcome as HttpException).code())
    }

    // Rule: setThrottledClickListener drops clicks within 300 ms of the last accepted one.
    @Test
    fun throttledClick() {
        val v = View(RuntimeEnvironment.getApplication())
        var clicks = 0
        v.setThrottledClickListener { clicks++ }
        v.performClick()
        v.performClick()
        // The 350 ms sleep passes the 300 ms window. The first click counts, the immediate second
        // is dropped, and the third counts, so the total is 2.
        Thread.sleep(350)
        v.performClick()
        assertEquals(2, clicks)
    }
}
