// Stand-in for the Truecaller SDK's TruecallerSDK (com.truecaller.android.sdk): the service is not available here.
package com.truecaller.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * The Truecaller sign-in service, which this build does not have: it reports itself unusable, unless a test's own call
 * (testShareProfile) has a profile to share; getUserProfile then hands that profile, once, to the scope's callback.
 */
public class TruecallerSDK {
    private static TruecallerSDK instance;
    private static TrueProfile sharedProfile;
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

    /** For tests only: the profile the next getUserProfile shares. */
    public static void testShareProfile(TrueProfile profile) {
        sharedProfile = profile;
    }

    public boolean isUsable() {
        return sharedProfile != null;
    }

    /** The callback hears the shared profile, or a failure when there is none (on the main thread). */
    public void getUserProfile(Activity activity) {
        final ITrueCallback callback = scope == null ? null : scope.callback;
        final TrueProfile profile = sharedProfile;
        sharedProfile = null;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (profile != null) callback.onSuccessProfileShared(profile);
                else callback.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_NOT_AVAILABLE));
            });
        }
    }

    /** Nothing of Truecaller's can be in a result here. */
    public boolean onActivityResultObtained(Activity activity, int resultCode, Intent data) {
        return false;
    }
}
