/*
 * Drives the TV app with key presses under Robolectric to check the player's channel strip and its
 * settings panel. Each test first calls openPlayer, which swaps in a two-channel list (the
 * multi-track DASH "Multi", then the WAV "Plain"), opens a channel from home and waits until
 * playback is ready. Assertions then read the focused text, the latest toast and the video track
 * overrides that the settings panel writes into the player.
 */
package com.app.noodtayo.ui.player

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.media3.common.C
import androidx.media3.common.Player
import com.app.noodtayo.TV
import com.app.noodtayo.assertFocusShows
import com.app.noodtayo.passUntil
import com.app.noodtayo.player
import com.app.noodtayo.press
import com.app.noodtayo.shows
import com.app.noodtayo.startHome
import com.app.noodtayo.stub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Channel strip and channel settings; "Multi" is stubs/data/multi.mpd (720p/360p, en/fr audio, en text). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV)
class ChannelSettingsTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun openPlayer(down: Int = 0) = stub().let {
        // Both stream URLs are built from the server's own base address, so the player fetches its
        // media from the same server that serves the list.
        it.overrides["/channels.json"] = """[{"name":"Multi","category":"Movies","streamUrl":"${it.base()}/multi.mpd"},
            {"name":"Plain","category":"Movies","streamUrl":"${it.base()}/stream.wav"}]"""
        compose.startHome().also { app ->
            compose.press(Key.DirectionDown, down)
            compose.press(Key.DirectionCenter)
            // Returns only once the player is ready, so the settings panel opened afterwards can
            // list the stream's tracks.
            compose.passUntil { app.player()?.playbackState == Player.STATE_READY }
        }
    }

    /**
     * Reads the height of the first selected track of each video override, so picking 360p gives
     * [360] and an empty list means no video override is set.
     */
    private fun videoOverrideHeights(p: Player) = p.trackSelectionParameters.overrides.values
        .filter { it.type == C.TRACK_TYPE_VIDEO }.map { o -> o.mediaTrackGroup.getFormat(o.trackIndices[0]).height }

    @Test
    fun okOnAnotherStripCardPlaysItAndTheGearOpensSettings() {
        val app = openPlayer()
        compose.press(Key.DirectionCenter) // the strip, starting at the current channel
        compose.assertFocusShows("⚙")
        compose.press(Key.DirectionRight)
        compose.assertFocusShows("Plain")
        compose.press(Key.DirectionCenter)
        // Plain counts as playing only once the current item's URI ends with /stream.wav.
        compose.passUntil { app.player()?.currentMediaItem?.localConfiguration?.uri.toString().endsWith("/stream.wav") }
        // Choosing another card closes the strip, yet focus stays on that card.
        assertFalse(compose.shows("⚙"))
        compose.assertFocusShows("Plain")

        compose.press(Key.DirectionCenter, 2) // the strip, then the gear
        assertTrue(compose.shows("QUALITY") && compose.shows("SAVE"))
    }

    @Test
    fun savedHeightOverridesTheVideoTrackAndAutoClearsIt() {
        val app = openPlayer()
        compose.press(Key.DirectionCenter, 2) // the strip, then the gear: TIME is focused
        compose.press(Key.DirectionDown)
        // From the QUALITY row, two Right presses move from its focused option to 360p.
        compose.press(Key.DirectionRight, 2)
        compose.assertFocusShows("360p")
        compose.press(Key.DirectionCenter) // picks it; focus moves on to SUBTITLES
        compose.press(Key.DirectionDown, 2)
        compose.press(Key.DirectionCenter) // SAVE
        assertEquals("Settings Saved", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(360), videoOverrideHeights(app.player()!!))
        compose.press(Key.Info) // any other key shows the overlay
        compose.assertFocusShows("360p")

        // This round picks the QUALITY option that has focus on arrival, with no Right presses,
        // and saving it leaves no video override.
        compose.press(Key.DirectionCenter, 2)
        compose.press(Key.DirectionDown)
        compose.press(Key.DirectionCenter)
        compose.press(Key.DirectionDown, 2)
        compose.press(Key.DirectionCenter)
        assertEquals(listOf<Int>(), videoOverrideHeights(app.player()!!))
        compose.press(Key.Info)
        compose.assertFocusShows("Auto")
    }

    @Test
    fun upAndDownMoveThroughThePresentSectionsInOrder() {
        val app = openPlayer()
        compose.press(Key.DirectionCenter, 2)
        for (label in listOf("Auto", "Off", "en", "SAVE")) {
            compose.press(Key.DirectionDown)
            compose.assertFocusShows(label)
        }
        // Up from SAVE lands on the audio option "en", so the loop checks the remaining rows
        // upward, ending at TIME, which is matched by the ":" in its text.
        compose.press(Key.DirectionUp)
        for (label in listOf("Off", "Auto", ":")) {
            compose.press(Key.DirectionUp)
            compose.assertFocusShows(label)
        }
        // Without subtitles (the WAV has one audio track) SUBTITLES is skipped both ways.
        compose.press(Key.Back)
        // Back closes the panel, and Down then switches the player to Plain.
        compose.press(Key.DirectionDown)
        compose.passUntil { app.player()?.playbackState == Player.STATE_READY }
        compose.press(Key.DirectionCenter, 2)
        compose.press(Key.DirectionDown, 2)
        compose.assertFocusShows("Track 1")
        compose.press(Key.DirectionUp)
        compose.assertFocusShows("Auto")
    }
}
