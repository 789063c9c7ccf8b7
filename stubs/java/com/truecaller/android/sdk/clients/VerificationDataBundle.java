// Stand-in for the Truecaller SDK's clients.VerificationDataBundle (com.truecaller.android.sdk.clients).
package com.truecaller.android.sdk.clients;

import com.truecaller.android.sdk.TrueProfile;

/** What a successful verification request carries: the verified profile. */
public class VerificationDataBundle {
    private final TrueProfile profile;

    public VerificationDataBundle(TrueProfile profile) {
        this.profile = profile;
    }

    public TrueProfile getProfile() {
        return profile;
    }
}
