/*
 * Serves the sms channel's "start" and "stop" calls and receives the broadcast that the
 * SmsRetriever client sends for SMS user consent. start records the request id and registers this
 * receiver if it isn't already listening; stop clears the id and unregisters. onReceive opens the
 * consent screen only while a request is active, and copies its id into pendingRequestId for when
 * the answer comes back. Any other method answers not implemented.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.phone.SmsRetriever;

/** The sms channel: asks for SMS consent for the Dart side's active request, and shows the consent screen. */
public final class SmsRetrieverBridge extends BroadcastReceiver implements MethodCallHandler {
    public final Activity activity;
    public final PlatformChannel channel;
    public Integer activeRequestId;
    public Integer pendingRequestId;
    private boolean listening;

    public SmsRetrieverBridge(Activity activity, PlatformChannel channel) {
        this.activity = activity;
        this.channel = channel;
        channel.setHandler(this);
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodResult result) {
        switch (call.method) {
            case "start":
                // Taken from the map argument "request"; a second start replaces the earlier id.
                activeRequestId = call.argument("request");
                if (!listening) {
                    IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
                    // Exported so a broadcast from another process can reach it; the listening
                    // flag keeps it registered only once.
                    ContextCompat.registerReceiver(activity, this, filter, ContextCompat.RECEIVER_EXPORTED);
                    listening = true;
                }
                // A null sender asks for consent to a message from any sender.
                SmsRetriever.getClient(activity).startSmsUserConsent(null);
                result.success(null);
                return;
            case "stop":
                stop();
                result.success(null);
                return;
        }
        result.notImplemented();
    }

    /** Ends the active request and stops listening. */
    public final void stop() {
        activeRequestId = null;
        if (listening) {
            // Unregistered only while registered, since unregistering an unknown receiver throws
            // IllegalArgumentException.
            activity.unregisterReceiver(this);
            listening = false;
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent consent = intent.getParcelableExtra(SmsRetriever.EXTRA_CONSENT_INTENT);
        // After stop has cleared activeRequestId, a late broadcast opens no screen.
        if (consent != null && activeRequestId != null) {
            pendingRequestId = activeRequestId;
            // The user's answer comes back to the activity under request code 4613.
            activity.startActivityForResult(consent, 4613);
        }
    }
}
