/*
 * Fetches a single remote announcement and keeps, in private shared preferences, the last message
 * number marked read. Callers fetch a notification, pass its messageNumber to hasUnread, then call
 * markAsRead once it is shown. That stored number is the only state shared between calls.
 */
package com.app.noodtayo.data

import android.content.Context
import android.content.SharedPreferences
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class NotificationManager(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("noodtayo_notifications", Context.MODE_PRIVATE)

    companion object {
        private val NOTIFICATION_URL = System.getProperty("noodtayo.notificationUrl", "https://tv-data.example/notification.json")
        private const val KEY_LAST_READ = "last_read_message_number"
    }

    /**
     * Returns 0 when nothing has been stored yet.
     */
    fun getLastReadMessageNumber(): Int {
        return prefs.getInt(KEY_LAST_READ, 0)
    }

    /**
     * apply writes to disk asynchronously, while the in-memory value updates at once.
     */
    fun markAsRead(messageNumber: Int) {
        prefs.edit().putInt(KEY_LAST_READ, messageNumber).apply()
    }

    /**
     * Example: with 3 stored, message 4 is unread and message 3 is not. With nothing stored, any
     * positive number counts as unread.
     */
    fun hasUnread(currentMessageNumber: Int): Boolean {
        return currentMessageNumber > getLastReadMessageNumber()
    }

    suspend fun fetchNotification(): AppNotification? = withContext(Dispatchers.IO) {
        try {
            val url = URL(NOTIFICATION_URL)
            val connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            connection.requestMethod = "GET"

            // Any status other than 200 yields null rather than an error.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                return@withContext null
            }

            val responseText = connection.inputStream.bufferedReader().use { it.readText() }
            val json = JSONObject(responseText)

            // getInt and getString throw when a key is missing. The catch below turns that, and
            // any network failure, into null.
            AppNotification(
                messageNumber = json.getInt("message_number"),
                title = json.getString("title"),
                body = json.getString("body")
            )
        } catch (e: Exception) {
            null
        }
    }
}
