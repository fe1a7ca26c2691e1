package com.teldebex.app

import android.app.AlertDialog
import android.app.Notification
import android.content.DialogInterface.*
import android.os.Looper
import android.os.Process
import android.service.notification.StatusBarNotification
import android.view.View
import com.teldebex.app.data.local.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import security.CryptoStore
import server.StubServer
import java.io.File
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    private val stubs = mutableListOf<StubServer>()

    @After
    fun stopStubs() = stubs.forEach { it.http.stop(0) }

    private fun stub(code: String = "6", force: String = "false", apk: String = "missing.apk"): String {
        stubs += StubServer("0", "key-1", code, "1.3.0", "5", force, "Fixes", apk)
        return "http://127.0.0.1:${stubs.last().http.address.port}"
    }

    private fun launch(serverUrl: String? = null): MainActivity {
        if (serverUrl != null) CryptoStore(app).serverUrl = serverUrl
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun await(done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out; latest toast: ${ShadowToast.getTextOfLatestToast()}")
    }

    private fun awaitToast(text: String) = await { ShadowToast.getTextOfLatestToast() == text }

    private fun awaitQueue(activity: MainActivity, text: String) = await { activity.tvQueueCount.text.toString() == text }

    private fun click(activity: MainActivity, id: Int) = activity.requireViewById<View>(id).performClick()

    private fun pair(activity: MainActivity, url: String, apiKey: String) {
        click(activity, R.id.btnManualPair)
        activity.etQuickServerUrl.setText(url)
        activity.etApiKey.setText(apiKey)
        click(activity, R.id.btnPair)
    }

    private fun <T> db(query: (CapturedEventDao) -> T) = runBlocking(Dispatchers.IO) { query(AppDatabase.get(app).dao()) }

    private fun post(packageName: String, body: String) {
        val notification = Notification.Builder(app, "payments").setContentTitle("Payment received").setContentText(body).build()
        Robolectric.setupService(PaymentNotificationListener::class.java).onNotificationPosted(
            StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification, Process.myUserHandle(), null, 0L),
        )
    }

    @Test
    fun startShowsTheEmptyQueue() {
        val activity = launch()
        awaitQueue(activity, "Pending Offline Queue: 0")
        assertEquals("Not paired", activity.tvStatus.text.toString())
    }

    @Test
    fun captureQueuesEachPaymentOnce() {
        val activity = launch()
        post(JAZZCASH, PAYMENT)
        post(JAZZCASH, PAYMENT)
        post(EASYPAISA, "PKR 250 received from 03001234567, Transaction ID 99120")
        await { db { it.pendingCount() } == 2 }
        MainActivity.refreshDashboard(activity)
        awaitQueue(activity, "Pending Offline Queue: 2")
        val row = db { it.pending() }[0]
        assertEquals(listOf("JazzCash", "88231", 1500, "Ali Khan", JAZZCASH, "1970-01-01T00:00:00Z"),
            listOf(row.provider, row.tid, row.amountPkr, row.senderInfo, row.sourcePackage, row.receivedAtIso))
        val hash = MessageDigest.getInstance("SHA-256").digest(PAYMENT.toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(hash, row.rawBodyHash)
    }

    @Test
    fun captureLeavesOtherAppsAndPaymentsWithoutTidAlone() {
        post("com.example.chat", PAYMENT)
        post(JAZZCASH, "You have received Rs. 500 from Ali Khan.")
        post(EASYPAISA, "PKR 250 received. TID 99120")
        await { db { it.pendingCount() } == 1 }
        assertEquals("Easypaisa", db { it.pending() }.single().provider)
    }

    @Test
    fun pairingNeedsTheApiKey() {
        val url = stub()
        val activity = launch()
        pair(activity, url, "")
        awaitToast("Invalid API key")
        assertNull(activity.crypto.token)
        pair(activity, url, "key-1")
        awaitToast("Paired to robolectric (dev-1)")
        assertEquals(url, activity.etServerUrl.text.toString())
        assertEquals("", activity.etApiKey.text.toString())
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.pairSection).visibility)
        assertEquals("Paired: robolectric \u2022 $url", activity.tvStatus.text.toString())
    }

    @Test
    fun saveAndPing() {
        val url = stub()
        val activity = launch()
        click(activity, R.id.btnConfig)
        activity.etServerUrl.setText(url)
        click(activity, R.id.btnSave)
        awaitToast("Server reachable at $url (Ready to pair)")
        assertEquals(url, activity.crypto.serverUrl)
        pair(activity, url, "key-1")
        awaitToast("Paired to robolectric (dev-1)")
        click(activity, R.id.btnSave)
        awaitToast("Connected & Heartbeat OK ($url)")
        activity.etServerUrl.setText("http://127.0.0.1:1")
        click(activity, R.id.btnSave)
        awaitToast("Saved http://127.0.0.1:1 \u2022 Ping failed: Connection refused")
    }

    @Test
    fun syncFailsUntilPairedThenUploadsTheQueue() {
        val url = stub()
        val activity = launch(url)
        post(JAZZCASH, PAYMENT)
        await { db { it.pendingCount() } == 1 }
        click(activity, R.id.btnSync)
        awaitToast("Sync issue: Not paired")
        awaitQueue(activity, "Pending Offline Queue: 1\nLast Sync Error: Not paired")
        assertEquals(1, db { it.pending() }.single().attempts)
        pair(activity, url, "key-1")
        awaitToast("Paired to robolectric (dev-1)")
        click(activity, R.id.btnSync)
        awaitToast("Synced! Heartbeat OK \u2022 Queue empty")
        awaitQueue(activity, "Pending Offline Queue: 0")
        assertEquals(1, stubs[0].events.size)
        assertNull(activity.crypto.prefs.getString("last_sync_error", null))
    }

    private fun awaitDialog(): AlertDialog {
        await { ShadowAlertDialog.getLatestAlertDialog() != null }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun optionalUpdateOffersLaterAndForcedUpdateDoesNot() {
        launch(stub())
        var dialog = awaitDialog()
        assertEquals("Update Available (v1.3.0)", shadowOf(dialog).title)
        assertEquals("Later", dialog.getButton(BUTTON_NEGATIVE).text)
        ShadowAlertDialog.reset()
        launch(stub(force = "true"))
        dialog = awaitDialog()
        assertEquals("Required Update Available (v1.3.0)", shadowOf(dialog).title)
        assertEquals(View.GONE, dialog.getButton(BUTTON_NEGATIVE).visibility)
    }

    @Test
    fun updateCheckWithNoServerOrAMalformedAnswer() {
        val activity = launch()
        click(activity, R.id.btnCheckUpdate)
        awaitToast("Could not reach update server")
        activity.crypto.serverUrl = stub(code = "x")
        click(activity, R.id.btnCheckUpdate)
        awaitToast("Update check failed")
    }

    private fun tapUpdateNow(apk: String, canInstall: Boolean): MainActivity {
        val activity = launch(stub(apk = apk))
        shadowOf(app.packageManager).setCanRequestPackageInstalls(canInstall)
        awaitDialog().getButton(BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun updateNowDownloadsTheApkAndStartsTheInstaller() {
        val apk = File.createTempFile("update", ".apk").apply { writeText("apk bytes") }
        val activity = tapUpdateNow(apk.path, true)
        await { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("android.intent.action.VIEW", intent.action)
        assertEquals("content://com.teldebex.app.fileprovider/updates/update.apk", intent.data.toString())
        assertEquals("apk bytes", File(activity.cacheDir, "update.apk").readText())
    }

    @Test
    fun failedDownloadToastsUpdateFailed() {
        tapUpdateNow("missing.apk", true)
        await { ShadowToast.getTextOfLatestToast().startsWith("Update failed: ") }
    }

    @Test
    fun withoutInstallPermissionUpdateNowOpensTheSettings() {
        val activity = tapUpdateNow("missing.apk", false)
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(activity).nextStartedActivity.action)
    }

    private companion object {
        const val JAZZCASH = "com.techlogix.mobilinkcustomer"
        const val EASYPAISA = "pk.com.telenor.phoenix"
        const val PAYMENT = "You have received Rs. 1,500 from Ali Khan. TID: 88231"
    }
}
