/*
 * Reports a failed update as a long toast that carries the exception message; create and invoke
 * copy and run the task as the other tasks do.
 */
package app.tasks;

import kotlinx.coroutines.CoroutineScope;

import android.widget.Toast;

import com.teldebex.app.MainActivity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function2;

public final class UpdateErrorTask extends SuspendLambda implements Function2<CoroutineScope, Continuation, Object> {
    public final MainActivity activity;
    public final Exception error;

    public UpdateErrorTask(MainActivity mainActivity, Exception exc, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.error = exc;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new UpdateErrorTask(this.activity, this.error, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation continuation) {
        return ((UpdateErrorTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // error must not be null, since getMessage is called on it without a check; unlike
        // PairingErrorTask, no fallback text is applied.
        Toast.makeText(this.activity, "Update failed: " + this.error.getMessage(), Toast.LENGTH_LONG).show();
        return Unit.INSTANCE;
    }
}
