/*
 * Checks the home header: the notification bell with its unread dot, the settings choice of an
 * auto-play channel, and where Back from the header sends focus. Each restart closes the activity
 * and launches it again, to show that what was read or chosen is kept.
 */
package com.app.noodtayo.ui.home

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.app.noodtayo.TV
import com.app.noodtayo.launchApp
import com.app.noodtayo.launchHome
import com.app.noodtayo.press
import com.app.noodtayo.storeActivation
import com.app.noodtayo.storePrefs
import com.app.noodtayo.stub
import com.app.noodtayo.waitFocus
import com.app.noodtayo.waitPlayer
import com.app.noodtayo.waitFor
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Issue 5: the header's notification bell and settings; Back from the header. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV)
class HomeHeaderTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** The unread dot: the home screen's only circle. */
    private val dot = SemanticsMatcher.expectValue(SemanticsProperties.Shape, CircleShape)

    /**
     * Runs before and after each test, so a failing test cannot leave favourites or auto-play
     * behind for the next one.
     */
    @Before @After fun clean() = storePrefs()

    @Test
    fun bellDotOverlayAndReadKeptAfterRestart() {
        val server = stub()
        val app = compose.launchHome()
        // The bell carries the unread dot until its message is opened.
        compose.waitFor(hasAnyChild(hasText("NOTIFICATIONS")) and hasAnyChild(dot))
        compose.press("Up")
        compose.waitFocus("NOTIFICATIONS")
        compose.press("Ok")
        compose.waitFocus("Welcome")
        compose.onNodeWithText("New channels were added this week.").assertExists()
        compose.press("Back")
        compose.waitFocus("NOTIFICATIONS")
        compose.onNodeWithText("Welcome").assertDoesNotExist()
        // Opening the message marked it read, so the dot is gone.
        compose.onNode(dot).assertDoesNotExist()

        app.close()
        compose.launchHome()
        // Two hits, one per launch, because the counters were reset only once.
        compose.waitUntil(5000) { server.hits["/notification.json"] == 2 }
        // The fetched message is already read: no dot shows.
        assertTrue(runCatching { compose.waitFor(dot, 2000) }.isFailure)
    }

    @Test
    fun autoPlayChannelChosenInSettingsPlaysOnNextStart() {
        stub()
        val app = compose.launchHome()
        // Up from the first card reaches NOTIFICATIONS, and Right moves on to SETTINGS.
        compose.press("Up", "Right")
        compose.waitFocus("SETTINGS")
        compose.press("Ok")
        // Settings open on None; Down moves to Kids Fun.
        compose.waitFocus("None")
        compose.press("Down")
        compose.waitFocus("Kids Fun")
        // Ok picks Kids Fun, and Back closes the settings onto their button.
        compose.press("Ok", "Back")
        compose.waitFocus("SETTINGS")

        app.close()
        // Not launchHome, which waits for a focused card; here the player takes focus instead.
        storeActivation()
        launchApp()
        compose.waitPlayer("Kids Fun")
    }

    @Test
    fun backFromTheHeaderFocusesTheFirstCardOfTheShownList() {
        stub()
        storePrefs(setOf("News 24"))
        compose.launchHome()
        // Left enters the sidebar at ALL, and two Downs reach FAVORITES.
        compose.press("Left", "Down", "Down")
        compose.waitFocus("FAVORITES")
        // Right enters the favourites list, and Up goes to the header.
        compose.press("Right", "Up")
        compose.waitFocus("NOTIFICATIONS")
        compose.press("Back")
        // Back lands on the first card of the list that is shown, the favourites, not the home
        // list's Sports Two.
        compose.waitFocus("News 24")
    }
}
