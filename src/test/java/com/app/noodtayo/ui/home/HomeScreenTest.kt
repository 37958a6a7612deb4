/*
 * Drives the home screen with remote keys against the stub's channel data. It covers list order
 * with its single NEW badge, Ok to play and Back to return, the sorted categories tab, favourites
 * added and removed by holding Ok, and search with matching, blank and empty results. It also
 * covers the two-press exit and the load error with retry. Preferences are reset before and after
 * each test because they outlive it.
 */
package com.app.noodtayo.ui.home

import android.app.Activity
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import com.app.noodtayo.TV
import com.app.noodtayo.launchApp
import com.app.noodtayo.launchHome
import com.app.noodtayo.press
import com.app.noodtayo.shown
import com.app.noodtayo.storeActivation
import com.app.noodtayo.storePrefs
import com.app.noodtayo.stub
import com.app.noodtayo.waitFocus
import com.app.noodtayo.waitPlayer
import com.app.noodtayo.waitFor
import com.app.noodtayo.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The six channels in the order the home list shows them; shown also uses this list to filter the
 * texts on screen.
 */
private val NAMES = listOf("Sports Two", "Sports One", "News 24", "Kids Fun", "World News", "Movie Max")

/** Issue 4: the home screen's channel list, categories, favourites, search, exit and load error. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV)
class HomeScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before @After fun clean() = storePrefs()

    /** Holds OK on the focused card for [ms], as the remote does for a long press. */
    private fun holdOk(ms: Long = 2100) {
        // keyDown and keyUp are split by an advance of the test clock, so OK stays held for the
        // whole span; 2100 ms is the long press these tests use.
        compose.onNode(isFocused()).performKeyInput { keyDown(Key.DirectionCenter) }
        compose.mainClock.advanceTimeBy(ms)
        compose.onNode(isFocused()).performKeyInput { keyUp(Key.DirectionCenter) }
    }

    @Test
    fun newChannelsFirstAndOkPlaysTheFocusedChannel() {
        stub()
        compose.launchHome()
        // shown keeps screen order, so this checks order as well as content.
        assertEquals(NAMES, compose.shown(NAMES))
        assertEquals(1, compose.onAllNodesWithText("NEW").fetchSemanticsNodes().size)
        // The only NEW badge sits beside Sports Two, the first card.
        compose.onNode(hasText("NEW") and hasAnySibling(hasText("Sports Two"))).assertExists()

        // Down moves to Sports One, and Ok plays it in the player, which hides the list.
        compose.press("Down", "Ok")
        compose.waitPlayer("Sports One")
        compose.onNodeWithText("ALL").assertDoesNotExist()
        compose.press("Back")
        compose.waitForText("ALL")
        // Back returns focus to the card that was played.
        compose.waitFocus("Sports One")
    }

    @Test
    fun categoriesTabListsSortedCategoriesAndBackWalksOut() {
        stub()
        compose.launchHome()
        // Left enters the sidebar at ALL, and Down reaches CATEGORIES, which replaces the channels
        // with category names.
        compose.press("Left", "Down")
        compose.waitFocus("CATEGORIES")
        val cats = listOf("Kids", "Movies", "News", "Sports")
        // The categories appear in alphabetical order.
        assertEquals(cats, compose.shown(cats))
        assertEquals(emptyList<String>(), compose.shown(NAMES))

        // Right enters the categories at Kids, and two Downs pass Movies to reach News.
        compose.press("Right", "Down", "Down")
        compose.waitFocus("News")
        compose.press("Ok")
        compose.waitFocus("News 24")
        // Only the channels of the News category are listed.
        assertEquals(listOf("News 24", "World News"), compose.shown(NAMES))
        compose.press("Back")
        // The focused node must be the News category item; the negated child check rules out a
        // channel card that could also carry a News child.
        compose.waitFor(isFocused() and hasAnyChild(hasText("News")) and !hasAnyChild(hasText("News 24")))
        compose.press("Back")
        compose.waitFocus("CATEGORIES")
        // The second Back returns to the sidebar tab, and no channels show.
        assertEquals(emptyList<String>(), compose.shown(NAMES))
    }

    @Test
    fun holdingOkAddsAFavouriteKeptAfterRestart() {
        stub()
        val app = compose.launchHome()
        // A long press on Sports Two, the first card, adds it to favourites.
        holdOk()
        compose.onNodeWithText("ALL").assertExists() // no player
        compose.press("Left", "Down", "Down")
        compose.waitFocus("FAVORITES")
        assertEquals(listOf("Sports Two"), compose.shown(NAMES))

        // After a restart the favourite is read back from stored preferences.
        app.close()
        compose.launchHome()
        compose.press("Left", "Down", "Down")
        compose.waitFocus("FAVORITES")
        assertEquals(listOf("Sports Two"), compose.shown(NAMES))
    }

    @Test
    fun removingFavouritesMovesFocusToTheNextThenToTheTab() {
        stub()
        storePrefs(setOf("News 24", "Kids Fun"))
        compose.launchHome()
        // FAVORITES, then into the list at News 24, then Down to Kids Fun, the last card.
        compose.press("Left", "Down", "Down", "Right", "Down")
        compose.waitFocus("Kids Fun")
        holdOk()
        // Removing the last card moves focus to News 24, the one left.
        compose.waitFocus("News 24")
        assertEquals(listOf("News 24"), compose.shown(NAMES))
        holdOk()
        // Removing the only favourite sends focus to the FAVORITES tab.
        compose.waitFocus("FAVORITES")
        assertEquals(emptyList<String>(), compose.shown(NAMES))
    }

    @Test
    fun searchListsMatchesBackAndBlankSearchClose() {
        stub()
        compose.launchHome()
        // Up goes to the header, Left reaches SEARCH, and Ok opens the text field with focus in
        // it.
        compose.press("Up", "Left")
        compose.waitFocus("SEARCH")
        compose.press("Ok")
        compose.waitFor(hasSetTextAction() and isFocused())
        val field = compose.onNode(hasSetTextAction())
        field.performTextInput("spo")
        field.performKeyInput { pressKey(Key.Enter) }
        compose.waitFocus("Sports Two")
        // spo matches both Sports names despite their capital S, so matching ignores case.
        assertEquals(listOf("Sports Two", "Sports One"), compose.shown(NAMES))

        // Back closes the results onto the search button, a second Back goes to the first card.
        compose.press("Back")
        compose.waitFocus("SEARCH")
        assertEquals(NAMES, compose.shown(NAMES))
        compose.press("Back")
        compose.waitFocus("Sports Two")

        compose.press("Up", "Left", "Ok")
        compose.waitFor(hasSetTextAction() and isFocused())
        // A query of only spaces counts as blank: Enter closes the search and leaves the full
        // list.
        field.performTextReplacement("  ")
        field.performKeyInput { pressKey(Key.Enter) }
        compose.waitFocus("SEARCH")
        compose.onNode(hasSetTextAction()).assertDoesNotExist()
        assertEquals(NAMES, compose.shown(NAMES))

        // No match: focus goes back to the search button, which shows the query.
        compose.press("Ok")
        compose.waitFor(hasSetTextAction() and isFocused())
        // Typed and entered at once, as a remote's keys may come before the next frame.
        field.performTextClearance()
        // All four keys go in one input batch, so Enter can arrive before a frame shows zzz, and
        // the search must still use the typed text.
        field.performKeyInput { listOf(Key.Z, Key.Z, Key.Z, Key.Enter).forEach { keyDown(it); keyUp(it) } }
        // After a miss the search button's label carries the query.
        compose.waitFocus("SEARCH: zzz")
        assertEquals(emptyList<String>(), compose.shown(NAMES))
    }

    @Test
    fun backInSidebarToastsOnceThenExits() {
        stub()
        var activity: Activity? = null
        // The activity is kept so its isFinishing can be checked.
        compose.launchHome().onActivity { activity = it }
        // Back from a card moves focus to the sidebar at ALL.
        compose.press("Back")
        compose.waitFocus("ALL")
        compose.press("Back")
        // The first Back in the sidebar only warns with a toast.
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(activity!!.isFinishing)
        compose.press("Back")
        assertTrue(activity!!.isFinishing)
        // The second Back exits without showing another toast.
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun loadErrorShowsRetryWhichLoadsOnceTheServerIsUp() {
        val server = stub()
        // The server is down from launch, so the first channel load fails.
        server.down = true
        storeActivation()
        launchApp()
        compose.waitForText("Could not load channels.")
        compose.waitFocus("RETRY")
        // The server comes up before Ok, so the retried load succeeds.
        server.down = false
        compose.press("Ok")
        compose.waitFocus("Sports Two")
        assertEquals(NAMES, compose.shown(NAMES))
    }
}
