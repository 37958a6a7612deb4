/*
 * Starts MainActivity in a new task once the device finishes booting, but only when the stored
 * start-on-boot preference is on; every other broadcast action is ignored.
 */
package com.app.noodtayo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.app.noodtayo.data.PrefsManager
import kotlinx.coroutines.runBlocking

/** Starts the app after boot when START ON BOOT is on. */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Only the boot-completed broadcast is acted on, so any other action delivered to this
        // receiver returns at once.
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        // runBlocking holds onReceive until the stored flag is read, because the decision must be
        // made before the method returns.
        if (runBlocking { PrefsManager(context).getStartOnBoot() }) {
            // FLAG_ACTIVITY_NEW_TASK is added because the start comes from a receiver's Context
            // rather than from an activity.
            context.startActivity(Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
