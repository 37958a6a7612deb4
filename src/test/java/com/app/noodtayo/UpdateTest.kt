/*
 * Checks the update path. With the version.json override removed, the served file offers version
 * 1.1. Its dialog must keep focus while the home list loads behind it, and its UPDATE button must
 * fire ACTION_VIEW on the served APK link. A second test calls UpdateChecker directly and expects
 * null when the version is not newer, the body is not JSON or the server is down.
 */
package com.app.noodtayo

import android.content.Intent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import com.app.noodtayo.update.UpdateChecker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV)
class UpdateTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun newerVersionShowsDialogAndUpdateOpensApk() {
        val server = stub()
        // stub serves version 1 by default; removing the override serves the stored file instead.
        server.overrides.remove("/version.json")
        storeActivation()
        launchApp()
        compose.waitForText("Version 1.1")
        // The list loading behind the dialog must not take its focus.
        compose.waitForText("News 24")
        compose.waitForIdle()
        // DirectionCenter on a clickable node counts as a click, so this starts the activity.
        compose.onNodeWithText("UPDATE").performKeyInput { pressKey(Key.DirectionCenter) }
        val intent = shadowOf(appContext as android.app.Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(server.base() + "/noodtayo-1.1.apk", intent.dataString)
    }

    @Test
    fun noUpdateWhenNotNewerOrOnFailure() {
        val server = stub()
        server.overrides.remove("/version.json")
        // Installed code 1 is older than the served one; code 2 is not, so the result is null.
        assertEquals("1.1", UpdateChecker.checkForUpdate(1)?.versionName)
        assertNull(UpdateChecker.checkForUpdate(2))
        server.overrides["/version.json"] = "not json"
        assertNull(UpdateChecker.checkForUpdate(1))
        // However the down server fails the request, the checker's catch-all returns null.
        server.down = true
        assertNull(UpdateChecker.checkForUpdate(1))
    }
}
