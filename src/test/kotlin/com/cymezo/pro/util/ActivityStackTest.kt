/*
 * Checks that ActivityStack.finishAllExcept finishes every live tracked activity except the one
 * passed in, using three WebActivity instances driven through Robolectric lifecycles; Env.fresh
 * runs first so screens left by earlier tests don't count.
 */
package com.cymezo.pro.util

import com.cymezo.pro.view.activity.WebActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testutil.Env

@RunWith(RobolectricTestRunner::class)
class ActivityStackTest {
    // Rule: finishAllExcept closes every tracked screen but the given one; a destroyed screen is no longer tracked.
    @Test
    fun finishAllExcept() {
        Env.fresh()
        val keep = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        val other = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        // Destroyed before the call, so it must have left the stack; if it were still tracked it
        // would be finished and isFinishing would turn true.
        val gone = Robolectric.buildActivity(WebActivity::class.java).setup().pause().stop().destroy().get()
        ActivityStack.finishAllExcept(keep)
        assertFalse(keep.isFinishing)
        assertTrue(other.isFinishing)
        assertFalse(gone.isFinishing)
    }
}
