/*
 * Checks that a user passed to loginUser is still the current user, with its mobile and access
 * token, after onCreate runs again, and that logoutCurrentUser returns the app to the guest state
 * with no token.
 */
package com.norvirex.heroeseleven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NorviRexTest {

    @Test
    public void signedInUserIsKeptAcrossARestartUntilLogout() {
        JsonObject user = new JsonObject();
        user.addProperty("user_id", 12);
        user.addProperty("mobile", "9800000012");
        user.addProperty("access_token", "token-12");
        NorviRex.getApp().loginUser(user);

        // A second onCreate replays the app's start, so the checks below see the user as the app
        // holds it after a restart.
        NorviRex.getApp().onCreate();

        NorviRex app = NorviRex.getApp();
        assertFalse(app.isGuestUser());
        assertEquals("9800000012", app.getCurrentUser().getMobile());
        assertEquals("token-12", app.getAccessToken());
        app.logoutCurrentUser();
        assertTrue(app.isGuestUser());
        assertNull(app.getAccessToken());
    }
}
