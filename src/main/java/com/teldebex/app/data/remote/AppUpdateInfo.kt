/*
 * The update that the server offers, read from its JSON.
 */
package com.teldebex.app.data.remote

import org.json.JSONObject

data class AppUpdateInfo(
    val latestVersionCode: Int,
    val latestVersionName: String,
    val minRequiredVersionCode: Int,
    val forceUpdate: Boolean,
    val releaseNotes: String?,
    val apkUrl: String,
) {
    constructor(json: JSONObject) : this(
        json.getInt("latestVersionCode"),
        json.getString("latestVersionName"),
        json.getInt("minRequiredVersionCode"),
        json.getBoolean("forceUpdate"),
        if (json.isNull("releaseNotes")) null else json.getString("releaseNotes"),
        json.getString("apkUrl"),
    )
}
