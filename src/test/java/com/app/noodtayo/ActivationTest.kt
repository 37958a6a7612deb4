/*
 * Runs the app on a TV-sized Robolectric screen and checks activation against the stub server. The
 * splash must hold the activation screen back for at least three seconds. A code shorter than
 * eight characters is refused locally, while a full code reaches /activate. A stored activation
 * that has already expired is sent to /activate again on start.
 */
package com.app.noodtayo

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV)
class ActivationTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun startShowsSplashForThreeSecondsThenActivation() {
        stub()
        launchApp()
        val start = compose.mainClock.currentTime
        compose.waitForIdle()
        assertTrue(compose.onAllNodes(hasText("ACTIVATE")).fetchSemanticsNodes().isEmpty())
        compose.waitForText("ACTIVATE")
        // Measured on the test clock, so the check does not depend on wall time.
        assertTrue(compose.mainClock.currentTime - start >= 3000)
    }

    @Test
    fun shortCodeIsRejectedAndFullCodeIsRefusedByTheServer() {
        val server = stub()
        launchApp()
        compose.waitForText("ACTIVATE")
        val field = compose.onNode(hasSetTextAction())
        field.performTextInput("abc")
        field.performKeyInput { pressKey(Key.Enter) }
        compose.onNodeWithText("Code must be 8 characters.").assertExists()
        // A null count means no request reached the server.
        assertEquals(null, server.hits["/activate"])

        // performTextInput appends, so the field now holds all eight characters.
        field.performTextInput("defgh")
        field.performKeyInput { pressKey(Key.Enter) }
        compose.waitForText("Invalid code. Please check and try again.")
        // Exactly one request, because the short code sent none.
        assertEquals(1, server.hits["/activate"])
    }

    @Test
    fun expiredActivationIsValidatedAgainAndRefused() {
        val server = stub()
        // Expired one second ago, so launching must go back to the activation screen.
        storeActivation(expiresAt = System.currentTimeMillis() - 1000)
        launchApp()
        compose.waitForText("ACTIVATE")
        assertEquals(1, server.hits["/activate"])
    }
}
