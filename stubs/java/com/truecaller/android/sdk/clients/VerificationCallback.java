// Stand-in for the Truecaller SDK's clients.VerificationCallback (com.truecaller.android.sdk.clients).
package com.truecaller.android.sdk.clients;

import com.truecaller.android.sdk.TrueException;

public interface VerificationCallback {
    void onRequestSuccess(int requestCode, VerificationDataBundle extras);

    void onRequestFailure(int requestCode, TrueException exception);
}
