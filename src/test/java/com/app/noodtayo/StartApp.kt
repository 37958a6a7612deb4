/*
 * Launches MainActivity against the stub server on a TV-sized screen and waits for either the
 * activation screen or the home list's ALL tab. It then writes a PNG of the root node to
 * target/noodtayo-start.png and prints its absolute path. Native graphics mode lets captureToImage
 * draw real pixels.
 */
package com.app.noodtayo

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import org.robolectric.RobolectricTestRunner
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The README's start: MainActivity against the stand-ins, past the splash, as a screenshot. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = TV)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        stubs.StubServer.start()
        launchApp()
        compose.waitFor(hasText("ACTIVATE") or hasText("ALL"))
        compose.waitForIdle()
        val file = File("target/noodtayo-start.png").absoluteFile
        // PNG is lossless, so the quality argument of 100 has no effect.
        file.outputStream().use { compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
    }
}
