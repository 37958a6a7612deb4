/*
 * Draws the TV home screen: sidebar tabs, a top bar with search, notifications and settings, and
 * the channel list, with a category column on the second tab. Two overlays, one for a notification
 * and one for settings, sit on top. Most state lives in HomeViewModel or in remembered
 * MutableStates that are handed by reference to HomeBackKeyHandler and the focus helpers, so
 * changes on either side are seen by both. Keys reach the root's preview handler first, then the
 * focused element, and last the root's own handler. LaunchedEffects move focus after loading,
 * auto-play, the player closing or an overlay opening.
 */
package com.app.noodtayo.ui.home

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.noodtayo.data.AppNotification
import com.app.noodtayo.data.Channel
import com.app.noodtayo.data.ChannelRepository
import com.app.noodtayo.data.NotificationManager
import com.app.noodtayo.data.PrefsManager
import com.app.noodtayo.ui.player.isOkKey
import com.app.noodtayo.ui.player.requestFocusAfterDelay
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Background of whichever element has focus; a channel card that is not focused uses selectedColor
 * instead.
 */
private val focusedColor = Color.White.copy(alpha = 0.22f)
private val selectedColor = Color.White.copy(alpha = 0.08f)
private val dimText = Color.White.copy(alpha = 0.54f)
// Keeps a focused card below the top edge of the list.
internal const val FOCUS_SCROLL_OFFSET = -280

/**
 * hideNavBar true removes the sidebar and top bar; when it turns false, the last played card gets
 * focus back. onPlay receives the list being shown and the index chosen in it.
 */
