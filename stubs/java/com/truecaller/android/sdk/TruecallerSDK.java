// Stand-in for the Truecaller SDK's TruecallerSDK (com.truecaller.android.sdk): the service is not available here.
package com.truecaller.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/** The Truecaller sign-in service, which this build does not have: it always reports itself unusable. */
public class TruecallerSDK {
    private static TruecallerSDK instance;
    private final TruecallerSdkScope scope;

    private TruecallerSDK(TruecallerSdkScope scope) {
        this.scope = scope;
    }

    public static void init(TruecallerSdkScope scope) {
        instance = new TruecallerSDK(scope);
    }

    public static TruecallerSDK getInstance() {
        if (instance == null) instance = new TruecallerSDK(null);
        return instance;
    }

    public boolean isUsable() {
        return false;
    }

    /** No profile can be shared: the callback hears a failure (on the main thread). */
    public void getUserProfile(Activity activity) {
        final ITrueCallback callback = scope == null ? null : scope.callback;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_NOT_AVAILABLE)));
        }
    }

    /** Nothing of Truecaller's can be in a result here. */
    public boolean onActivityResultObtained(Activity activity, int resultCode, Intent data) {
        return false;
    }
}
