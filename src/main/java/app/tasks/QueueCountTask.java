/*
 * Shows how many items wait in the offline queue in the activity's queue-count view, and appends
 * the last sync error from the CryptoStore preferences when one applies. crypto must be set or the
 * task throws before the view is touched, and tvQueueCount must be set or it throws after the
 * error is read. create and invoke copy and run the task as the other tasks do.
 */
package app.tasks;

import kotlinx.coroutines.CoroutineScope;

import android.widget.TextView;

import com.teldebex.app.MainActivity;

import kotlin.text.StringsKt;
import security.CryptoStore;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class QueueCountTask extends SuspendLambda implements Function2<CoroutineScope, Continuation, Object> {
    public final MainActivity activity;
    public final int count;

    public QueueCountTask(MainActivity mainActivity, int count, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.count = count;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new QueueCountTask(this.activity, this.count, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation continuation) {
        return ((QueueCountTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        MainActivity mainActivity = this.activity;
        CryptoStore crypto = mainActivity.crypto;
        if (crypto == null) {
            Intrinsics.throwUninitializedPropertyAccessException("crypto");
            throw null;
        }
        // The stored error is read straight from the preferences under last_sync_error; null means
        // no error was saved.
        String lastSyncError = crypto.prefs.getString("last_sync_error", null);
        TextView textView = mainActivity.tvQueueCount;
        if (textView != null) {
            // With count 3 and a saved error "timeout", the text has two lines, Pending Offline
            // Queue: 3 then Last Sync Error: timeout; a count of 0 or a blank error shows only the
            // first line.
            int count = this.count;
            // The last sync error is only shown while items are still queued
            textView.setText(count > 0 && lastSyncError != null && !StringsKt.isBlank(lastSyncError)
                    ? "Pending Offline Queue: " + count + "\nLast Sync Error: " + lastSyncError
                    : "Pending Offline Queue: " + count);
            return Unit.INSTANCE;
        }
        // Reached only when tvQueueCount is null; the throw names the missing property.
        Intrinsics.throwUninitializedPropertyAccessException("tvQueueCount");
        throw null;
    }
}
