/*
 * Screen destinations: home, or a player opened at an index in a channel list.
 */
package com.app.noodtayo

import com.app.noodtayo.data.Channel

sealed class Screen {
    data object Home : Screen()
    data class Player(val channelList: List<Channel>, val initialIndex: Int) : Screen()
}
