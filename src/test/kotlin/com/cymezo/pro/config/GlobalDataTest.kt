/*
 * Checks GlobalData's cached user info and tickets under Robolectric. Fixtures.user() prepares a
 * user, and the default uncaught-exception handler is silenced for the test and restored
 * afterwards. The test reads fresh values, changes server state through ProApi and Fixtures, and
 * shows that plain calls keep the cache while newest = true fetches again. It then breaks
 * AppSettings.userKey so requests fail, and checks both recovery on retry and giving up after five
 * tries.
 */
package com.cymezo.pro.config

import apistub.ProApi
import com.cymezo.pro.util.AppSettings
import com.cymezo.pro.view.activity.Fixtures
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GlobalDataTest {

    @Before
    fun setUp() {
        Fixtures.user()
        // A failed request rethrows on its own thread; the empty handler keeps that from ending
        // the run.
        Thread.setDefaultUncaughtExceptionHandler { _, _ -> }
    }

    @After
    fun tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler)
        Fixtures.close()
    }

    /**
     * The newline makes the key unusable as a header value, so every request sent with it is
     * refused.
     */
    private val broken = "bad\nkey"
    /**
     * Read when the instance is made, before setUp replaces the handler, so tearDown can put the
     * original back.
     */
    private val handler = Thread.getDefaultUncaughtExceptionHandler()

    // Cache kept until the newest is asked for; a failed request (header refused, its thread's rethrow kept quiet) is retried, five tries at most.
    @Test
    fun cacheAndRetry() = runBlocking {
        assertEquals(0, GlobalData.getUserInfo(newest = true)!!.result!!.balance)
        assertEquals(0, GlobalData.getTickets(newest = true)!!.result!!.size)
        ProApi.markPaid(Fixtures.rechargeOrder("recharge_30"))
        Fixtures.grantCoupons()
        assertEquals(0, GlobalData.getUserInfo()!!.result!!.balance)
        assertEquals(0, GlobalData.getTickets()!!.result!!.size)
        assertEquals(3, GlobalData.getTickets(newest = true)!!.result!!.size)

        AppSettings.userKey = broken
        // The first tries fail. Restoring the key 300 ms later lets a retry return the balance of
        // 3000 from the paid recharge.
        val retried = async(Dispatchers.IO) { GlobalData.getUserInfo(newest = true) }
        delay(300)
        AppSettings.userKey = Fixtures.KEY
        assertEquals(3000, retried.await()!!.result!!.balance)

        ProApi.markPaid(Fixtures.rechargeOrder("recharge_30"))
        AppSettings.userKey = broken
        val start = System.currentTimeMillis()
        assertNull(GlobalData.getUserInfo(newest = true))
        assertNull(GlobalData.getTickets(newest = true))
        // Both calls give up after five tries. Two calls × five tries × 200 ms gives the 2000 ms
        // lower bound.
        assertTrue(System.currentTimeMillis() - start >= 2 * 5 * 200)
        // The failed refresh leaves the cache as it was, so the second recharge is not reflected.
        assertEquals(3000, GlobalData.getUserInfo()!!.result!!.balance)
        assertEquals(3, GlobalData.getTickets()!!.result!!.size)
    }
}
