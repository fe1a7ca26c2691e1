package app.tasks;

import kotlinx.coroutines.CoroutineScope;

import android.widget.Toast;

import java.util.Objects;

import com.teldebex.app.MainActivity;
import com.teldebex.app.data.remote.AppUpdateInfo;

import dialog.AlertBuilder;
import alert.AlertParams;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function2;

public final class CheckUpdateTask extends SuspendLambda implements Function2<CoroutineScope, Continuation, Object> {
    public final MainActivity activity;
    public final AppUpdateInfo info;
    public final boolean verbose;

    public CheckUpdateTask(AppUpdateInfo appUpdateInfo, boolean verbose, MainActivity mainActivity, Continuation continuation) {
        super(2, continuation);
        this.info = appUpdateInfo;
        this.verbose = verbose;
        this.activity = mainActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CheckUpdateTask(this.info, this.verbose, this.activity, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation continuation) {
        return ((CheckUpdateTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        Unit unit = Unit.INSTANCE;
        boolean verbose = this.verbose;
        MainActivity mainActivity = this.activity;
        AppUpdateInfo appUpdateInfo = this.info;
        if (appUpdateInfo == null) {
            if (verbose) {
                Toast.makeText(mainActivity, "Could not reach update server", 0).show();
            }
            return unit;
        }
        // The installed build has version code 5
        boolean updateAvailable = false;
        if (appUpdateInfo.getLatestVersionCode() > 5 || 5 < appUpdateInfo.getMinRequiredVersionCode()) {
            updateAvailable = true;
        }
        boolean required = appUpdateInfo.getForceUpdate() || 5 < appUpdateInfo.getMinRequiredVersionCode();
        if (!updateAvailable) {
            if (verbose) {
                Toast.makeText(mainActivity, "You are on the latest version (v1.2.2)", 0).show();
            }
        } else if (verbose || !mainActivity.refreshPending) {
            mainActivity.refreshPending = true;
            AppUpdateInfo appUpdateInfo2 = this.info;
            AlertBuilder alertBuilder = new AlertBuilder(mainActivity);
            AlertParams alertParams = (AlertParams) alertBuilder.params;
            String str;
            if (required) {
                str = "Required Update Available (v";
            } else {
                str = "Update Available (v";
            }
            alertParams.title = str + appUpdateInfo2.getLatestVersionName() + ")";
            AlertParams alertParams2 = (AlertParams) alertBuilder.params;
            alertParams2.message = Objects.toString(appUpdateInfo2.getReleaseNotes(), "") + "\n\nTap Update Now to download and install the latest TeldeBex APK.";
            alertParams2.cancelable = !required;
            alertParams2.positiveButtonText = "Update Now";
            alertParams2.positiveButtonListener = new UpdateClickListener(mainActivity, appUpdateInfo2);
            if (!required) {
                alertParams2.negativeButtonText = "Later";
                alertParams2.negativeButtonListener = null;
            }
            alertBuilder.create().show();
        }
        return unit;
    }
}
