package com.cymezo.pro.viewmodel

import com.cymezo.pro.util.AppSettings
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.Env

@RunWith(RobolectricTestRunner::class)
class SettingViewModelTest {
    @Before
    fun setUp() = Env.fresh()

    // Job: logout drops the stored login and takes a fresh anonymous user key and id from the server.
    @Test
    fun logoutClearsLogin() {
        AppSettings.userKey = "k-old"
        AppSettings.userId = "u-old"
        AppSettings.isLogin = true
        val vm = SettingViewModel()
        vm.logout()
        // Logout finishes in the background, so the main looper is run for up to five seconds
        // until initializerDone holds a value; only then can AppSettings be checked.
        assertTrue(Env.idleUntil { vm.initializerDone.value != null })
        assertFalse(AppSettings.isLogin)
        assertTrue(AppSettings.userKey.isNotEmpty() && AppSettings.userKey != "k-old")
        assertNotEquals("u-old", AppSettings.userId)
        assertTrue(AppSettings.userId.isNotEmpty())
    }
}
