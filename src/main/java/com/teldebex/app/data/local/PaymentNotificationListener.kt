/*
 * Turns the payment apps' notifications into captured_event rows.
 */
package com.teldebex.app.data.local

import android.app.Notification
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import java.security.MessageDigest
import java.time.Instant

class PaymentNotificationListener : NotificationListenerService() {
    /** Rows are inserted one at a time, in the order the notifications came. */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        val extras = sbn.notification.extras
        val body = (extras.getCharSequence(Notification.EXTRA_BIG_TEXT) ?: extras.getCharSequence(Notification.EXTRA_TEXT))?.toString()
        val event = parse(sbn.packageName, extras.getCharSequence(Notification.EXTRA_TITLE)?.toString(), body, sbn.postTime) ?: return
        scope.launch { AppDatabase.get(this@PaymentNotificationListener).dao().insert(event) }
    }

    companion object {
        private val PROVIDERS = mapOf("com.techlogix.mobilinkcustomer" to "JazzCash", "pk.com.telenor.phoenix" to "Easypaisa")
        private val AMOUNT = Regex("""(?:Rs\.?|PKR)\s*([\d,]+)""", RegexOption.IGNORE_CASE)
        private val TID = Regex("""(?:TID|Transaction ID|Trx ID)\W*(\w+)""", RegexOption.IGNORE_CASE)
        private val SENDER = Regex("""\bfrom\s+([^.,\n]+)""", RegexOption.IGNORE_CASE)

        /** The row for a payment app's notification, or null when it is none. */
        fun parse(packageName: String, title: String?, body: String?, postTime: Long): CapturedEventEntity? {
            val provider = PROVIDERS[packageName] ?: return null
            val text = "${title ?: ""}\n${body ?: ""}"
            val amount = AMOUNT.find(text)?.groupValues?.get(1)?.replace(",", "")?.toIntOrNull() ?: return null
            val tid = TID.find(text)?.groupValues?.get(1) ?: return null
            val hash = MessageDigest.getInstance("SHA-256").digest((body ?: "").toByteArray())
                .joinToString("") { "%02x".format(it) }
            return CapturedEventEntity(
                provider = provider, tid = tid, amountPkr = amount,
                senderInfo = SENDER.find(text)?.groupValues?.get(1)?.trim(), sourcePackage = packageName,
                rawTitle = title, rawBody = body, rawBodyHash = hash,
                receivedAtIso = Instant.ofEpochMilli(postTime).toString(),
            )
        }
    }
}
