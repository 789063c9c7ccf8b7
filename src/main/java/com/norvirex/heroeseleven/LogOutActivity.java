package com.norvirex.heroeseleven;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norvirex.heroeseleven.database.NorviRexContract;
import com.norvirex.heroeseleven.login.SignUpActivity;
import com.norvirex.heroeseleven.model.User;
import com.norvirex.heroeseleven.util.AppConstants;
import com.norvirex.heroeseleven.util.PreferenceUtil;

/**
 * Opened by CallbackAdapter when the server answers 401: the session has ended. The local user
 * data is cleared at once (as MainActivity.logoutUser does); the user then goes to sign-up.
 * The "logout" guard stays set while this screen shows, so further 401s open nothing more.
 */
public class LogOutActivity extends AppCompatActivity {

    private static final String PREF_LOGOUT = "logout";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is shown, so the session data is gone even if the user never taps
        // anything.
        clearSession();
        setContentView(R.layout.activity_log_out);
        findViewById(R.id.btnSignIn).setOnClickListener(v -> goToSignUp());
    }

    private void clearSession() {
        NorviRex app = NorviRex.getApp();
        User user = app.getCurrentUser();
        app.getDatabase().deleteUserMaster(user);
        app.getDatabase().deleteTableData(NorviRexContract.UserMaster.TABLE);
        PreferenceUtil prefs = PreferenceUtil.getInstance(this, AppConstants.APP_PREF);
        prefs.clearAll();
        PreferenceUtil.getInstance(this, AppConstants.CAMERA_PREF).putString(AppConstants.KEY_PROFILE_IMAGE_PATH, "");
        app.logoutCurrentUser();
        // Forced, so sign-up does not wait on a broker disconnect handshake.
        app.disconnectMqtt(true);
        // Set after clearAll, which would otherwise wipe it; this is the guard that stops further
        // 401s from opening this screen again.
        prefs.putBoolean(PREF_LOGOUT, true);
    }

    @Override
    public void onBackPressed() {
        // Back also leads to sign-up instead of returning into the signed-out task.
        goToSignUp();
    }

    private void goToSignUp() {
        // The guard is lifted only on leaving this screen, so a later 401 can open it again.
        PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putBoolean(PREF_LOGOUT, false);
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
