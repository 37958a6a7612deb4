/*
 * Checks that a boot broadcast starts MainActivity only once the start-on-boot preference is on.
 * boot sends ACTION_BOOT_COMPLETED to this package and drains the main looper so the receiver
 * runs. It then returns the next activity Robolectric recorded as started, or null.
 */
package com.app.noodtayo

import android.app.Application
import android.content.Intent
import com.app.noodtayo.data.PrefsManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BootReceiverTest {
    private fun boot(): Intent? {
        appContext.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(appContext.packageName))
        ShadowLooper.idleMainLooper()
        return shadowOf(appContext as Application).nextStartedActivity
    }

    @Test
    fun bootStartsMainActivityOnlyWhenStartOnBootIsOn() {
        assertNull(boot())
        runBlocking { PrefsManager(appContext).setStartOnBoot(true) }
        assertEquals(MainActivity::class.java.name, boot()?.component?.className)
    }
}
