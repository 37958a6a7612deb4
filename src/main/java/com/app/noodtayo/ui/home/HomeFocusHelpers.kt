/*
 * Gives HomeScreen one cached FocusRequester per channel name in a snapshot map. It also has
 * one-line getters and setters for the MutableState<Boolean> flags that the screen shares with its
 * key and focus handlers.
 */
package com.app.noodtayo.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.focus.FocusRequester

/** One requester per channel name, created on first use. */
internal fun SnapshotStateMap<String, FocusRequester>.getFocus(vm: HomeViewModel, name: String): FocusRequester =
    getOrPut(name) { FocusRequester() }

/**
 * Goes through getFocus on the same map, so a card and any code that later moves focus to it get
 * the same requester for a given name.
 */
internal fun getChannelFocus(
    channelFocusMap: SnapshotStateMap<String, FocusRequester>,
    vm: HomeViewModel,
    name: String
): FocusRequester = channelFocusMap.getFocus(vm, name)

/**
 * The setters below only write the flag's value; other code reads these flags to decide focus and
 * key handling.
 */
internal fun setSettingsItemFocused(focused: MutableState<Boolean>, value: Boolean) { focused.value = value }

internal fun isNotificationShown(showNotification: MutableState<Boolean>): Boolean = showNotification.value

internal fun isSettingsShown(showSettings: MutableState<Boolean>): Boolean = showSettings.value

internal fun setBellIconFocused(bellIconFocused: MutableState<Boolean>, value: Boolean) { bellIconFocused.value = value }

internal fun setSearchIconFocused(searchIconFocused: MutableState<Boolean>, value: Boolean) { searchIconFocused.value = value }

internal fun setSettingsIconFocused(settingsIconFocused: MutableState<Boolean>, value: Boolean) { settingsIconFocused.value = value }

internal fun setDismissingSettings(isDismissingSettings: MutableState<Boolean>, value: Boolean) { isDismissingSettings.value = value }
