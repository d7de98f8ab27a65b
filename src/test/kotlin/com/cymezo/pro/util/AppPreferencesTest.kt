/*
 * Writes the user id, user key, cached search words and the search-dialog flag through one
 * AppPreferences instance, reads them back, then checks that the static clearAll resets every one
 * of them to its default: empty strings, an empty list and 1 for the dialog flag.
 */
package com.cymezo.pro.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class AppPreferencesTest {
    // Rule: user id and user key are stored crosswise but read back paired; clearAll empties them and the rest.
    @Test
    fun userPairingAndClearAll() {
        val p = AppPreferences(RuntimeEnvironment.getApplication())
        p.setUserId("u1")
        p.setUserKey("key1")
        p.setCacheSearchWords(mutableListOf("一寸", "护照"))
        // hideSearchDialog stores 0, as the next reads show; after clearAll the flag reads 1
        // again.
        p.hideSearchDialog()
        assertEquals("u1" to "key1", p.getUserId() to p.getUserKey())
        assertEquals(listOf("一寸", "护照"), p.getCacheSearchWords())
        assertEquals(0, p.getSearchDialog())
        AppPreferences.clearAll()
        // The same instance sees the cleared values, so clearAll acts on the shared storage, not
        // on a copy.
        assertEquals("" to "", p.getUserId() to p.getUserKey())
        assertEquals(emptyList<String>(), p.getCacheSearchWords())
        assertEquals(1, p.getSearchDialog())
    }
}
