/*
 * Draws a full-screen dimmed overlay with a centred card that names the offered version and holds
 * one UPDATE text, which acts as the button. On first composition the button takes focus and
 * captures it, so remote keys reach it while the screen behind keeps loading. Activating the
 * button fires an ACTION_VIEW intent on the version's apkUrl. The dialog has no dismiss path of
 * its own and stays while its caller composes it.
 */
package com.app.noodtayo.update

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.noodtayo.ui.home.backgroundColor
import com.app.noodtayo.ui.home.interFont
import com.app.noodtayo.ui.home.textPrimary

/** Shows the new version and one UPDATE button that opens the APK link. */
@Composable
fun UpdateDialog(versionInfo: VersionInfo) {
    // Read here because the click lambda below is not composable and cannot read composition
    // locals itself.
    val context = LocalContext.current
    val updateFocus = remember { FocusRequester() }
    // Set by onFocusChanged; when true the button switches to black text on solid white, otherwise
    // light text on a faint white.
    var updateFocused by remember { mutableStateOf(false) }

    // The dialog keeps focus, so the screen loading behind it cannot take it away.
    LaunchedEffect(Unit) {
        // requestFocus comes first because only a focused node can capture focus, and capturing
        // keeps other requesters from taking it. An exception from either call is swallowed, which
        // leaves the dialog shown without held focus.
        try { updateFocus.requestFocus(); updateFocus.captureFocus() } catch (_: Exception) {}
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.70f)),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .background(backgroundColor, RoundedCornerShape(8.dp))
                .padding(17.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("UPDATE AVAILABLE", color = textPrimary, fontSize = 10.8.sp, fontFamily = interFont)
            Spacer(modifier = Modifier.height(8.dp))
            Text("Version ${versionInfo.versionName}", color = textPrimary, fontSize = 8.sp, fontFamily = interFont)
            Spacer(modifier = Modifier.height(14.dp))
            // focusRequester and onFocusChanged both sit before clickable, whose focus target they
            // attach to. background comes before padding, so the colour covers the whole padded 24
            // by 8 dp area.
            Text(
                "UPDATE",
                color = if (updateFocused) Color.Black else textPrimary,
                fontSize = 7.8.sp,
                fontFamily = interFont,
                modifier = Modifier
                    .background(
                        if (updateFocused) Color.White else Color.White.copy(alpha = 0.15f),
                        RoundedCornerShape(4.dp)
                    )
                    .focusRequester(updateFocus)
                    .onFocusChanged { updateFocused = it.isFocused }
                    .clickable {
                        context.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.apkUrl))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    }
                    .padding(horizontal = 24.dp, vertical = 8.dp)
            )
        }
    }
}
