package com.app.noodtayo

import android.content.Context
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.app.noodtayo.data.PrefsManager
import kotlinx.coroutines.runBlocking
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

/** Sets the stored favourites and clears the auto-play channel: the app's DataStore outlives a test. */
fun storePrefs(favorites: Set<String> = emptySet()) = runBlocking {
    PrefsManager(appContext).run { setFavorites(favorites); setAutoPlayChannel(null) }
}

/** Activation stored, the app launched and the home list loaded, its first card focused. */
fun ComposeTestRule.launchHome(): ActivityScenario<MainActivity> {
    storeActivation()
    return launchApp().also { waitFocus("Sports Two") }
}

private val remoteKeys = mapOf(
    "Up" to Key.DirectionUp, "Down" to Key.DirectionDown, "Left" to Key.DirectionLeft,
    "Right" to Key.DirectionRight, "Ok" to Key.DirectionCenter, "Back" to Key.Back
)

/** Presses each remote key in turn ("Up", "Down", "Left", "Right", "Ok", "Back") on the focused node. */
fun ComposeTestRule.press(vararg keys: String) =
    keys.forEach { onNode(isFocused()).performKeyInput { pressKey(remoteKeys.getValue(it)) } }

/** Waits until the focused node (a button, a card, an overlay) shows [text]. */
fun ComposeTestRule.waitFocus(text: String) = waitFor(isFocused() and hasAnyChild(hasText(text)))

/** Waits until the player has focus, its overlay naming [channel] (and its quality, "Auto"). */
fun ComposeTestRule.waitPlayer(channel: String) =
    waitFor(isFocused() and hasAnyDescendant(hasAnyChild(hasText(channel)) and hasAnyChild(hasText("Auto"))))

/** The texts among [of] on screen, in their order. */
fun ComposeTestRule.shown(of: Collection<String>): List<String> =
    onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text].joinToString() }.filter { it in of }
