package com.app.noodtayo.ui.home

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Key handler for the home screen: back navigation between zones,
 * and blocking DPAD up/down while the search overlay is open.
 */
internal class HomeBackKeyHandler(
    private val isPlayerActive: Boolean,
    private val vm: HomeViewModel,
    private val context: Context,
    private val channelListState: LazyListState,
    private val scope: CoroutineScope,
    private val tabFocusRequesters: List<FocusRequester>,
    private val categoryFocusRequesters: List<FocusRequester>,
    private val showSettingsState: MutableState<Boolean>,
    private val showNotificationState: MutableState<Boolean>,
    private val searchTextState: MutableState<String>,
    private val pendingFocusSearchIconState: MutableState<Boolean>,
    private val searchIconFocusedState: MutableState<Boolean>,
    private val bellIconFocusedState: MutableState<Boolean>,
    private val settingsIconFocusedState: MutableState<Boolean>,
    private val channelFocusMap: SnapshotStateMap<String, FocusRequester>,
    private val focusZoneState: MutableState<String>,
    private val categoryListState: LazyListState,
    private val lastBackTimeState: MutableLongState
) : (KeyEvent) -> Boolean {

    /**
     * Lets an instance be passed directly as a key-event callback. True consumes the event and
     * false lets it continue to other handlers.
     */
    override fun invoke(event: KeyEvent): Boolean = handleKeyEvent(event)

    private fun handleKeyEvent(event: KeyEvent): Boolean {
        // While the player is active, every key goes untouched to other handlers.
        if (isPlayerActive) return false

        // EXIT / BACK HANDLING
        if (event.type == KeyEventType.KeyDown && event.key == Key.Back) {

            // 1️⃣ Settings overlay → close
            if (showSettingsState.value) return false

            // 2️⃣ Notification overlay → close
            if (showNotificationState.value) return false

            // 3️⃣ Search OVERLAY open → close search, restore UI
            if (vm.isSearchOpen) {
                // hide keyboard first
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The safe calls pass a null token when the context is not an Activity or nothing
                // has focus.
                imm.hideSoftInputFromWindow((context as? Activity)?.currentFocus?.windowToken, 0)

                if (vm.isSearchActive) {
                    // results are shown → clear text
                    searchTextState.value = ""
                    vm.closeSearch()
                    channelListState.requestScrollToItem(0, 0)
                    // Marking the search icon focused means the next Back hits the header-icon
                    // branch instead of zone navigation.
                    pendingFocusSearchIconState.value = true
                    searchIconFocusedState.value = true
                } else {
                    // empty state → full search exit
                    searchTextState.value = ""
                    vm.closeSearch()
                    channelListState.requestScrollToItem(0, 0)
                    pendingFocusSearchIconState.value = true
                    searchIconFocusedState.value = true
                }
                return true
            }

            // 4️⃣ Search results open → close results, clear text
            if (vm.isSearchActive) {
                searchTextState.value = ""
                vm.closeSearch()
                channelListState.requestScrollToItem(0, 0)
                pendingFocusSearchIconState.value = true
                searchIconFocusedState.value = true
                return true
            }

            // 5️⃣ Header icons focused → return to first channel
            if (
                bellIconFocusedState.value ||
                settingsIconFocusedState.value ||
                searchIconFocusedState.value
            ) {
                // Flags are cleared before the focus attempt, so a failed request still lets the
                // next Back reach zone navigation.
                bellIconFocusedState.value = false
                settingsIconFocusedState.value = false
                searchIconFocusedState.value = false

                // With no channels, focus stays put but Back is still consumed.
                val filtered = vm.filteredList
                if (filtered.isNotEmpty()) {
                    try {
                        channelFocusMap.getFocus(vm, filtered[0].name).requestFocus()
                    } catch (_: Exception) {
                    }
                }
                return true
            }

            // 6️⃣ Main navigation logic
            when (focusZoneState.value) {

                // BACK FROM CHANNEL LIST to TOP LEVEL CATEGORY
                "channelList" -> {

                    // scrollToItem suspends, so it runs in the scope. The tab focus request below
                    // does not wait for the scroll.
                    scope.launch {
                        scrollChannelListToTop(channelListState)
                    }

                    // Move focus to the current tab
                    try {
                        // An out-of-range tab index throws, and the exception is swallowed. Back
                        // is consumed either way.
                        tabFocusRequesters[vm.tabIndex].requestFocus()
                    } catch (_: Exception) {
                    }

                    return true
                }
                // BACK FROM CATEGORY LIST to TOP LEVEL CATEGORY
                "categoryList" -> {
                    // An empty string clears the selected category.
                    vm.selectedCategory = ""

                    scope.launch {
                        scrollCategoryListToTop(categoryListState)
                    }

                    // Move focus to the category tab
                    try {
                        tabFocusRequesters[1].requestFocus()
                    } catch (_: Exception) {
                    }
                    return true
                }
                // BACK FROM CHANNEL LIST when opened from CATEGORY
                // Goal: Return to the specific category item that was previously selected.
                "channelListFromCategory" -> {
                    // The zone changes before the async work, so a second Back takes the
                    // categoryList branch.
                    focusZoneState.value = "categoryList"

                    scope.launch {
                        channelListState.scrollToItem(0, 0)
                    }

                    // Find the selected category index
                    val filteredChannels = vm.filteredList
                    // The selected category is inferred from the first filtered channel. An empty
                    // list gives -1.
                    val firstChannel = filteredChannels.firstOrNull()
                    val selectedCatIndex = if (firstChannel != null) {
                        vm.categories.indexOf(firstChannel.category)
                    } else -1

                    // indexOf returns -1 for an unknown category, and the size check keeps the
                    // index inside the requester list. Either failure falls back to the category
                    // tab.
                    if (selectedCatIndex != -1 && selectedCatIndex < categoryFocusRequesters.size) {
                        scope.launch {
                            focusCategoryItemWithChannelReset(
                                channelListState,
                                selectedCatIndex,
                                categoryFocusRequesters,
                                categoryListState
                            )
                        }
                    } else {
                        // Fallback: focus the category tab
                        try {
                            tabFocusRequesters[1].requestFocus()
                        } catch (_: Exception) {
                        }
                    }
                    return true
                }

                // BACK FROM SIDEBAR
                "sidebar" -> {
                    // Example: a press at 10000 ms stores that time and shows the toast. A press
                    // at 11500 ms (1500 ≤ 2000) falls through to return false. A press at 12500 ms
                    // instead warns again and restores the window.
                    val currentTime = System.currentTimeMillis()

                    // If pressed more than once within 2 seconds (2000ms), trigger the exit
                    if (currentTime - lastBackTimeState.longValue <= 2000) {
                        // Allow the system to handle closing the app
                    } else {
                        // First back press: Update time and show the Toast warning
                        lastBackTimeState.longValue = currentTime
                        Toast.makeText(
                            context,
                            "Press again to exit",
                            Toast.LENGTH_SHORT
                        ).show()

                        // Return true to "consume" the event so the app doesn't close yet
                        return true
                    }
                }
            }
        }

        // SEARCH OVERLAY SAFETY (prevent DPAD focus steal)
        if (!isPlayerActive && vm.isSearchOpen) {
            // Only KeyDown of Up/Down is consumed. Left/Right, KeyUp and other keys still reach
            // focus handling.
            if (
                event.type == KeyEventType.KeyDown &&
                (event.key == Key.DirectionDown || event.key == Key.DirectionUp)
            ) {
                return true // consume
            }
        }
        // Non-KeyDown events, other keys and unlisted zone names all pass through unconsumed.
        return false
    }
}
