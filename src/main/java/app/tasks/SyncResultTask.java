/*
 * Refreshes the dashboard after a sync run, then summarizes the outcome in a long toast. Success
 * is reported only when synced is true and nothing is pending; otherwise a non-blank error takes
 * precedence over the pending count. create and invoke copy and run the task as the other tasks
 * do.
 */
package app.tasks;

import kotlinx.coroutines.CoroutineScope;

import android.widget.Toast;

import com.teldebex.app.MainActivity;

import kotlin.text.StringsKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function2;

public final class SyncResultTask extends SuspendLambda implements Function2<CoroutineScope, Continuation, Object> {
    public final MainActivity activity;
    public final int pendingCount;
    public final boolean synced;
    public final String syncError;

    public SyncResultTask(MainActivity mainActivity, boolean synced, int pendingCount, String syncError, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.synced = synced;
        this.pendingCount = pendingCount;
        this.syncError = syncError;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SyncResultTask(this.activity, this.synced, this.pendingCount, this.syncError, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation continuation) {
        return ((SyncResultTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        MainActivity mainActivity = this.activity;
        // The dashboard is refreshed before the toast, whatever the outcome.
        MainActivity.refreshDashboard(mainActivity);
        boolean synced = this.synced;
        int i = this.pendingCount;
        String str = "Synced! Heartbeat OK \u2022 Queue empty";
        // Example: synced true with 2 pending and no error gives Sync finished • Pending: 2, while
        // synced false with error "401" gives Sync issue: 401 whatever the count.
        if (!synced || i != 0) {
            String error = this.syncError;
            if (error != null && !StringsKt.isBlank(error)) {
                str = "Sync issue: " + error;
            } else {
                str = "Sync finished \u2022 Pending: " + i;
            }
        }
        Toast.makeText(mainActivity, str, Toast.LENGTH_LONG).show();
        return Unit.INSTANCE;
    }
}
