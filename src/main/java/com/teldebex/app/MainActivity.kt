package com.teldebex.app

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.app.ComponentActivity
import androidx.lifecycle.lifecycleScope
import app.tasks.CheckUpdateTask
import app.tasks.PairingErrorTask
import app.tasks.PairingSuccessTask
import app.tasks.QueueCountTask
import app.tasks.ServerPingTask
import app.tasks.SyncResultTask
import app.tasks.UpdateCheckFailedTask
import com.teldebex.app.data.local.AppDatabase
import com.teldebex.app.data.remote.ServerApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import security.CryptoStore
import java.io.IOException

class MainActivity : ComponentActivity() {
    lateinit var etApiKey: EditText
    lateinit var etQuickServerUrl: EditText
    lateinit var etServerUrl: EditText
    lateinit var tvQueueCount: TextView
    lateinit var tvStatus: TextView
    lateinit var crypto: CryptoStore

    @JvmField
    var updateDialogShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        crypto = CryptoStore(this)
        etApiKey = requireViewById(R.id.etApiKey)
        etQuickServerUrl = requireViewById(R.id.etQuickServerUrl)
        etServerUrl = requireViewById(R.id.etServerUrl)
        tvQueueCount = requireViewById(R.id.tvQueueCount)
        tvStatus = requireViewById(R.id.tvStatus)
        etQuickServerUrl.setText(crypto.serverUrl)
        etServerUrl.setText(crypto.serverUrl)
        requireViewById<View>(R.id.btnManualPair).setOnClickListener { setManualPairMode(true) }
        requireViewById<View>(R.id.btnConfig).setOnClickListener { setConfigMode(true) }
        requireViewById<View>(R.id.btnPair).setOnClickListener { pair() }
        requireViewById<View>(R.id.btnSave).setOnClickListener { saveAndPing() }
        requireViewById<View>(R.id.btnSync).setOnClickListener { sync() }
        requireViewById<View>(R.id.btnCheckUpdate).setOnClickListener { checkForUpdates(true) }
    }

    override fun onResume() {
        super.onResume()
        refreshDashboard(this)
        checkForUpdates(false)
    }

    fun setManualPairMode(on: Boolean) = show(R.id.pairSection, on)

    fun setConfigMode(on: Boolean) = show(R.id.configSection, on)

    private fun show(id: Int, on: Boolean) {
        requireViewById<View>(id).visibility = if (on) View.VISIBLE else View.GONE
    }

    fun updateStatus() {
        tvStatus.text = if (crypto.token == null) "Not paired" else "Paired: ${crypto.deviceName} \u2022 ${crypto.serverUrl}"
    }

    private fun io(block: suspend CoroutineScope.() -> Unit) = lifecycleScope.launch(Dispatchers.IO, block = block)

    @Suppress("UNCHECKED_CAST")
    private fun ui(task: Any) = lifecycleScope.launch(Dispatchers.Main, block = task as suspend CoroutineScope.() -> Unit)

    private fun checkForUpdates(verbose: Boolean) = io {
        val info = try {
            ServerApi.latestUpdate(crypto.serverUrl ?: "")
        } catch (e: IOException) {
            null
        } catch (e: Exception) {
            ui(UpdateCheckFailedTask(this@MainActivity, null))
            return@io
        }
        ui(CheckUpdateTask(info, verbose, this@MainActivity, null))
    }

    private fun pair() {
        val url = etQuickServerUrl.text.toString().trim().trimEnd('/')
        val apiKey = etApiKey.text.toString().trim()
        io {
            try {
                val answer = ServerApi.pair(url, apiKey, Build.MODEL)
                crypto.serverUrl = url
                crypto.token = answer.getString("token")
                crypto.deviceName = answer.getString("deviceName")
                crypto.deviceId = answer.getString("deviceId")
                ui(PairingSuccessTask(this@MainActivity, crypto.deviceName, crypto.deviceId, null))
            } catch (e: Exception) {
                ui(PairingErrorTask(this@MainActivity, e, null))
            }
        }
    }

    private fun heartbeat(url: String) {
        crypto.isHeartbeatOk = false
        ServerApi.heartbeat(url, crypto.token ?: throw IOException("Not paired"))
        crypto.isHeartbeatOk = true
    }

    private fun saveAndPing() {
        val url = etServerUrl.text.toString().trim().trimEnd('/')
        crypto.serverUrl = url
        io {
            var error: String? = null
            val connected = try {
                ServerApi.ping(url)
                true
            } catch (e: Exception) {
                error = e.message
                false
            }
            if (connected && crypto.token != null) runCatching { heartbeat(url) }
            ui(ServerPingTask(this@MainActivity, connected, url, error, null))
        }
    }

    private fun sync() = io {
        val dao = AppDatabase.get(this@MainActivity).dao()
        var error: String? = null
        try {
            val url = crypto.serverUrl ?: ""
            heartbeat(url)
            val pending = dao.pending()
            if (pending.isNotEmpty()) {
                val taken = ServerApi.upload(url, crypto.token!!, pending)
                dao.markSynced(pending.filter { it.rawBodyHash in taken }.map { it.id })
            }
            crypto.lastSyncError = null
        } catch (e: Exception) {
            error = e.message ?: e.toString()
            crypto.lastSyncError = error
        }
        dao.countAttempt()
        ui(SyncResultTask(this@MainActivity, error == null, dao.pendingCount(), error, null))
    }

    companion object {
        @JvmStatic
        fun refreshDashboard(activity: MainActivity) {
            activity.updateStatus()
            activity.io { activity.ui(QueueCountTask(activity, AppDatabase.get(activity).dao().pendingCount(), null)) }
        }
    }
}
