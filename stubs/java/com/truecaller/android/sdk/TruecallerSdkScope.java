// Stand-in for the Truecaller SDK's TruecallerSdkScope (com.truecaller.android.sdk).
package com.truecaller.android.sdk;

import android.content.Context;

/** Sign-in settings; only the callback matters to the stand-in (the consent screen options have no effect). */
public class TruecallerSdkScope {
    final ITrueCallback callback;

    private TruecallerSdkScope(ITrueCallback callback) {
        this.callback = callback;
    }

    public static class Builder {
        private final ITrueCallback callback;

        public Builder(Context context, ITrueCallback callback) {
            this.callback = callback;
        }

        public Builder consentMode(int mode) { return this; }
        public Builder consentTitleOption(int option) { return this; }
        public Builder footerType(int type) { return this; }
        public Builder sdkOptions(int options) { return this; }

        public TruecallerSdkScope build() {
            return new TruecallerSdkScope(callback);
        }
    }
}
