package com.app.noodtayo

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.app.noodtayo.data.PrefsManager
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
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
fun ComposeTestRule.launchHome(): ActivityScenario<MainActivity> = startHome().also { waitFocus("Sports Two") }

private val remoteKeys = mapOf(
    "Up" to Key.DirectionUp, "Down" to Key.DirectionDown, "Left" to Key.DirectionLeft,
    "Right" to Key.DirectionRight, "Ok" to Key.DirectionCenter, "Back" to Key.Back
)

/** Presses each remote key in turn ("Up", "Down", "Left", "Right", "Ok", "Back") on the focused node. */
fun ComposeTestRule.press(vararg keys: String) = keys.forEach { press(remoteKeys.getValue(it)) }

/** Waits until the focused node (a button, a card, an overlay) shows [text]. */
fun ComposeTestRule.waitFocus(text: String) = waitFor(isFocused() and hasAnyChild(hasText(text)))

/** Waits until the player has focus, its overlay naming [channel] (and its quality, "Auto"). */
fun ComposeTestRule.waitPlayer(channel: String) =
    waitFor(isFocused() and hasAnyDescendant(hasAnyChild(hasText(channel)) and hasAnyChild(hasText("Auto"))))

/** The texts among [of] on screen, in their order. */
fun ComposeTestRule.shown(of: Collection<String>): List<String> =
    onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text].joinToString() }.filter { it in of }

/**
 * Lets ms pass, frame by frame, on Compose's clock (effects, delays) and the main looper's (Handlers,
 * ExoPlayer). State written outside composition is applied first: in a later test of the same
 * sandbox Compose's own apply on the main looper was seen not to run.
 */
fun ComposeTestRule.pass(ms: Long) = repeat((ms / 16).toInt()) {
    Snapshot.sendApplyNotifications()
    mainClock.advanceTimeByFrame()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
}

/** Lets time pass until condition holds; ExoPlayer's loads take some real time too. */
fun ComposeTestRule.passUntil(condition: () -> Boolean) = waitUntil(15_000) { pass(16); condition() }

/** Presses key on the focused node as the remote does, `times` times, letting 300 ms pass after each. */
fun ComposeTestRule.press(key: Key, times: Int = 1) = repeat(times) {
    onNode(isFocused()).performKeyInput { pressKey(key) }
    pass(300)
}

/** True when some node shows text. */
fun ComposeTestRule.shows(text: String) = onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

/** Asserts that the focused node, or a node inside it, shows text. */
fun ComposeTestRule.assertFocusShows(text: String) {
    onNode(isFocused()).assert(hasText(text, substring = true) or hasAnyDescendant(hasText(text, substring = true)))
}

/** Starts the app with an activation stored and waits for the home screen's first focus. */
fun ComposeTestRule.startHome(): ActivityScenario<MainActivity> {
    storeActivation()
    return launchApp().also { passUntil { onAllNodes(isFocused()).fetchSemanticsNodes().isNotEmpty() } }
}

/** The ExoPlayer the shown PlayerView holds, or null. */
fun ActivityScenario<MainActivity>.player(): ExoPlayer? {
    var found: ExoPlayer? = null
    fun find(v: View) {
        if (v is PlayerView) found = v.player as ExoPlayer?
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))
    }
    onActivity { find(it.window.decorView) }
    return found
}
