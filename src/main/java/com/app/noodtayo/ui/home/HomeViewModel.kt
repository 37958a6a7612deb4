/*
 * Holds the home screen's channel state as Compose snapshot state, so UI that reads these
 * properties recomposes when they change. Creating the model calls loadData, which fetches
 * channels and saved favorites and derives sorted categories. On a first load where the saved
 * auto-play channel exists, it publishes that name and raises autoPlayTriggered half a second
 * later; consumeAutoPlay resets both. filteredList computes the visible channels on each read from
 * the search, tab and category state. The pre-schedule methods save the tab, category and channel
 * when a schedule session starts, then restore or clear them.
 */
package com.app.noodtayo.ui.home

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.app.noodtayo.data.Channel
import com.app.noodtayo.data.ChannelRepository
import com.app.noodtayo.data.PrefsManager
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HomeViewModel(application: Application) : AndroidViewModel(application) {
    private val prefs = PrefsManager(application)

    var allChannels by mutableStateOf<List<Channel>>(emptyList())
        private set
    var categories by mutableStateOf<List<String>>(emptyList())
        private set
    val favoriteIds = mutableStateListOf<String>()

    var tabIndex by mutableIntStateOf(0)
    var selectedCategory by mutableStateOf("")

    var searchQuery by mutableStateOf("")
    var isSearchOpen by mutableStateOf(false)
    var isSearchActive by mutableStateOf(false)

    var loading by mutableStateOf(true)
        private set
    var loadError by mutableStateOf(false)
        private set

    var lastPlayedName by mutableStateOf<String?>(null)
    var isRestoringLastPlayed by mutableStateOf(false)
    var lastPlayedCategory by mutableStateOf("")

    var isFirstLoad by mutableStateOf(true)
        private set

    val scheduleMap = mutableStateMapOf<String, LocalDateTime>()
    val scheduleIndexMap = mutableStateMapOf<String, Int>()
    val scheduleListMap = mutableStateMapOf<String, List<Channel>>()

    var preScheduleChannelName by mutableStateOf<String?>(null)
    var preScheduleTabIndex by mutableStateOf<Int?>(null)
    var preScheduleCategory by mutableStateOf<String?>(null)
    var isScheduleSession by mutableStateOf(false)
    var scheduledTabIndex by mutableStateOf<Int?>(null)
    var scheduledCategory by mutableStateOf<String?>(null)

    var autoPlayChannel by mutableStateOf<String?>(null)
        private set
    var autoPlayTriggered by mutableStateOf(false)

    /**
     * Search wins over tabs: an active search with a non-empty query filters every channel by
     * name, ignoring case and ignoring tabIndex. Tab 1 shows nothing until a category is chosen,
     * tab 2 matches favorites by channel name, and any other index shows all channels.
     */
    val filteredList: List<Channel>
        get() = when {
            isSearchActive && searchQuery.isNotEmpty() -> {
                allChannels.filter { it.name.contains(searchQuery, ignoreCase = true) }
            }
            tabIndex == 1 -> if (selectedCategory.isEmpty()) emptyList() else allChannels.filter { it.category == selectedCategory }
            tabIndex == 2 -> allChannels.filter { favoriteIds.contains(it.name) }
            else -> allChannels
        }

    init {
        loadData()
    }

    fun loadData() {
        viewModelScope.launch {
            loading = true
            loadError = false
            try {
                val savedFavs = prefs.getFavorites()
                val channels = ChannelRepository.fetchChannels()
                // Converting to a set removes duplicates, and sorting gives natural string order,
                // so categories "Sports", "News", "Sports" become "News", "Sports".
                val uniqueCats = channels.map { it.category }.toSet().sorted()
                allChannels = channels
                categories = uniqueCats
                // Every reload clears the chosen category, so tab 1 is empty until the user picks
                // one again.
                selectedCategory = ""
                favoriteIds.clear(); favoriteIds.addAll(savedFavs)
                loading = false

                // isFirstLoad turns false only when the saved channel is found, so later reloads
                // keep checking while it is missing.
                if (!isFirstLoad) return@launch
                val autoName = prefs.getAutoPlayChannel() ?: return@launch
                val index = channels.indexOfFirst { it.name == autoName }
                if (index != -1) {
                    isFirstLoad = false
                    // The name is set before the delay, so it is already available when
                    // autoPlayTriggered flips to true.
                    autoPlayChannel = autoName
                    delay(500)
                    autoPlayTriggered = true
                }
            } catch (_: Exception) {
                loading = false
                loadError = true
            }
        }
    }

    fun toggleFavorite(name: String) {
        if (favoriteIds.contains(name)) favoriteIds.remove(name) else favoriteIds.add(name)
        // The favorites are copied when the IO coroutine runs, not at the moment of the toggle.
        viewModelScope.launch(Dispatchers.IO) { prefs.setFavorites(favoriteIds.toSet()) }
    }

    fun capturePreScheduleContext(channelName: String?, schedTabIndex: Int, schedCat: String?) {
        // Only the first capture while no context is held saves where the user was; later captures
        // update only the scheduled target. The category is kept only if tab 1 was active.
        if (preScheduleChannelName == null) {
            preScheduleChannelName = channelName
            preScheduleTabIndex = tabIndex
            preScheduleCategory = if (tabIndex == 1) selectedCategory else null
        }
        scheduledTabIndex = schedTabIndex
        scheduledCategory = schedCat
        isScheduleSession = true
    }

    fun restorePreScheduleContext() {
        preScheduleTabIndex?.let { tabIndex = it }
        // The category is applied only if the restored tab is 1.
        preScheduleCategory?.let { cat -> if (tabIndex == 1) selectedCategory = cat }
        lastPlayedName = preScheduleChannelName
        // Outside tab 1, lastPlayedCategory keeps its old value.
        if (tabIndex == 1) lastPlayedCategory = preScheduleCategory ?: ""
        clearPreScheduleContext()
    }

    fun clearPreScheduleContext() {
        preScheduleChannelName = null
        preScheduleTabIndex = null
        preScheduleCategory = null
        scheduledTabIndex = null
        scheduledCategory = null
        isScheduleSession = false
    }

    fun closeSearch() {
        isSearchOpen = false; isSearchActive = false; searchQuery = ""; tabIndex = 0
    }

    fun executeSearch(query: String) {
        // A blank query closes search completely and returns to tab 0.
        if (query.isBlank()) { closeSearch(); return }
        searchQuery = query; isSearchActive = true; isSearchOpen = false; tabIndex = 0
    }

    fun handleScheduleChanged(time: LocalDateTime?, chName: String?, chIdx: Int?, chList: List<Channel>?) {
        val name = chName ?: return
        // A null time cancels the channel's schedule in all three maps. Otherwise the index and
        // list are updated only when given, so a null leaves any earlier entry in place.
        if (time == null) { scheduleMap.remove(name); scheduleIndexMap.remove(name); scheduleListMap.remove(name) }
        else { scheduleMap[name] = time; chIdx?.let { scheduleIndexMap[name] = it }; chList?.let { scheduleListMap[name] = it } }
    }

    /**
     * Clearing both stops the same auto-play from firing again.
     */
    fun consumeAutoPlay() { autoPlayTriggered = false; autoPlayChannel = null }
}
