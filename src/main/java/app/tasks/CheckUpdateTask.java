/*
 * Runs on the coroutine that receives an update-check result and turns it into user feedback. A
 * null result or an up-to-date build gives a toast; otherwise an alert dialog is built through
 * AlertBuilder, and its Update Now button is wired to UpdateClickListener. create copies the three
 * captured values onto a new instance bound to the given continuation, invoke runs that copy, and
 * invokeSuspend does all the work in one step without suspending. The verbose flag separates a
 * user-requested check, which always reports something, from a quiet one, which only shows the
 * dialog while updateDialogShown is false.
 */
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
    /**
     * True when the user asked for the check; quiet checks stay silent when the server is
     * unreachable or the build is current.
     */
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
        // Rethrows if the coroutine was resumed with a failure; nothing is awaited after this, so
        // it is the only such check.
        ResultKt.throwOnFailure(obj);
        Unit unit = Unit.INSTANCE;
        boolean verbose = this.verbose;
        MainActivity mainActivity = this.activity;
        AppUpdateInfo appUpdateInfo = this.info;
        // A null info stands for an unreachable server, and a quiet check returns without any UI.
        if (appUpdateInfo == null) {
            if (verbose) {
                Toast.makeText(mainActivity, "Could not reach update server", Toast.LENGTH_SHORT).show();
            }
            return unit;
        }
        // The installed build has version code 5
        boolean updateAvailable = false;
        // An update counts as available when the latest code is newer or the minimum required code
        // exceeds the installed one; e.g. latest 5 with minimum 6 still shows the dialog, as a
        // required update.
        if (appUpdateInfo.getLatestVersionCode() > 5 || 5 < appUpdateInfo.getMinRequiredVersionCode()) {
            updateAvailable = true;
        }
        // required only matters once updateAvailable is true, so forceUpdate with latest 5 and
        // minimum 5 shows no dialog at all.
        boolean required = appUpdateInfo.getForceUpdate() || 5 < appUpdateInfo.getMinRequiredVersionCode();
        if (!updateAvailable) {
            if (verbose) {
                Toast.makeText(mainActivity, "You are on the latest version (v1.2.2)", Toast.LENGTH_SHORT).show();
            }
        } else if (verbose || !mainActivity.updateDialogShown) {
            // The flag is set before showing, so a later quiet check on the same activity skips
            // the dialog.
            mainActivity.updateDialogShown = true;
            AlertBuilder alertBuilder = new AlertBuilder(mainActivity);
            AlertParams alertParams = alertBuilder.params;
            String str;
            if (required) {
                str = "Required Update Available (v";
            } else {
                str = "Update Available (v";
            }
            alertParams.title = str + appUpdateInfo.getLatestVersionName() + ")";
            // Null release notes become an empty string, so the message then starts with the two
            // newlines.
            alertParams.message = Objects.toString(appUpdateInfo.getReleaseNotes(), "") + "\n\nTap Update Now to download and install the latest TeldeBex APK.";
            // Required updates are made non-cancelable and get no Later button, which leaves
            // Update Now as the only button set.
            alertParams.cancelable = !required;
            alertParams.positiveButtonText = "Update Now";
            alertParams.positiveButtonListener = new UpdateClickListener(mainActivity, appUpdateInfo);
            if (!required) {
                alertParams.negativeButtonText = "Later";
                alertParams.negativeButtonListener = null;
            }
            alertBuilder.create().show();
        }
        return unit;
    }
}
