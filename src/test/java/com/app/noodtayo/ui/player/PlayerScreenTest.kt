/*
 * Opens channels from the home screen with key presses and checks what the player requests and how
 * it reacts. The first test checks the stream URL and request headers, that Down switches channel
 * and that Back returns focus on home to the last channel watched. The second opens a channel
 * whose stream fails and checks RETRY, EXIT and the return home after about ten seconds.
 */
package com.app.noodtayo.ui.player

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.media3.common.Player
import com.app.noodtayo.TV
import com.app.noodtayo.assertFocusShows
import com.app.noodtayo.pass
import com.app.noodtayo.passUntil
import com.app.noodtayo.player
import com.app.noodtayo.press
import com.app.noodtayo.shows
import com.app.noodtayo.startHome
import com.app.noodtayo.stub
import com.app.noodtayo.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The player as opened from home (stubs/data/channels.json, new "Sports Two" listed first). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV)
class PlayerScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun okPlaysChannelWithItsHeadersDownSwitchesAndBackFocusesLastChannel() {
        val server = stub()
        val app = compose.startHome()
        compose.press(Key.DirectionDown)
        compose.press(Key.DirectionCenter)
        compose.passUntil { app.player()?.playbackState == Player.STATE_READY }
        assertEquals("${server.base()}/stream.wav", app.player()!!.currentMediaItem!!.localConfiguration!!.uri.toString())
        // These headers are the ones the server recorded for the latest request to /stream.wav.
        val headers = server.lastHeaders["/stream.wav"]!!
        assertEquals("stub-token", headers.getFirst("X-Token"))
        assertEquals("NoodTayo", headers.getFirst("User-Agent"))
        compose.assertFocusShows("Sports One")

        // In the player, each Down moves to the next channel, so two presses go from Sports One to
        // Kids Fun.
        compose.press(Key.DirectionDown, 2)
        compose.assertFocusShows("Kids Fun")
        compose.press(Key.Back)
        compose.waitForText("ALL")
        compose.assertFocusShows("Kids Fun")
    }

    @Test
    fun brokenChannelOffersRetryAndExitAndLeavesAfterTenSeconds() {
        val server = stub()
        compose.startHome()
        compose.press(Key.DirectionCenter)
        // Up moves to the previous channel, whose stream /missing.mp4 fails to play.
        compose.press(Key.DirectionUp)
        compose.passUntil { compose.shows("This channel is unavailable") }
        compose.pass(300)
        compose.assertFocusShows("RETRY")
        // The request count is saved so that the retry shows up as a higher count.
        val requests = server.hits["/missing.mp4"]!!

        compose.press(Key.DirectionCenter)
        compose.passUntil { server.hits["/missing.mp4"]!! > requests && compose.shows("This channel is unavailable") }
        compose.pass(300)
        compose.press(Key.DirectionDown)
        compose.assertFocusShows("EXIT")
        compose.press(Key.DirectionCenter)
        compose.waitForText("ALL")
        compose.assertFocusShows("Movie Max")

        compose.press(Key.DirectionCenter)
        compose.passUntil { compose.shows("This channel is unavailable") }
        // After 9 s the message is still shown, and after 1.5 s more the app is home again, so the
        // automatic exit falls between those two times.
        compose.pass(9_000)
        compose.onNodeWithText("This channel is unavailable").assertExists()
        compose.pass(1_500)
        compose.waitForText("ALL")
        compose.assertFocusShows("Movie Max")
    }
}
