/*
 * Hands a downloaded APK to the system package installer by starting a VIEW intent for the given
 * URI with the package-archive MIME type. create copies the activity and URI onto an instance
 * bound to the new continuation, invoke runs it, and the work completes in a single invokeSuspend
 * call.
 */
package app.tasks;

import kotlinx.coroutines.CoroutineScope;

import android.content.Intent;
import android.net.Uri;

import com.teldebex.app.MainActivity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function2;

public final class InstallApkTask extends SuspendLambda implements Function2<CoroutineScope, Continuation, Object> {
    public final MainActivity activity;
    public final Uri apkUri;

    public InstallApkTask(MainActivity mainActivity, Uri uri, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.apkUri = uri;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new InstallApkTask(this.activity, this.apkUri, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation continuation) {
        return ((InstallApkTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(this.apkUri, "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start in its own task, and the read grant lets the receiving
        // installer open apkUri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.activity.startActivity(intent);
        return Unit.INSTANCE;
    }
}
