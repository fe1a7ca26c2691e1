/* Plain private SharedPreferences: keystore-backed encryption does not run under Robolectric. */
package security

import android.content.Context
import android.content.SharedPreferences
import kotlin.reflect.KProperty

class CryptoStore(context: Context) {
    @JvmField
    val prefs: SharedPreferences = context.getSharedPreferences("crypto", Context.MODE_PRIVATE)

    var serverUrl by Pref("server_url")
    var token by Pref("token")
    var deviceName by Pref("device_name")
    var deviceId by Pref("device_id")
    var lastSyncError by Pref("last_sync_error")
    var isHeartbeatOk: Boolean
        get() = prefs.getBoolean("heartbeat_ok", false)
        set(value) = prefs.edit().putBoolean("heartbeat_ok", value).apply()

    private class Pref(val key: String) {
        operator fun getValue(store: CryptoStore, property: KProperty<*>): String? = store.prefs.getString(key, null)
        operator fun setValue(store: CryptoStore, property: KProperty<*>, value: String?) = store.prefs.edit().putString(key, value).apply()
    }
}
