/*
 * Hosts the app's root composable, which moves through three stages: a splash screen, an
 * activation screen when the stored activation is absent or cannot be renewed, and the home screen
 * with an optional player overlay and an update dialog. On first composition one effect checks
 * activation and looks for an update in parallel. It hides the splash once at least three seconds
 * have passed and the activation check has finished. The home stage keeps the open player, the
 * name of the playing channel and at most one pending scheduled launch per channel name, and its
 * callbacks update these together with the HomeViewModel's tab, category and pre-schedule fields.
 */
package com.app.noodtayo

import android.os.Build
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.noodtayo.data.ActivationManager
import com.app.noodtayo.data.ActivationResult
import com.app.noodtayo.data.ActivationState
import com.app.noodtayo.data.Channel
import com.app.noodtayo.ui.activation.ActivationScreen
import com.app.noodtayo.ui.home.HomeScreen
import com.app.noodtayo.ui.home.HomeViewModel
import com.app.noodtayo.ui.home.backgroundColor
import com.app.noodtayo.ui.player.PlayerScreen
import com.app.noodtayo.update.UpdateChecker
import com.app.noodtayo.update.UpdateDialog
import com.app.noodtayo.update.VersionInfo
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun NoodTayoApp() {
    val context = LocalContext.current
    val activationManager = remember { ActivationManager(context) }
    var showSplash by remember { mutableStateOf(true) }
    // Null means the check has not finished. The splash waits for that check, so afterwards the
    // value is true or false, and only false routes to the activation screen.
    var isActivated by remember { mutableStateOf<Boolean?>(null) }
    var pendingUpdate by remember { mutableStateOf<VersionInfo?>(null) }

    // Check activation state + update immediately, show splash for at least 3 seconds
    LaunchedEffect(Unit) {
        val activateJob = launch {
            isActivated = when (val state = activationManager.getLocalActivationState()) {
                is ActivationState.Valid -> true
                is ActivationState.NotActivated -> false
                is ActivationState.Expired -> {
                    val savedCode = activationManager.getSavedCode()
                    if (savedCode != null) {
                        val result = activationManager.validateCode(savedCode)
                        result is ActivationResult.Success
                    } else {
                        false
                    }
                }
            }
        }
        val updateJob = launch {
            pendingUpdate = withContext(Dispatchers.IO) {
                val currentVersion = try {
                    // longVersionCode exists from API level P and is cast to Int here; older
                    // devices read versionCode, and any exception falls back to version 1.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toInt()
                    } else {
                        @Suppress("DEPRECATION")
                        context.packageManager.getPackageInfo(context.packageName, 0).versionCode
                    }
                } catch (e: Exception) { 1 }
                // Runs on the IO dispatcher. A non-null result becomes pendingUpdate and is drawn
                // as the dialog at the end of the home stage whenever it arrives, since this job
                // is never joined.
                UpdateChecker.checkForUpdate(currentVersion)
            }
        }
        // Delaying before the join makes the splash last the longer of three seconds and the
        // activation check: a 1 s check ends the splash at about 3 s, a 5 s check at about 5 s.
        delay(3000)
        activateJob.join()
        showSplash = false
    }

    if (showSplash) {
        SplashScreen()
        return
    }

    if (isActivated == false) {
        ActivationScreen(
            onActivated = { isActivated = true }
        )
        return
    }

    val vm: HomeViewModel = viewModel()
    val scope = rememberCoroutineScope()
    var playerScreen by remember { mutableStateOf<Screen.Player?>(null) }
    var currentlyPlayingName by remember { mutableStateOf<String?>(null) }
    // scheduleMap is snapshot state, so edits recompose the player, while scheduleJobs is a plain
    // map holding the delayed launch job for each channel name.
    val scheduleMap = remember { mutableStateMapOf<String, LocalDateTime>() }
    val scheduleJobs = remember { mutableMapOf<String, Job>() }

    Box(modifier = Modifier.fillMaxSize()) {
        HomeScreen(
            vm = vm,
            hideNavBar = playerScreen != null,
            onPlay = { list, idx ->
                currentlyPlayingName = list[idx].name
                playerScreen = Screen.Player(list, idx)
            }
        )
        // The player is drawn over HomeScreen in the same Box, and HomeScreen is told to hide its
        // nav bar while a player is open.
        playerScreen?.let { screen ->
            PlayerScreen(
                channelList = screen.channelList,
                initialIndex = screen.initialIndex,
                favoriteIds = vm.favoriteIds,
                onToggleFavorite = { vm.toggleFavorite(it) },
                scheduledRecordings = scheduleMap.toMap(),
                onSetSchedule = { time, channelName, channelIdx ->
                    if (channelName != null) {
                        // Any earlier schedule for this channel is cancelled first, so a new time
                        // replaces it and a null time only clears it.
                        scheduleJobs[channelName]?.cancel()
                        scheduleJobs.remove(channelName)
                        if (time == null) {
                            scheduleMap.remove(channelName)
                        } else {
                            scheduleMap[channelName] = time
                            val capturedChannelList = screen.channelList
                            // With no channel index given, the index the player was opened at is
                            // used.
                            val capturedIndex = channelIdx ?: screen.initialIndex
                            // Capture tab/category context at time of scheduling
                            val capturedTabIndex = vm.tabIndex
                            // On tab 1 the selected category is kept; on other tabs the scheduled
                            // channel's own category is used, or null if the index is out of
                            // range.
                            val capturedCategory = if (vm.tabIndex == 1) vm.selectedCategory
                                else capturedChannelList.getOrNull(capturedIndex)?.category
                            val scheduleTimeMs = LocalDateTime.now()
                                .until(time, ChronoUnit.MILLIS)
                            // A time ten minutes ahead gives 600000 ms. A time already past gives
                            // zero or less, so no job is launched, although the entry stays in
                            // scheduleMap.
                            if (scheduleTimeMs > 0) {
                                // The job runs in the composition's coroutine scope, so it is
                                // cancelled if NoodTayoApp leaves composition.
                                scheduleJobs[channelName] = scope.launch {
                                    delay(scheduleTimeMs)
                                    scheduleMap.remove(channelName)
                                    scheduleJobs.remove(channelName)
                                    // Flag that we navigated here via a pre-schedule
                                    vm.capturePreScheduleContext(
                                        channelName = currentlyPlayingName,
                                        schedTabIndex = capturedTabIndex,
                                        schedCat = capturedCategory
                                    )
                                    // Tear down current player first, clear lastPlayedName before reopening
                                    playerScreen = null
                                    // The 300 ms gap between nulling and reopening lets the old
                                    // PlayerScreen leave composition before a new Screen.Player
                                    // instance is set.
                                    delay(300)
                                    vm.lastPlayedName = null
                                    playerScreen = Screen.Player(capturedChannelList, capturedIndex)
                                }
                            }
                        }
                    }
                },
                onChannelChanged = { channelName ->
                    currentlyPlayingName = channelName
                },
                onClosePlayer = { lastChannelName, userChannelChanged ->
                    // Mark that the last-played position is being restored
                    vm.isRestoringLastPlayed = true
                    // Capture which screen this close belongs to — used as a guard
                    // below to avoid the delayed nulling wiping a NEW player that
                    // was launched within the 150ms grace window.
                    val closingScreen = screen

                    if (vm.isScheduleSession && !userChannelChanged) {
                        // Auto-launched via schedule, channel not changed → pop back
                        vm.restorePreScheduleContext()
                    } else if (vm.isScheduleSession && userChannelChanged) {
                        // User watched a different channel during schedule session.
                        // Fall back to where the scheduled recording happened.
                        val fallbackTab = vm.scheduledTabIndex ?: 0
                        // The fallback values are read before clearPreScheduleContext is called,
                        // so they are taken as they were during the schedule session; a null tab
                        // index falls back to tab 0.
                        val fallbackCategory = vm.scheduledCategory
                        vm.clearPreScheduleContext()
                        vm.tabIndex = fallbackTab
                        // The category is restored only when returning to tab 1 with a known
                        // category; other tabs keep their current category.
                        if (fallbackTab == 1 && fallbackCategory != null) {
                            vm.selectedCategory = fallbackCategory
                            vm.lastPlayedCategory = fallbackCategory
                        }
                        vm.lastPlayedName = lastChannelName
                    } else {
                        // Normal manual session → update category and context from last played channel
                        vm.lastPlayedName = lastChannelName
                        if (vm.tabIndex == 1) vm.selectedCategory = vm.lastPlayedCategory
                    }

                    // Clear the playing name immediately; the player itself is
                    // closed after a short delay.
                    currentlyPlayingName = null
                    scope.launch {
                        // The check uses reference equality, so a newly created Screen.Player
                        // replaces the closing one even when it holds the same list and index and
                        // is not wiped.
                        delay(150)
                        // Only null when the player that's still active is the one this close
                        // was called for — if a new player was launched within the delay
                        // window, we must not wipe it.
                        if (playerScreen === closingScreen) playerScreen = null
                    }
                }
            )
        }
        // Update dialog overlay
        pendingUpdate?.let { update ->
            UpdateDialog(versionInfo = update)
        }
    }
}

@Composable
fun SplashScreen() {
    // visible starts false and flips to true in the first effect, so the alpha animates from 0 to
    // 1 over 1000 ms instead of starting fully shown.
    var visible by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { visible = true }

    val alpha by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(durationMillis = 1000)
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        // Fit scaling keeps the whole image visible, and any remaining area shows the Box's
        // backgroundColor.
        Image(
            painter = painterResource(R.drawable.splash_screen),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .alpha(alpha),
            contentScale = ContentScale.Fit
        )
    }
}
