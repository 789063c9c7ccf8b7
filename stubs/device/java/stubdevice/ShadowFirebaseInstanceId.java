// Stand-in for Firebase's instance-id service under Robolectric: the service is Google's and is not
// rebuilt here; this shadow gives the install a random token, made once and kept in the app's
// preferences, and answers the calls MainActivity makes with it.
package stubdevice;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.UUID;

@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {

    @Implementation
    protected static FirebaseInstanceId getInstance() {
        return Shadow.newInstanceOf(FirebaseInstanceId.class);
    }

    /** The install's token, "instance id:random part", made on the first call. */
    @Implementation
    protected String getToken() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID() + ":" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }

    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        String token = getToken();
        // The task is already complete, unlike Firebase, which gets the token from its servers.
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return token.substring(0, token.indexOf(':'));
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