@Composable
fun HomeScreen(vm: HomeViewModel, hideNavBar: Boolean, onPlay: (List<Channel>, Int) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val keyboardController = LocalSoftwareKeyboardController.current
    val notificationManager = remember { NotificationManager(context) }
    val prefs = remember { PrefsManager(context) }

    val channelListState = rememberLazyListState()
    val categoryListState = rememberLazyListState()
    val settingsListState = rememberLazyListState()
    // One requester per sidebar tab, in the order ALL, CATEGORIES, FAVORITES, so
    // tabFocusRequesters[vm.tabIndex] is always the tab now shown.
    val tabFocusRequesters = remember { List(3) { FocusRequester() } }
    // Keyed on the categories list, so it is rebuilt when that list changes and index i always
    // matches category i.
    val categoryFocusRequesters = remember(vm.categories) { List(vm.categories.size) { FocusRequester() } }
    // Keyed by channel name, so two channels with the same name share one requester.
    val channelFocusMap = remember { mutableStateMapOf<String, FocusRequester>() }
    val searchFocusRequester = remember { FocusRequester() }
    val searchFieldFocusRequester = remember { FocusRequester() }
    val bellFocusRequester = remember { FocusRequester() }
    val settingsFocusRequester = remember { FocusRequester() }
    val retryFocusRequester = remember { FocusRequester() }
    val notificationFocusRequester = remember { FocusRequester() }
    val settingsItemFocusRequester = remember { FocusRequester() }

    // These flags are passed by reference to the back handler and the wait helpers, which read and
    // reset them outside this function.
    val showSettings = remember { mutableStateOf(false) }
    val showNotification = remember { mutableStateOf(false) }
    val searchText = remember { mutableStateOf("") }
    val pendingFocusSearchIcon = remember { mutableStateOf(false) }
    val searchIconFocused = remember { mutableStateOf(false) }
    val bellIconFocused = remember { mutableStateOf(false) }
    val settingsIconFocused = remember { mutableStateOf(false) }
    val isDismissingSettings = remember { mutableStateOf(false) }
    // Holds one of "sidebar", "categoryList", "channelList" or "channelListFromCategory", set by
    // whichever element last gained focus.
    val focusZone = remember { mutableStateOf("sidebar") }
    // Starts at 0 and is only passed on to HomeBackKeyHandler, which keeps the time of the last
    // Back there.
    val lastBackTime = remember { mutableLongStateOf(0L) }
    // Shared by all cards, so the OK release after a hold never plays the card that took focus.
    val favoriteDone = remember { mutableStateOf(false) }
    // The running long-press timer for the card under an OK press; null when no press is being
    // timed.
    val holdJob = remember { mutableStateOf<Job?>(null) }

    // Stays null until the fetch returns something; while it is null the bell button does nothing
    // and the overlay shows empty text.
    var notification by remember { mutableStateOf<AppNotification?>(null) }
    var hasUnread by remember { mutableStateOf(false) }
    // null stands for the "None" row in the settings list.
    var autoPlayName by remember { mutableStateOf<String?>(null) }
    var startOnBoot by remember { mutableStateOf(false) }

    // Records the category before playing only on the CATEGORIES tab, so the other tabs leave
    // lastPlayedCategory as it was.
    fun play(list: List<Channel>, index: Int) {
        // MainActivityKt restores selectedCategory from lastPlayedCategory when the player closes.
        if (vm.tabIndex == 1) vm.lastPlayedCategory = vm.selectedCategory
        onPlay(list, index)
    }

    // Runs FocusFirstChannel in the screen's scope, so key and OK callbacks can ask for it without
    // suspending.
    fun focusFirstChannel() {
        scope.launch { FocusFirstChannel(vm.filteredList, channelFocusMap, vm)() }
    }

    // Built again at each recomposition, so it always sees the current hideNavBar while sharing
    // the same state holders as the code below.
    val backKeyHandler = HomeBackKeyHandler(
        hideNavBar, vm, context, channelListState, scope, tabFocusRequesters, categoryFocusRequesters,
        showSettings, showNotification, searchText, pendingFocusSearchIcon, searchIconFocused,
        bellIconFocused, settingsIconFocused, channelFocusMap, focusZone, categoryListState, lastBackTime
    )

    // Runs once when the screen enters composition; hasUnread stays false when no notification is
    // fetched.
    LaunchedEffect(Unit) {
        notification = notificationManager.fetchNotification()
        hasUnread = notification?.let { notificationManager.hasUnread(it.messageNumber) } ?: false
    }

    // Does nothing while loading. A failed load focuses Retry. A successful one focuses the first
    // channel only when no channel was played before, because the hideNavBar effect below restores
    // focus to that one.
    LaunchedEffect(vm.loading, vm.loadError) {
        if (vm.loading) return@LaunchedEffect
        if (vm.loadError) {
            requestFocusAfterDelay(retryFocusRequester)
        } else if (vm.lastPlayedName == null) {
            FocusFirstChannel(vm.filteredList, channelFocusMap, vm)()
        }
    }

    // Looks for the channel in the list now shown and falls back to all channels when it is not
    // there. For example, on FAVORITES without that channel, index is taken from allChannels. An
    // index of -1 skips playing, and consumeAutoPlay is called either way.
    LaunchedEffect(vm.autoPlayTriggered) {
        if (!vm.autoPlayTriggered) return@LaunchedEffect
        val name = vm.autoPlayChannel
        val list = vm.filteredList.takeIf { l -> l.any { it.name == name } } ?: vm.allChannels
        val index = list.indexOfFirst { it.name == name }
        if (index != -1) play(list, index)
        vm.consumeAutoPlay()
    }

    // When the player closes, focus goes back to the card that was playing.
    LaunchedEffect(hideNavBar) {
        // Returns while the player is showing, so isRestoringLastPlayed stays as it is until the
        // player closes.
        if (hideNavBar) return@LaunchedEffect
        val name = vm.lastPlayedName
        val index = vm.filteredList.indexOfFirst { it.name == name }
        // No focus moves when nothing was played or the channel is no longer in the current list.
        if (name != null && index != -1) {
            // A failed scroll is ignored, so the focus request is still made.
            try { channelListState.scrollToItem(index) } catch (_: Exception) {}
            requestFocusAfterDelay(channelFocusMap.getFocus(vm, name))
        }
        // Cleared after every close, whether or not a card was found.
        vm.isRestoringLastPlayed = false
    }

    // A one-shot flag: resetting it to false after focusing means the next true is a new key
    // change and runs the effect again.
    LaunchedEffect(pendingFocusSearchIcon.value) {
        if (!pendingFocusSearchIcon.value) return@LaunchedEffect
        requestFocusAfterDelay(searchFocusRequester)
        pendingFocusSearchIcon.value = false
    }

    LaunchedEffect(vm.isSearchOpen) {
        if (!vm.isSearchOpen) return@LaunchedEffect
        // Focuses the text field each time search opens; closing it leaves focus alone.
        requestFocusAfterDelay(searchFieldFocusRequester)
    }

    LaunchedEffect(showNotification.value) {
        if (!showNotification.value) return@LaunchedEffect
        requestFocusAfterDelay(notificationFocusRequester)
    }

    LaunchedEffect(showSettings.value) {
        if (!showSettings.value) return@LaunchedEffect
        // Reads both settings from prefs at each opening, so the overlay shows what is stored and
        // not an earlier local value.
        autoPlayName = prefs.getAutoPlayChannel()
        startOnBoot = prefs.getStartOnBoot()
        // Scrolls to the top before focusing, because only the first row, "None", carries
        // settingsItemFocusRequester.
        settingsListState.scrollToItem(0)
        requestFocusAfterDelay(settingsItemFocusRequester)
    }

    // Built at each key, so Enter sees the text and the results of that moment, not of the last frame.
    fun searchKeyHandler() = SearchKeyHandler(
        keyboardController = keyboardController,
        onKeyboardDismissed = { vm.executeSearch(searchText.value) },
        text = searchText.value,
        onFocusAllChannels = { focusFirstChannel() },
        filteredList = vm.filteredList,
        onFocusFirstResult = { focusFirstChannel() },
        onFocusSearchIcon = { pendingFocusSearchIcon.value = true }
    )

    // onPreviewKeyEvent sees each key before any child does, while onKeyEvent only gets keys that
    // no child consumed.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .onPreviewKeyEvent(backKeyHandler)
            .onKeyEvent { event ->
                // HomeBackKeyHandler leaves the second Back in the sidebar unconsumed: exit.
                if (event.type == KeyEventType.KeyDown && event.key == Key.Back && !hideNavBar &&
                    focusZone.value == "sidebar" && !showSettings.value && !showNotification.value
                ) {
                    (context as? Activity)?.finish()
                    // Consumes the Back key so nothing else acts on it after the activity
                    // finishes.
                    true
                } else false
            }
    ) {
        Row(modifier = Modifier.fillMaxSize()) {
            if (!hideNavBar) {
                Column(
                    modifier = Modifier
                        .width(150.dp)
                        .fillMaxHeight()
                        .background(Color.Black.copy(alpha = 0.35f))
                        .padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // The list position i is the tab index stored in vm.tabIndex.
                    listOf("ALL", "CATEGORIES", "FAVORITES").forEachIndexed { i, label ->
                        var focused by remember { mutableStateOf(false) }
                        HomeButton(
                            label = label,
                            focused = focused,
                            selected = vm.tabIndex == i,
                            modifier = Modifier
                                .fillMaxWidth()
                                .focusRequester(tabFocusRequesters[i])
                                .onFocusChanged {
                                    // Focusing a tab selects it, which is why onOk is empty. The
                                    // channel list scrolls to the top only when the tab actually
                                    // changes.
                                    focused = it.isFocused
                                    if (it.isFocused) {
                                        focusZone.value = "sidebar"
                                        if (vm.tabIndex != i) {
                                            vm.tabIndex = i
                                            scope.launch { scrollChannelListToTop(channelListState) }
                                        }
                                    }
                                },
                            onOk = {}
                        )
                    }
                }
            }

            // Takes all the width the sidebar leaves, or the full width when it is hidden.
            Column(modifier = Modifier.weight(1f).fillMaxHeight()) {
                if (!hideNavBar) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        HomeButton(
                            label = if (vm.isSearchActive && !vm.isSearchOpen) "SEARCH: ${vm.searchQuery}" else "SEARCH",
                            focused = searchIconFocused.value,
                            modifier = Modifier
                                .focusRequester(searchFocusRequester)
                                .onFocusChanged { setSearchIconFocused(searchIconFocused, it.isFocused) },
                            onOk = { vm.isSearchOpen = true }
                        )
                        if (vm.isSearchOpen) {
                            BasicTextField(
                                value = searchText.value,
                                onValueChange = {
                                    // Results follow the text, so SearchKeyHandler sees them on Enter.
                                    searchText.value = it
                                    vm.searchQuery = it
                                    vm.isSearchActive = it.isNotEmpty()
                                },
                                singleLine = true,
                                textStyle = TextStyle(color = textPrimary, fontSize = 10.sp, fontFamily = interFont),
                                cursorBrush = SolidColor(Color.White),
                                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                                keyboardActions = KeyboardActions(onSearch = {
                                    // The on-screen keyboard's search key acts as Enter.
                                    searchKeyHandler()(
                                        android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER)
                                    )
                                }),
                                modifier = Modifier
                                    .width(220.dp)
                                    .background(Color.White.copy(alpha = 0.12f), RoundedCornerShape(4.dp))
                                    .border(1.dp, Color.White.copy(alpha = 0.5f), RoundedCornerShape(4.dp))
                                    .padding(horizontal = 10.dp, vertical = 6.dp)
                                    .focusRequester(searchFieldFocusRequester)
                                    .onPreviewKeyEvent { searchKeyHandler()(it.nativeKeyEvent) }
                            )
                        }
                        Spacer(modifier = Modifier.weight(1f))
                        HomeButton(
                            label = "NOTIFICATIONS",
                            focused = bellIconFocused.value,
                            badge = hasUnread,
                            modifier = Modifier
                                .focusRequester(bellFocusRequester)
                                .onFocusChanged { setBellIconFocused(bellIconFocused, it.isFocused) },
                            onOk = {
                                notification?.let {
                                    showNotification.value = true
                                    notificationManager.markAsRead(it.messageNumber)
                                    hasUnread = false
                                }
                            }
                        )
                        HomeButton(
                            label = "SETTINGS",
                            focused = settingsIconFocused.value,
                            modifier = Modifier
                                .focusRequester(settingsFocusRequester)
                                .onFocusChanged { setSettingsIconFocused(settingsIconFocused, it.isFocused) },
                            onOk = { if (!isDismissingSettings.value) showSettings.value = true }
                        )
                    }
                }

                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // Loading comes first, then the error, so the list is drawn only after a load
                    // that ended without error.
                    when {
                        vm.loading -> CircularProgressIndicator(color = Color.White, modifier = Modifier.size(32.dp))
                        vm.loadError -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("Could not load channels.", color = textPrimary, fontSize = 11.sp, fontFamily = interFont)
                            Spacer(modifier = Modifier.height(10.dp))
                            var focused by remember { mutableStateOf(false) }
                            HomeButton(
                                label = "RETRY",
                                focused = focused,
                                modifier = Modifier
                                    .focusRequester(retryFocusRequester)
                                    .onFocusChanged { focused = it.isFocused },
                                onOk = { vm.loadData() }
                            )
                        }
                        else -> Row(modifier = Modifier.fillMaxSize()) {
                            // The category column shows only on the CATEGORIES tab and is hidden
                            // while a search is active.
                            if (vm.tabIndex == 1 && !vm.isSearchActive) {
                                LazyColumn(
                                    state = categoryListState,
                                    modifier = Modifier.width(180.dp).fillMaxHeight().padding(horizontal = 8.dp)
                                ) {
                                    itemsIndexed(vm.categories) { i, category ->
                                        var focused by remember { mutableStateOf(false) }
                                        HomeButton(
                                            label = category,
                                            focused = focused,
                                            selected = vm.selectedCategory == category,
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .padding(vertical = 2.dp)
                                                .focusRequester(categoryFocusRequesters[i])
                                                .focusProperties { left = tabFocusRequesters[1] }
                                                .onFocusChanged {
                                                    focused = it.isFocused
                                                    if (it.isFocused) focusZone.value = "categoryList"
                                                },
                                            onOk = {
                                                vm.selectedCategory = category
                                                scope.launch { scrollChannelListToTop(channelListState) }
                                                focusFirstChannel()
                                            }
                                        )
                                    }
                                }
                            }
                            LazyColumn(
                                state = channelListState,
                                modifier = Modifier.weight(1f).fillMaxHeight().padding(horizontal = 8.dp)
                            ) {
                                // The index here is the position in vm.filteredList, the same list
                                // play() later gets.
                                itemsIndexed(vm.filteredList) { index, channel ->
                                    var focused by remember { mutableStateOf(false) }
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(vertical = 2.dp)
                                            .background(if (focused) focusedColor else selectedColor, RoundedCornerShape(4.dp))
                                            .border(
                                                1.dp,
                                                if (focused) Color.White.copy(alpha = 0.6f) else Color.Transparent,
                                                RoundedCornerShape(4.dp)
                                            )
                                            .focusRequester(channelFocusMap.getFocus(vm, channel.name))
                                            .focusProperties { if (vm.tabIndex != 1) left = tabFocusRequesters[vm.tabIndex] }
                                            .onFocusChanged {
                                                focused = it.isFocused
                                                if (it.isFocused) {
                                                    // The zone records whether the card was reached on
                                                    // the CATEGORIES tab, which the back handler reads.
                                                    focusZone.value = if (vm.tabIndex == 1) "channelListFromCategory" else "channelList"
                                                    // Each focused card is scrolled into place with the
                                                    // shared offset, so it stays clear of the top edge.
                                                    scope.launch { tvChannelScrollEffect(channelListState, index, FOCUS_SCROLL_OFFSET) }
                                                }
                                            }
                                            .onKeyEvent { event ->
                                                if (!isOkKey(event.key)) return@onKeyEvent false
                                                when (event.type) {
                                                    KeyEventType.KeyDown -> {
                                                        // Key-down repeats while OK is held. This guard
                                                        // starts one timer per press: none while one is
                                                        // running, and none after the long press has fired
                                                        // until the release resets favoriteDone.
                                                        if (holdJob.value == null && !favoriteDone.value) {
                                                            holdJob.value = scope.launch {
                                                                tvChannelHoldEffect(
                                                                    onLongPress = {
                                                                        val removing = vm.tabIndex == 2 && vm.favoriteIds.contains(channel.name)
                                                                        vm.toggleFavorite(channel.name)
                                                                        if (removing) scope.launch {
                                                                            // Launched on its own so the focus move runs after
                                                                            // the toggle has changed the list.
                                                                            focusChannelAfterRemoval(vm, tabFocusRequesters, index, channelListState, channelFocusMap)
                                                                        }
                                                                    },
                                                                    favoriteDone = favoriteDone,
                                                                    holdJob = holdJob
                                                                )
                                                            }
                                                        }
                                                        true
                                                    }
                                                    KeyEventType.KeyUp -> {
                                                        // A release after a long press only clears the flag,
                                                        // so the hold does not also play.
                                                        if (favoriteDone.value) {
                                                            favoriteDone.value = false
                                                        } else holdJob.value?.let {
                                                            // Released before two seconds: a short press plays.
                                                            it.cancel()
                                                            holdJob.value = null
                                                            // Plays from the list as it is at release time,
                                                            // using this card's position.
                                                            play(vm.filteredList, index)
                                                        }
                                                        true
                                                    }
                                                    else -> false
                                                }
                                            }
                                            .focusable()
                                            .padding(horizontal = 10.dp, vertical = 8.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // Shown numbers start at 1, so the card at index 0 reads
                                        // "1".
                                        Text("${index + 1}", color = dimText, fontSize = 9.sp, fontFamily = interFont, modifier = Modifier.width(28.dp))
                                        Column(modifier = Modifier.weight(1f)) {
                                            Text(channel.name, color = textPrimary, fontSize = 10.sp, fontWeight = FontWeight.SemiBold, fontFamily = interFont)
                                            Text(channel.category, color = dimText, fontSize = 8.sp, fontFamily = interFont)
                                        }
                                        // The badge depends only on the channel's dateAdded, as
                                        // judged by ChannelRepository.isNew.
                                        if (ChannelRepository.isNew(channel.dateAdded)) {
                                            Text(
                                                "NEW",
                                                color = textPrimary,
                                                fontSize = 7.sp,
                                                fontWeight = FontWeight.Bold,
                                                fontFamily = interFont,
                                                modifier = Modifier
                                                    .background(Color(0xFFD32F2F), RoundedCornerShape(3.dp))
                                                    .padding(horizontal = 5.dp, vertical = 2.dp)
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The overlay's column takes focus from the showNotification effect and consumes every
        // key, so nothing under it reacts.
        if (showNotification.value) {
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)), contentAlignment = Alignment.Center) {
                Column(
                    modifier = Modifier
                        .width(320.dp)
                        .background(Color(0xFF1C1C20), RoundedCornerShape(8.dp))
                        .border(1.dp, Color.White.copy(alpha = 0.5f), RoundedCornerShape(8.dp))
                        .focusRequester(notificationFocusRequester)
                        .onKeyEvent { event ->
                            if (event.type == KeyEventType.KeyDown && event.key == Key.Back) {
                                // The overlay is hidden first; the launched helper then waits and
                                // puts focus back on the bell, using the icon and dismissing flags
                                // it is given.
                                showNotification.value = false
                                scope.launch {
                                    WaitForNotificationAndFocusBell(
                                        bellFocusRequester, showNotification, bellIconFocused,
                                        searchIconFocused, settingsIconFocused, isDismissingSettings
                                    )()
                                }
                            }
                            // Every key stays in the overlay while it is shown.
                            true
                        }
                        .focusable()
                        .padding(16.dp)
                ) {
                    // Both texts fall back to empty when there is no notification.
                    Text(notification?.title ?: "", color = textPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = interFont)
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(notification?.body ?: "", color = textPrimary, fontSize = 9.sp, fontFamily = interFont, lineHeight = 13.sp)
                }
            }
        }

        if (showSettings.value) {
            // "None" always comes first and the names follow in sorted order. For example,
            // channels B and A give None, A, B; duplicate names appear twice.
            val names = listOf("None") + vm.allChannels.map { it.name }.sorted()
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)), contentAlignment = Alignment.Center) {
                Column(
                    modifier = Modifier
                        .width(320.dp)
                        .background(Color(0xFF1C1C20), RoundedCornerShape(8.dp))
                        .border(1.dp, Color.White.copy(alpha = 0.5f), RoundedCornerShape(8.dp))
                        .onKeyEvent { event ->
                            when {
                                event.type == KeyEventType.KeyDown && event.key == Key.Back -> {
                                    // The dismissing flag is set before the overlay hides, so the
                                    // settings button ignores OK until WaitForSettingsAndFocus
                                    // finishes.
                                    setDismissingSettings(isDismissingSettings, true)
                                    showSettings.value = false
                                    scope.launch { WaitForSettingsAndFocus(settingsFocusRequester, showSettings, isDismissingSettings)() }
                                    true
                                }
                                // Left and Right would leave the overlay.
                                event.key == Key.DirectionLeft || event.key == Key.DirectionRight -> true
                                else -> false
                            }
                        }
                        .padding(16.dp)
                ) {
                    Text("AUTO-PLAY CHANNEL", color = dimText, fontSize = 9.sp, fontWeight = FontWeight.Bold, fontFamily = interFont)
                    Spacer(modifier = Modifier.height(6.dp))
                    LazyColumn(state = settingsListState, modifier = Modifier.fillMaxWidth().height(200.dp)) {
                        itemsIndexed(names) { i, name ->
                            val focused = remember { mutableStateOf(false) }
                            // Row 0 maps to null. A null autoPlayName therefore marks "None" as
                            // selected, and saving it stores null.
                            val choice = if (i == 0) null else name
                            HomeButton(
                                label = name,
                                focused = focused.value,
                                selected = autoPlayName == choice,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .then(if (i == 0) Modifier.focusRequester(settingsItemFocusRequester) else Modifier)
                                    .focusProperties { if (i == 0) up = FocusRequester.Cancel }
                                    .onFocusChanged { FocusScrollHandler(scope, focused, names, name, settingsListState)(it) },
                                onOk = {
                                    autoPlayName = choice
                                    scope.launch { prefs.setAutoPlayChannel(choice) }
                                }
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                    var bootFocused by remember { mutableStateOf(false) }
                    HomeButton(
                        label = "START ON BOOT: " + if (startOnBoot) "ON" else "OFF",
                        focused = bootFocused,
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusProperties { down = FocusRequester.Cancel }
                            .onFocusChanged { bootFocused = it.isFocused },
                        onOk = {
                            startOnBoot = !startOnBoot
                            val enabled = startOnBoot
                            scope.launch { prefs.setStartOnBoot(enabled) }
                        }
                    )
                }
            }
        }
    }
}

/** A focusable label: lighter background when focused, a faint one when selected. */
@Composable
private fun HomeButton(
    label: String,
    focused: Boolean,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    badge: Boolean = false,
    onOk: () -> Unit
) {
    // The key handler comes before focusable, so OK reaches it only while this box has focus.
    Box(
        modifier = modifier
            .background(
                if (focused) focusedColor else if (selected) selectedColor else Color.Transparent,
                RoundedCornerShape(4.dp)
            )
            .border(1.dp, if (focused) Color.White.copy(alpha = 0.6f) else Color.Transparent, RoundedCornerShape(4.dp))
            .onKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown && isOkKey(event.key)) {
                    // Acts on key-down only and consumes it; any other key is passed on.
                    onOk(); true
                } else false
            }
            .focusable()
            .padding(horizontal = 10.dp, vertical = 6.dp)
    ) {
        Row {
            Text(label, color = textPrimary, fontSize = 10.sp, fontFamily = interFont)
            // The unread dot
            if (badge) {
                Spacer(modifier = Modifier.width(4.dp))
                // A 6 dp dot shown only while badge is true.
                Box(modifier = Modifier.size(6.dp).background(Color(0xFFFF3B30), CircleShape))
            }
        }
    }
}
