// Stand-in for the device's Google Play services under Robolectric: the services app is part of the
// device, which is not rebuilt here; this shadow reports it present, so the app's own start runs.
package stubdevice;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS, whatever the device has.
        return ConnectionResult.SUCCESS;
    }
}
