// Stand-in for Play services' SMS consent client (see SmsRetriever).
package com.google.android.gms.auth.api.phone;

import android.content.Context;
import android.content.Intent;

public final class SmsRetrieverClient {
    private final Context context;

    SmsRetrieverClient(Context context) {
        this.context = context;
    }

    /**
     * Ignores the sender, unlike Play services, which filters messages by it.
     */
    public void startSmsUserConsent(String senderPhoneNumber) {
        Intent consent = new Intent("com.google.android.gms.auth.api.phone.ACTION_USER_CONSENT");
        context.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .setPackage(context.getPackageName())
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent));
    }
}
