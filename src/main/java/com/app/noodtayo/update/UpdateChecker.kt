package com.app.noodtayo.update

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

object UpdateChecker {

    private val VERSION_URL = System.getProperty("noodtayo.updateUrl", "https://tv-data.example/version.json")

    /**
     * Returns the served version only when it is newer than the installed one; null otherwise and
     * on any failure (no server, non-200 status, bad JSON).
     */
    fun checkForUpdate(currentVersion: Int): VersionInfo? {
        return try {
            val connection = URL(VERSION_URL).openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return null
            val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            val info = VersionInfo(
                versionCode = json.getInt("versionCode"),
                versionName = json.getString("versionName"),
                apkUrl = json.getString("apkUrl")
            )
            if (info.versionCode > currentVersion) info else null
        } catch (e: Exception) {
            null
        }
    }
}
