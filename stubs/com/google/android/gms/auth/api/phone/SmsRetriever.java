// Stand-in for Play services' SMS consent API, which no registry serves: only the members that the app calls.
// There is no phone here, so asking for consent acts as if a message had just arrived: it broadcasts
// SMS_RETRIEVED with the consent screen's intent, and the user answers that screen.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

public final class SmsRetriever {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_CONSENT_INTENT = "com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT";

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient(context);
    }
}
