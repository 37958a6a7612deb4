package com.app.noodtayo.ui.player

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.media3.common.Player
import androidx.test.core.app.ActivityScenario
import com.app.noodtayo.MainActivity
import com.app.noodtayo.TV
import com.app.noodtayo.assertFocusShows
import com.app.noodtayo.pass
import com.app.noodtayo.passUntil
import com.app.noodtayo.player
import com.app.noodtayo.press
import com.app.noodtayo.shows
import com.app.noodtayo.startHome
import com.app.noodtayo.stub
import java.time.LocalTime
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Scheduling a channel from its settings at the first listed mark (LocalDateTime.now() based). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV)
class ScheduleTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** Starts home, first waiting out the last 30 s before a half-hour mark so the listed slots hold still. */
    private fun start(): ActivityScenario<MainActivity> {
        stub()
        val toMark = 1800 - LocalTime.now().toSecondOfDay() % 1800
        if (toMark < 30) Thread.sleep(toMark * 1000L + 500)
        return compose.startHome()
    }

    /** In a ready player: opens its settings, picks the first time slot and saves. */
    private fun scheduleFirstSlot(app: ActivityScenario<MainActivity>) {
        compose.passUntil { app.player()?.playbackState == Player.STATE_READY }
        compose.press(Key.DirectionCenter, 3) // the strip, the gear, the first slot: QUALITY is focused
        compose.press(Key.DirectionDown, 2)
        compose.assertFocusShows("SAVE")
        compose.press(Key.DirectionCenter)
    }

    /** Lets the first slot's mark (at most 30 min away) pass. */
    private fun passTheMark() {
        compose.mainClock.advanceTimeBy(31 * 60_000L)
        compose.pass(500)
    }

    @Test
    fun scheduledChannelOpensAtItsMarkAndBackReturnsToTheWatchedTabAndCategory() {
        val app = start()
        compose.press(Key.DirectionLeft) // ALL, then CATEGORIES, then its first category
        compose.press(Key.DirectionDown)
        compose.press(Key.DirectionRight)
        compose.press(Key.DirectionDown, 2)
        compose.assertFocusShows("News")
        compose.press(Key.DirectionCenter) // News: News 24 (A), World News (B)
        compose.press(Key.DirectionCenter)
        compose.press(Key.DirectionDown)
        scheduleFirstSlot(app)
        compose.press(Key.DirectionUp)
        compose.assertFocusShows("News 24")

        passTheMark()
        compose.assertFocusShows("World News")
        compose.press(Key.Back)
        compose.assertFocusShows("News 24")
        assertTrue(compose.shows("Kids"))
        assertFalse(compose.shows("Sports One"))
    }

    @Test
    fun slotHeldByAnotherChannelIsBlockedAndOnlyRemoveClearsItsSchedule() {
        val app = start()
        compose.press(Key.DirectionDown)
        compose.press(Key.DirectionCenter)
        scheduleFirstSlot(app) // Sports One (B)
        compose.press(Key.DirectionDown) // News 24 (C)
        compose.passUntil { app.player()?.playbackState == Player.STATE_READY }
        compose.press(Key.DirectionCenter, 2)
        compose.assertFocusShows("blocked by Sports One")

        compose.press(Key.DirectionCenter)
        compose.assertFocusShows("REMOVE")
        compose.press(Key.DirectionRight) // CANCEL
        compose.press(Key.DirectionCenter)
        assertFalse(compose.shows("Remove the schedule of Sports One?"))
        compose.assertFocusShows("blocked by Sports One")
        compose.press(Key.DirectionCenter)
        compose.press(Key.Back)
        assertFalse(compose.shows("Remove the schedule of Sports One?"))
        compose.assertFocusShows("blocked by Sports One")

        compose.press(Key.DirectionCenter)
        compose.press(Key.DirectionCenter)
        assertFalse(compose.shows("blocked by"))
        compose.press(Key.Back)
        val watching = app.player()
        passTheMark()
        assertSame(watching, app.player())
    }
}
