/*
 * Checks both ways a session ends: the drawer's logout item confirmed in a dialog, and a token the
 * server has already revoked. startedWithin collects the activities the app starts during a time
 * window, and profileCallStatus asks the server directly whether a token still works. Each test
 * signs in through UserSteps first and ends on the sign-up screen.
 */
package com.norvirex.heroeseleven.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.LogOutActivity;
import com.norvirex.heroeseleven.MainActivity;
import com.norvirex.heroeseleven.NorviRex;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.UserSteps;
import com.norvirex.heroeseleven.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Log out from the drawer, and an ended session (401) leading back to sign-up. */
@RunWith(RobolectricTestRunner.class)
public class LogOutTest {

    /** The class names of the activities the app starts within the time. */
    private static List<String> startedWithin(long ms) {
        List<String> started = new ArrayList<>();
        // The condition never returns true, so the whole window passes. Each poll empties the
        // starts queued so far, keeping them in order and catching ones that come late.
        AppRunner.waitFor(() -> {
            for (Intent i; (i = AppRunner.nextStarted()) != null; ) {
                started.add(i.getComponent().getClassName());
            }
            return false;
        }, ms);
        return started;
    }

    private static int profileCallStatus(String token) throws Exception {
        // Returns only the HTTP status, so a 401 can be asserted without parsing a body.
        return NorviRex.apiClient.getUserProfile(Utils.udid(RuntimeEnvironment.getApplication()), token).execute().code();
    }

    @Test
    public void drawerLogoutSignsOutAndOpensSignUp() throws Exception {
        UserSteps.signIn();
        // Read before logout, since the current user is cleared afterwards.
        String token = NorviRex.getApp().getAccessToken();
        MainActivity main = AppRunner.launch(MainActivity.class);
        // Drains the starts caused by launching the main screen, so followNext below sees only
        // what logout starts.
        startedWithin(500);

        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.navLogout, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.logout_msg), String.valueOf(((android.widget.TextView) confirm.findViewById(android.R.id.message)).getText()));
        // The message is checked first to be sure this is the logout confirmation; only then is
        // the positive button tapped.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity next = AppRunner.followNext(10000);
        assertTrue(String.valueOf(next), next instanceof SignUpActivity);
        // The local user is cleared, and the old token must now fail on the server as well.
        assertNull(NorviRex.getApp().getCurrentUser());
        // the server ended the session
        assertEquals(401, profileCallStatus(token));
    }

    @Test
    public void endedSessionOpensLogOutOnceAndLeadsToSignUp() throws Exception {
        UserSteps.signIn();
        // the session ends on the server (signed out elsewhere)
        NorviRex.apiClient.signOut(Utils.udid(RuntimeEnvironment.getApplication()), NorviRex.getApp().getAccessToken()).execute();

        // The main screen's calls with the revoked token are expected to lead to LogOutActivity.
        AppRunner.launch(MainActivity.class);
        List<String> started = startedWithin(5000);
        // Exactly one start is required, so several failing calls must not each open the logout
        // screen. The full list is printed on failure.
        assertEquals(started.toString(), 1, started.stream().filter(LogOutActivity.class.getName()::equals).count());

        // Launched directly rather than taken from the queue, so the screen can be inspected on
        // its own.
        LogOutActivity logOut = AppRunner.launch(LogOutActivity.class);
        assertNull(NorviRex.getApp().getCurrentUser());
        // The first text on the screen must be the session-ended title.
        assertEquals(logOut.getString(R.string.session_ended_title), UserSteps.screenTexts(logOut).get(0));
        logOut.findViewById(R.id.btnSignIn).performClick();
        Activity next = AppRunner.followNext(5000);
        assertTrue(String.valueOf(next), next instanceof SignUpActivity);
    }
}
