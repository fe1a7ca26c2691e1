/*
 * Reports the result of a server ping on the activity. It first refreshes the status display
 * through updateStatus, then shows one long toast whose text depends on whether the server
 * answered and whether the stored heartbeat state is OK. The constructor takes the connected flag,
 * the URL that was tried and an optional error text, and create and invoke copy and run the task
 * as the other tasks do.
 */
package app.tasks;

import kotlinx.coroutines.CoroutineScope;

import android.widget.Toast;

import com.teldebex.app.MainActivity;

import security.CryptoStore;
import kotlin.text.StringsKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ServerPingTask extends SuspendLambda implements Function2<CoroutineScope, Continuation, Object> {
    public final MainActivity activity;
    public final boolean connected;
    public final String pingError;
    public final String serverUrl;

    public ServerPingTask(MainActivity mainActivity, boolean connected, String serverUrl, String pingError, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.connected = connected;
        this.serverUrl = serverUrl;
        this.pingError = pingError;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ServerPingTask(this.activity, this.connected, this.serverUrl, this.pingError, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation continuation) {
        return ((ServerPingTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        String str;
        ResultKt.throwOnFailure(obj);
        MainActivity mainActivity = this.activity;
        // The status refresh comes before any branch, so it runs even when crypto turns out to be
        // missing and the task throws.
        mainActivity.updateStatus();
        boolean connected = this.connected;
        String url = this.serverUrl;
        if (connected) {
            // crypto is only read on the connected path; a disconnected result never touches it.
            CryptoStore crypto = mainActivity.crypto;
            if (crypto == null) {
                Intrinsics.throwUninitializedPropertyAccessException("crypto");
                throw null;
            }
            // Only a reachable server with an OK heartbeat gets the connected message and returns
            // early; a reachable server without it falls through to the ready-to-pair text.
            if (crypto.isHeartbeatOk()) {
                str = "Connected & Heartbeat OK (" + url + ")";
                Toast.makeText(mainActivity, str, Toast.LENGTH_LONG).show();
                return Unit.INSTANCE;
            }
        }
        if (connected) {
            str = "Server reachable at " + url + " (Ready to pair)";
        } else {
            String error = this.pingError;
            // A null or blank error gives the generic unreachable hint; an error of "timeout"
            // instead yields Saved <url> • Ping failed: timeout.
            str = (error == null || StringsKt.isBlank(error)) ? "Saved " + url + " \u2022 Server unreachable (check IP/port/firewall)" : "Saved " + url + " \u2022 Ping failed: " + error;
        }
        Toast.makeText(mainActivity, str, Toast.LENGTH_LONG).show();
        return Unit.INSTANCE;
    }
}
