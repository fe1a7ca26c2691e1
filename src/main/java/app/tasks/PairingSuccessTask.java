/*
 * Updates the activity after a successful pairing. It clears the API key field, copies the server
 * URL stored in CryptoStore into both server URL fields, and shows which device was paired. It
 * then leaves manual-pair and config modes and refreshes the dashboard. Each lateinit-style
 * activity field is checked before use, and a missing one throws an uninitialized-property
 * exception that names it, so the task must only run after those views and crypto are set up.
 */
package app.tasks;

import kotlinx.coroutines.CoroutineScope;

import android.widget.TextView;
import android.widget.Toast;

import com.teldebex.app.MainActivity;

import security.CryptoStore;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class PairingSuccessTask extends SuspendLambda implements Function2<CoroutineScope, Continuation, Object> {
    public final MainActivity activity;
    public final String deviceId;
    public final String deviceName;

    public PairingSuccessTask(MainActivity mainActivity, String deviceName, String deviceId, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new PairingSuccessTask(this.activity, this.deviceName, this.deviceId, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation continuation) {
        return ((PairingSuccessTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        MainActivity mainActivity = this.activity;
        TextView editText = mainActivity.etApiKey;
        if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("etApiKey");
            throw null;
        }
        // Clearing happens before crypto and the URL fields are checked, so if one of them turns
        // out to be missing, the key field has already been emptied.
        editText.setText("");
        CryptoStore crypto = mainActivity.crypto;
        if (crypto == null) {
            Intrinsics.throwUninitializedPropertyAccessException("crypto");
            throw null;
        }
        // The same stored URL is written into both the quick and the full server URL fields,
        // keeping the two in step.
        String serverUrl = crypto.getServerUrl();
        TextView editText2 = mainActivity.etQuickServerUrl;
        if (editText2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("etQuickServerUrl");
            throw null;
        }
        editText2.setText(serverUrl);
        TextView editText3 = mainActivity.etServerUrl;
        if (editText3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("etServerUrl");
            throw null;
        }
        editText3.setText(serverUrl);
        Toast.makeText(mainActivity, "Paired to " + this.deviceName + " (" + this.deviceId + ")", Toast.LENGTH_SHORT).show();
        mainActivity.setManualPairMode(false);
        mainActivity.setConfigMode(false);
        MainActivity.refreshDashboard(mainActivity);
        return Unit.INSTANCE;
    }
}
