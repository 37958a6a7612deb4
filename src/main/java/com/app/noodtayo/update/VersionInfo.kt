/*
 * Holds the compared version code, the shown name and the APK link.
 */
package com.app.noodtayo.update

data class VersionInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String
)
