/*
 * Tracks whether this device holds a working activation code. validateCode hashes a device
 * fingerprint, posts it with the normalized code to a remote endpoint and maps the reply to an
 * ActivationResult. On HTTP 200 it stores the code and a computed expiry in private
 * SharedPreferences. getLocalActivationState reads those same keys offline to report NotActivated,
 * Valid or Expired, so it only reflects what an earlier successful validateCode or clearActivation
 * left behind.
 */
package com.app.noodtayo.data

import android.content.Context
import android.content.SharedPreferences
import android.media.MediaDrm
import android.os.Build
import android.provider.Settings
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.security.MessageDigest
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ActivationManager(private val context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // Generate device fingerprint from Widevine DRM, Android ID and hardware info
    fun getDeviceFingerprint(): String {
        // Parts are joined with a pipe in a fixed order and hashed, so a device gives the same
        // 64-character hex digest as long as each source returns the same value.
        val parts = mutableListOf<String>()

        // Widevine DRM unique ID
        try {
            val wideVineUuid = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")
            // Any exception in this block drops only this part, and the fingerprint is still built
            // from the rest.
            val mediaDrm = MediaDrm(wideVineUuid)
            val deviceId = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
            mediaDrm.release()
            if (deviceId.isNotEmpty()) {
                parts.add(deviceId.toHex())
            }
        } catch (_: Exception) {}

        // Android ID as secondary parameter
        val androidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        // A null or empty Android ID is skipped rather than added as an empty part.
        if (!androidId.isNullOrEmpty()) parts.add(androidId)

        // Hardware identifiers
        parts.add(Build.MODEL)
        parts.add(Build.MANUFACTURER)
        // Falls back to the literal unknown when no ABI is listed.
        parts.add(Build.SUPPORTED_ABIS.firstOrNull() ?: "unknown")

        return parts.joinToString("|").sha256()
    }

    // Check local activation state
    fun getLocalActivationState(): ActivationState {
        // Checks run in order: a missing or empty code, then the never-expires flag, then the
        // stored expiry time.
        val code = prefs.getString(KEY_CODE, null) ?: return ActivationState.NotActivated
        if (code.isEmpty()) return ActivationState.NotActivated

        val neverExpires = prefs.getBoolean(KEY_NEVER_EXPIRES, false)
        if (neverExpires) return ActivationState.Valid

        val expiresAt = prefs.getLong(KEY_EXPIRES_AT, -1L)
        // -1 is the default when no expiry was saved, which saveActivation can leave out when
        // activatedAt is empty or parseExpiresAt returns -1.
        if (expiresAt == -1L) return ActivationState.Valid

        // Example: with expiresAt 1,000,000, a current time of 999,999 gives Valid, and exactly
        // 1,000,000 gives Expired.
        return if (System.currentTimeMillis() < expiresAt) {
            ActivationState.Valid
        } else {
            ActivationState.Expired
        }
    }

    fun getSavedCode(): String? {
        return prefs.getString(KEY_CODE, null)
    }

    fun clearActivation() {
        // Removes every key in this preferences file, not only the code, so the next state read is
        // NotActivated.
        prefs.edit().clear().apply()
    }

    // Activate with backend validation
    suspend fun validateCode(code: String): ActivationResult = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher because it hashes and does blocking network I/O. The code is
        // upper-cased and trimmed both in the request and when saved, so " abc " is sent and
        // stored as ABC.
        val fingerprint = getDeviceFingerprint()

        val requestBody = JSONObject().apply {
            put("code", code.uppercase().trim())
            put("fingerprint", fingerprint)
        }.toString()

        // Host lookup failures, refused connections and timeouts map to NoInternet, and any other
        // exception, including unparseable JSON, maps to Error with its message.
        try {
            val url = URL(WORKER_URL)
            val connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                doOutput = true
                connectTimeout = 10000
                readTimeout = 10000
            }

            connection.outputStream.use { os ->
                os.write(requestBody.toByteArray())
            }

            val responseCode = connection.responseCode
            // On an error status, reading the input stream throws, so the body comes from the
            // error stream. A missing error stream gives an empty string, which JSONObject
            // rejects, and the outer catch reports that as Error.
            val responseText = try {
                connection.inputStream.bufferedReader().readText()
            } catch (e: Exception) {
                connection.errorStream?.bufferedReader()?.readText() ?: ""
            }

            val json = JSONObject(responseText)
            val error = json.optString("error", "")

            when {
                // Status 200 wins regardless of the error field. Other statuses are matched by
                // error code, falling back to the server's message.
                responseCode == 200 -> {
                    val activatedAt = json.optString("activatedAt", "")
                    val remaining = json.optString("remaining", "")
                    saveActivation(code.uppercase().trim(), activatedAt, remaining)
                    ActivationResult.Success
                }
                error == "EXPIRED" -> ActivationResult.Expired
                error == "INVALID_CODE" -> ActivationResult.InvalidCode
                error == "DEVICE_LIMIT" -> ActivationResult.DeviceLimit
                else -> ActivationResult.Error(json.optString("message", "Unknown error"))
            }
        } catch (e: UnknownHostException) {
            ActivationResult.NoInternet
        } catch (e: ConnectException) {
            ActivationResult.NoInternet
        } catch (e: SocketTimeoutException) {
            ActivationResult.NoInternet
        } catch (e: Exception) {
            ActivationResult.Error(e.message ?: "Unknown error")
        }
    }

    private fun saveActivation(code: String, activatedAt: String, remaining: String) {
        // Keys are not cleared first, so only the keys written or removed below change.
        prefs.edit().apply {
            putString(KEY_CODE, code)
            putString(KEY_ACTIVATED_AT, activatedAt)
            // Only this exact text sets the never-expires flag; anything else needs a non-empty
            // activatedAt to compute an expiry.
            val neverExpires = remaining == "Never expires"
            if (neverExpires) {
                putBoolean(KEY_NEVER_EXPIRES, true)
                remove(KEY_EXPIRES_AT)
            } else if (activatedAt.isNotEmpty()) {
                putBoolean(KEY_NEVER_EXPIRES, false)
                val expiresAt = parseExpiresAt(activatedAt, remaining)
                // A non-positive result means parsing failed, so no expiry is written.
                if (expiresAt > 0) {
                    putLong(KEY_EXPIRES_AT, expiresAt)
                }
            }
            apply()
        }
    }

    private fun parseExpiresAt(activatedAt: String, remaining: String): Long {
        try {
            // activatedAt must be ISO-8601 instant text, or Instant.parse throws and -1 is
            // returned.
            val activated = Instant.parse(activatedAt).toEpochMilli()
            val now = System.currentTimeMillis()
            val elapsed = now - activated

            // Takes the first run of digits as the count and the first matching unit word in day,
            // hour, minute order; for example, "3 days" gives 3 × 86,400,000 = 259,200,000 ms.
            val dayNum = Regex("""(\d+)""").find(remaining)?.value?.toLongOrNull()
            val ms = when {
                remaining.contains("day") -> (dayNum ?: return -1L) * 24L * 60L * 60L * 1000L
                remaining.contains("hour") -> (dayNum ?: return -1L) * 60L * 60L * 1000L
                remaining.contains("minute") -> (dayNum ?: return -1L) * 60L * 1000L
                else -> return -1L
            }
            // activated plus elapsed equals the current time, so the result is now plus the
            // remaining duration: with "2 hours" the expiry is now + 7,200,000 ms.
            return activated + elapsed + ms
        } catch (_: Exception) {
            return -1L
        }
    }

    /**
     * Each byte becomes two lowercase hex digits, and %02x formats a Byte as unsigned, so -1 gives
     * ff.
     */
    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }

    private fun String.sha256(): String {
        val digest = MessageDigest.getInstance("SHA-256")
        return digest.digest(toByteArray()).joinToString("") { "%02x".format(it) }
    }
}

private const val KEY_ACTIVATED_AT = "activated_at"
private const val KEY_CODE = "activation_code"
private const val KEY_EXPIRES_AT = "expires_at"
private const val KEY_NEVER_EXPIRES = "never_expires"
private const val PREFS_NAME = "noodtayo_activation"
/**
 * A system property can override the endpoint; otherwise the default is used.
 */
private val WORKER_URL = System.getProperty("noodtayo.activationUrl", "https://activation-worker.example")
