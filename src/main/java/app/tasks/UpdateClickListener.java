/*
 * Handles the Update Now button of the update dialog. If the app may install packages, it
 * announces the download and launches DownloadUpdateCoroutine on the activity's lifecycle scope
 * with the IO dispatcher, passing the APK URL from the update info. Otherwise it opens the system
 * page where install permission for this package can be granted, and the user must tap the button
 * again afterwards.
 */
package app.tasks;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import com.teldebex.app.MainActivity;
import com.teldebex.app.data.remote.AppUpdateInfo;

public final class UpdateClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final AppUpdateInfo info;

    public UpdateClickListener(MainActivity activity, AppUpdateInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity mainActivity = this.activity;
        AppUpdateInfo appUpdateInfo = this.info;
        // The URL is read before the permission check but is used only on the download path.
        String apkUrl = appUpdateInfo.getApkUrl();
        if (mainActivity.getPackageManager().canRequestPackageInstalls()) {
            Toast.makeText(mainActivity, "Downloading update...", Toast.LENGTH_SHORT).show();
            // The lifecycle scope cancels the download when the activity is destroyed, and the IO
            // dispatcher keeps the network work off the main thread.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), Dispatchers.getIO(), CoroutineStart.DEFAULT, new DownloadUpdateCoroutine(mainActivity, apkUrl, null));
            return;
        }
        // Installing needs the "unknown sources" permission; send the user to the settings page first
        Toast.makeText(mainActivity, "Allow 'Install unknown apps' for TeldeBex, then tap Update again", Toast.LENGTH_LONG).show();
        Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
        // The package: URI points the settings page at this app alone.
        intent.setData(Uri.parse("package:" + mainActivity.getPackageName()));
        mainActivity.startActivity(intent);
    }
}
