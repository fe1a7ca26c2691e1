package app.tasks;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleOwnerKt;

import com.teldebex.app.MainActivity;
import com.teldebex.app.data.remote.ServerApi;

import java.io.File;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function2;

public final class DownloadUpdateCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation, Object> {
    public final MainActivity activity;
    public final String apkUrl;

    public DownloadUpdateCoroutine(MainActivity mainActivity, String apkUrl, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.apkUrl = apkUrl;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DownloadUpdateCoroutine(this.activity, this.apkUrl, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation continuation) {
        return ((DownloadUpdateCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        MainActivity mainActivity = this.activity;
        Function2 next;
        try {
            File file = new File(mainActivity.getCacheDir(), "update.apk");
            ServerApi.download(this.apkUrl, file);
            Uri uri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".fileprovider", file);
            next = new InstallApkTask(mainActivity, uri, null);
        } catch (Exception e) {
            next = new UpdateErrorTask(mainActivity, e, null);
        }
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), Dispatchers.getMain(), CoroutineStart.DEFAULT, next);
        return Unit.INSTANCE;
    }
}
