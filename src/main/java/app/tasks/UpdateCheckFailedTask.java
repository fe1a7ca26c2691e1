/*
 * Shows a short, fixed toast saying the update check failed, with no detail beyond the activity,
 * unlike UpdateErrorTask, which includes the exception message. create and invoke copy and run it
 * the same way as the other tasks, and the whole effect happens in one invokeSuspend call without
 * suspending.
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

public final class UpdateCheckFailedTask extends SuspendLambda implements Function2<CoroutineScope, Continuation, Object> {
    public final MainActivity activity;

    public UpdateCheckFailedTask(MainActivity mainActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new UpdateCheckFailedTask(this.activity, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation continuation) {
        return ((UpdateCheckFailedTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        Toast.makeText(this.activity, "Update check failed", Toast.LENGTH_SHORT).show();
        return Unit.INSTANCE;
    }
}
