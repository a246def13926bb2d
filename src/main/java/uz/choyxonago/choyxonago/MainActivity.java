/*
 * Android activity that connects platform channels named after the app package to handlers for
 * share, video, native and SMS calls, then sends activity results back to them. onCreate registers
 * the handlers and builds the SMS bridge. onActivityResult takes an SMS consent result, pulls out
 * exactly one code and sends it over the sms channel, or takes a picked document and writes the
 * report on a background executor. onDestroy detaches the SMS bridge, releases the sound pool and
 * shuts the executor down.
 */
package uz.choyxonago.choyxonago;

import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import unnamed.BaseActivity;
import unnamed.CodeRegex;
import unnamed.DocumentWriteTask;
import unnamed.GeneratedSequence;
import unnamed.RegexMatch;
import unnamed.ReportData;
import unnamed.SequenceIterator;
import unnamed.SmsRetrieverBridge;
import unnamed.SwitchingLambda;
import unnamed.SwitchingRunnable;
import unnamed.WebBridgeHandler;
import unnamed.MethodResult;

public final class MainActivity extends BaseActivity {
    public SmsRetrieverBridge smsState;
    public SoundPool soundPool;
    /**
     * A single thread runs document writes one at a time, off the main thread. It is shut down in
     * onDestroy, so work submitted after that is rejected.
     */
    public final java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();

    /**
     * Holds the report to write and the callback waiting for the outcome. The 4601 result uses it
     * once and clears it.
     */
    public Pair<ReportData, MethodResult> pendingRequest;

    /**
     * Uses PBKDF2 with HMAC-SHA256 and 600000 iterations. A 256-bit key length gives 32 bytes.
     * Checked exceptions are rethrown unchecked.
     */
    public static byte[] deriveKey(String userId, byte[] salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(userId.toCharArray(), salt, 600000, 256);
            try {
                return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            } finally {
                // Wipes the spec's copy of the password even when key generation throws.
                spec.clearPassword();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getPackageName();
        channel(name + "/share").setHandler(new WebBridgeHandler(this, 0));
        channel(name + "/video").setHandler(new WebBridgeHandler(this, 1));
        channel(name + "/native").setHandler(new WebBridgeHandler(this, 2));
        smsState = new SmsRetrieverBridge(this, channel(name + "/sms"));
    }

    @Override
    public final void onDestroy() {
        if (this.smsState != null) {
            var bridge = this.smsState;
            // Clearing the active id first means a consent result that arrives later can no longer
            // match and will not be forwarded.
            bridge.activeRequestId = null;
            bridge.stop();
            bridge.channel.setHandler(null);
        }
        this.smsState = null;
        if (this.soundPool != null) this.soundPool.release();
        this.soundPool = null;
        this.executor.shutdown();
        super.onDestroy();
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final var sr = this.smsState;
        // 4613: SMS consent result, 4601: document picker result
        if (sr != null && requestCode == 4613) {
            final Integer pending = sr.pendingRequestId;
            // Cleared before any check, so each consent result is used at most once.
            sr.pendingRequestId = null;
            if (pending != null) {
                final Integer active = sr.activeRequestId;
                // Forwards only a successful result for the current request. For example, pending
                // 3 with active 3 passes, but active null after onDestroy does not.
                if (active != null && pending.intValue() == active.intValue() && resultCode == RESULT_OK) {
                    String message = (data != null) ? data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE") : null;
                    if (message == null) {
                        message = "";
                    }
                    // The marker text is matched case-insensitively. Messages without it are
                    // ignored.
                    if (kotlin.text.StringsKt.contains(message, "ChoyxonaGO", true)) {
                        var codeRegex = new CodeRegex();
                        var iterator = new SequenceIterator(new GeneratedSequence(new SwitchingLambda(6, codeRegex, message)));
                        // Only a single match is accepted as the code
                        RegexMatch single = null;
                        // Zero matches, or two or more, leave single null, so an ambiguous message
                        // sends no code.
                        if (iterator.hasNext()) {
                            single = iterator.next();
                            if (iterator.hasNext()) {
                                single = null;
                            }
                        }
                        var code = (single != null) ? single.matcher.group() : null;
                        if (code != null) {
                            // Sends the request id together with the code. It passes no result
                            // callback.
                            sr.channel.invoke("code", MapsKt.mapOf(new Pair<>("request", pending), new Pair<>("code", code)), null);
                        }
                    }
                }
            }
        } else if (requestCode == 4601) {
            final var request = this.pendingRequest;
            if (request != null) {
                final var reportData = request.getFirst();
                final var callback = request.getSecond();
                this.pendingRequest = null;
                final Uri documentUri = (data != null) ? data.getData() : null;
                // A missing Uri is treated the same as a cancelled picker.
                if (resultCode == RESULT_OK && documentUri != null) {
                    final var task = new DocumentWriteTask(this, documentUri, reportData, 0);
                    // The write runs on the executor. The callback travels with the task, so it
                    // gets its answer only after the work finishes.
                    this.executor.execute(new SwitchingRunnable(task, this, callback, 10));
                } else {
                    // Cancelling the picker or getting no document Uri reports false to the caller.
                    callback.success(Boolean.FALSE);
                }
            }
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast never fails. The original throwable propagates without being
        // wrapped.
        throw (T) thrown;
    }

}
