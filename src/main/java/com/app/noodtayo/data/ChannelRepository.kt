/*
 * Downloads the channel list as JSON over HTTP, turns each entry into a Channel, and orders the
 * result so entries whose dateAdded falls within the last week come first. fetchChannels relies on
 * isNew for that ordering, and isNew can also be called on its own.
 */
package com.app.noodtayo.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

object ChannelRepository {

    /**
     * The URL can be overridden through a JVM system property read once when the object is
     * initialised.
     */
    private val CHANNELS_URL =
        System.getProperty("noodtayo.channelsUrl", "https://tv-data.example/channels.json")

    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Runs the blocking OkHttp call on the IO dispatcher. A non-2xx status or a missing body is
     * thrown as an Exception to the caller.
     */
    suspend fun fetchChannels(): List<Channel> = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(CHANNELS_URL).build()
        val response = client.newCall(request).execute()
        if (!response.isSuccessful) {
            response.close()
            throw Exception("HTTP ${response.code}")
        }
        val json = response.body?.string() ?: throw Exception("Empty response")
        // A TypeToken keeps the generic list-of-maps type, which a plain class literal would lose.
        val type = object : TypeToken<List<Map<String, Any?>>>() {}.type
        val raw: List<Map<String, Any?>> = Gson().fromJson(json, type)
        // Gson parses untyped JSON numbers as Double, so a numeric field turned to text reads like
        // "5.0". Fields that are absent or null become "" or null.
        raw.map { map ->
            Channel(
                name = map["name"]?.toString() ?: "",
                category = map["category"]?.toString() ?: "",
                logo = map["logo"]?.toString() ?: "",
                logoLocal = map["logoLocal"]?.toString(),
                streamUrl = map["streamUrl"]?.toString() ?: "",
                dateAdded = map["dateAdded"]?.toString(),
                headers = @Suppress("UNCHECKED_CAST") (map["headers"] as? Map<String, String>),
                drm = @Suppress("UNCHECKED_CAST") (map["drm"] as? Map<String, Any>)
            )
        }.sortedByDescending { isNew(it.dateAdded) } // recently added channels first
    }

    // True when the ISO date lies no more than 7 days in the past
    fun isNew(dateStr: String?): Boolean {
        // Null or blank dates count as not new.
        if (dateStr.isNullOrBlank()) return false
        return try {
            val added = LocalDate.parse(dateStr, DateTimeFormatter.ISO_DATE)
            val today = LocalDate.now()
            // A future date gives a negative day count and so also counts as new. For example,
            // added 2 days ahead gives -2, which is at most 7.
            ChronoUnit.DAYS.between(added, today) <= 7
        } catch (e: Exception) {
            // An unparseable date is treated as not new instead of failing the whole list.
            false
        }
    }
}
