package com.teldebex.app.data.remote

import com.teldebex.app.data.local.CapturedEventEntity
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object ServerApi {
    fun ping(server: String) = call("$server/api/ping")

    fun pair(server: String, apiKey: String, deviceName: String) =
        call("$server/api/pair", JSONObject().put("apiKey", apiKey).put("deviceName", deviceName))

    fun heartbeat(server: String, token: String) = call("$server/api/heartbeat", JSONObject(), token)

    /** Uploads the events and gives the rawBodyHash of each one the server took. */
    fun upload(server: String, token: String, events: List<CapturedEventEntity>): Set<String> {
        val array = JSONArray()
        for (e in events) {
            array.put(JSONObject().put("provider", e.provider).put("tid", e.tid).put("amountPkr", e.amountPkr)
                .put("senderInfo", e.senderInfo).put("sourcePackage", e.sourcePackage).put("rawTitle", e.rawTitle)
                .put("rawBody", e.rawBody).put("rawBodyHash", e.rawBodyHash).put("receivedAtIso", e.receivedAtIso))
        }
        val accepted = call("$server/api/events", JSONObject().put("events", array), token).getJSONArray("accepted")
        return (0 until accepted.length()).map { accepted.getString(it) }.toSet()
    }

    fun latestUpdate(server: String) = AppUpdateInfo(call("$server/api/app/latest"))

    @JvmStatic
    fun download(url: String, file: File) {
        open(url).inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
    }

    private fun open(url: String) = (URL(url).openConnection() as HttpURLConnection).apply {
        connectTimeout = 5000
        readTimeout = 15000
    }

    private fun call(url: String, body: JSONObject? = null, token: String? = null): JSONObject {
        val connection = open(url)
        if (token != null) connection.setRequestProperty("Authorization", "Bearer $token")
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val code = connection.responseCode
        val stream = if (code < 400) connection.inputStream else connection.errorStream
        val text = stream?.bufferedReader()?.use { it.readText() } ?: ""
        if (code >= 400) {
            throw IOException(runCatching { JSONObject(text).getString("error") }.getOrDefault("HTTP $code"))
        }
        return JSONObject(text)
    }
}
