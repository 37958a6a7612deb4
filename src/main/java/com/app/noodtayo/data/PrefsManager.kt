/*
 * Stores three settings in one Preferences DataStore file: a set of favorite IDs, an optional
 * auto-play channel name and a start-on-boot flag. Each getter reads one snapshot and supplies a
 * default when the key is absent, and each setter writes one key in a single edit. All calls
 * suspend, so they must run inside a coroutine.
 */
package com.app.noodtayo.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The delegate gives one DataStore per file name, which every PrefsManager instance shares.
 */
private val Context.dataStore by preferencesDataStore(name = "noodtayo_prefs")

class PrefsManager(private val context: Context) {
    companion object {
        private val FAV_IDS = stringSetPreferencesKey("fav_ids")
        private val AUTO_PLAY_CHANNEL = stringPreferencesKey("auto_play_channel")
        private val START_ON_BOOT = booleanPreferencesKey("start_on_boot")
    }

    // first() returns the current value once instead of following later changes.
    suspend fun getFavorites(): Set<String> =
        context.dataStore.data.map { it[FAV_IDS] ?: emptySet() }.first()

    suspend fun setFavorites(ids: Set<String>) {
        context.dataStore.edit { it[FAV_IDS] = ids }
    }

    suspend fun getAutoPlayChannel(): String? =
        context.dataStore.data.map { it[AUTO_PLAY_CHANNEL] }.first()

    suspend fun setAutoPlayChannel(name: String?) {
        context.dataStore.edit { 
            // Removing the key, rather than storing a value, makes getAutoPlayChannel return null
            // again.
            if (name == null) it.remove(AUTO_PLAY_CHANNEL)
            else it[AUTO_PLAY_CHANNEL] = name
        }
    }

    suspend fun getStartOnBoot(): Boolean =
        context.dataStore.data.map { it[START_ON_BOOT] ?: false }.first()

    suspend fun setStartOnBoot(enabled: Boolean) {
        context.dataStore.edit { it[START_ON_BOOT] = enabled }
    }
}
