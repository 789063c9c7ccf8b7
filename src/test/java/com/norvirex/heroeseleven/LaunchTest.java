package com.norvirex.heroeseleven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.norvirex.heroeseleven.login.CompleteProfileActivity;
import com.norvirex.heroeseleven.login.SignUpActivity;
import com.norvirex.heroeseleven.util.AppConstants;
import com.norvirex.heroeseleven.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.appcompat.app.AlertDialog;

import stubserver.StubServer;

/** The launch: splash reads the config and the version check, syncs the countries and routes. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Holds the same instance in every test, because boot reuses AppRunner.server once it has been
     * started.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Runs before each test, because Robolectric gives each test a fresh application, so the
        // package signature and the Play services entry must be set again.
        server = AppRunner.boot();
    }

    @Test
    public void withoutUserSplashStoresConfigAndCountriesAndOpensSignUp() {
        Activity splash = UserSteps.launchApp(null);
        Activity next = AppRunner.followNext(10000);
        assertTrue(String.valueOf(next), next instanceof SignUpActivity);
        assertTrue(splash.isFinishing());
        assertEquals(2, NorviRex.getApp().getDatabase().getCountries().size());
        // the checkbox shows the server's terms text, from the config the splash stored
        assertEquals(NorviRex.getApp().getAppConfig().getTermsAndConditionMsg(),
                ((CheckBox) next.findViewById(R.id.cbPrivacyPolicy)).getText().toString());
    }

    @Test
    public void signedInUserGoesToMainScreen() {
        UserSteps.signIn();
        UserSteps.launchApp(null);
        Activity next = AppRunner.followNext(10000);
        assertTrue(String.valueOf(next), next instanceof MainActivity);
    }

    @Test
    public void startedProfileGoesBackToCompleteProfile() {
        String mobile = UserSteps.signIn();
        // The flag is set after sign-in, so the splash sends the user to CompleteProfileActivity
        // instead of MainActivity.
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication(), AppConstants.APP_PREF).putBoolean("profile_flow_started", true);
        UserSteps.launchApp(null);
        // Reads the started Intent without launching it, so its phone_no extra can be checked
        // against the number used at sign-in.
        Intent next = UserSteps.started(10000);
        assertEquals(CompleteProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mobile, next.getStringExtra("phone_no"));
    }

    @Test
    public void maintenanceShowsItsMessageAndCancelClosesTheApp() {
        // With the third argument true, the splash shows the maintenance dialog instead of going
        // on.
        server.setVersion("1.0", "1.0", true);
        try {
            Activity splash = UserSteps.launchApp(null);
            AlertDialog dialog = waitDialog();
            assertTrue(AppRunner.visibleTexts(dialog.getWindow().getDecorView())
                    .containsAll(java.util.List.of("Under maintenance", "We are upgrading our servers. Please try again later.")));
            // The maintenance dialog offers no way forward, only cancel.
            assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // The condition is always false, so this only turns the main looper for 300 ms to let
            // the click finish the splash.
            AppRunner.waitFor(() -> false, 300);
            assertTrue(splash.isFinishing());
            // Null means nothing followed the splash, so the app closed instead of routing on.
            assertNull(AppRunner.nextStarted());
        } finally {
            server.setVersion("1.0", "1.0", false);
        }
    }

    @Test
    public void forcedUpdateAsksToUpdateAndCancelClosesTheApp() {
        server.setVersion("2.0", "2.0", false);
        try {
            Activity splash = UserSteps.launchApp(null);
            AlertDialog dialog = waitDialog();
            assertEquals("UPDATE", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppRunner.waitFor(() -> false, 300);
            assertTrue(splash.isFinishing());
            assertNull(AppRunner.nextStarted());
        } finally {
            server.setVersion("1.0", "1.0", false);
        }
    }

    @Test
    public void aFailedUpdateDownloadSaysSoAndOffersTryAgain() {
        server.setVersion("2.0", "2.0", false);
        try {
            // The permission is granted up front, so tapping UPDATE goes straight to the download.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Activity splash = UserSteps.launchApp(null);
            // the update's download address is not reachable from here
            waitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The download fails, and the splash then shows its try-again button; the wait is
            // longer to leave time for the failed request.
            assertTrue(AppRunner.waitFor(() -> splash.findViewById(R.id.btn_try).getVisibility() == View.VISIBLE, 15000));
            assertEquals(splash.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());
        } finally {
            server.setVersion("1.0", "1.0", false);
        }
    }

    @Test
    public void updateNotNowGoesOnAndIsNotAskedAgainForThisVersion() {
        // Version pair for an optional update: the dialog can be dismissed with NOT NOW.
        server.setVersion("1.0", "2.0", false);
        try {
            UserSteps.launchApp(null);
            AlertDialog dialog = waitDialog();
            assertEquals("NOT NOW", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertTrue(AppRunner.followNext(10000) instanceof SignUpActivity);

            UserSteps.launchApp(null);
            assertTrue(AppRunner.followNext(10000) instanceof SignUpActivity);
            // The dialog from the first launch is still the latest one, which shows the second
            // launch asked nothing.
            assertTrue(dialog == ShadowDialog.getLatestDialog());
        } finally {
            server.setVersion("1.0", "1.0", false);
        }
    }

    private static AlertDialog waitDialog() {
        // Waits up to 10 s for the splash to show an AlertDialog, and fails the test if none
        // appears.
        assertTrue(AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
