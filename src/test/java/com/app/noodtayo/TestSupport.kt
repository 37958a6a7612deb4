package com.app.noodtayo

import android.content.Context
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import stubs.StubServer

/** A TV screen: 960x540 dp, landscape. */
const val TV = "w960dp-h540dp-land-television-mdpi"

/** Starts the stand-in (once per JVM), with its served files as they are in stubs/data. */
fun stub(): StubServer = StubServer.start().apply {
    overrides.clear()
    hits.clear()
    lastHeaders.clear()
    down = false
    // No update dialog over the screens under test unless a test serves a newer version.
    overrides["/version.json"] = """{"versionCode":1,"versionName":"1.0","apkUrl":"x"}"""
}

val appContext: Context get() = ApplicationProvider.getApplicationContext()

/** Stores an activation as a test may: behind the licence check, never through it. */
fun storeActivation(expiresAt: Long = Long.MAX_VALUE) {
    appContext.getSharedPreferences("noodtayo_activation", Context.MODE_PRIVATE).edit()
        .putString("activation_code", "TESTCODE")
        .putBoolean("never_expires", false)
        .putLong("expires_at", expiresAt)
        .commit()
}

fun launchApp(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

fun ComposeTestRule.waitFor(matcher: SemanticsMatcher, timeoutMillis: Long = 15_000) =
    waitUntil(timeoutMillis) { onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitForText(text: String, timeoutMillis: Long = 15_000) = waitFor(hasText(text), timeoutMillis)
