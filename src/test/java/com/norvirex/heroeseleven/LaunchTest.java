package com.norvirex.heroeseleven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.CheckBox;

import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;
import com.norvirex.heroeseleven.activity.JoinContestViaCodeActivityKt;
import com.norvirex.heroeseleven.login.Accounts;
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

import androidx.appcompat.app.AlertDialog;

import stubserver.StubServer;

/** The launch: splash reads the config and the version check, syncs the countries and routes. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppRunner.boot();
    }

    /** Starts the app as the device does: from the launcher, or from a link the app's filters take. */
    private static Activity launchApp(Uri link) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        if (link != null) {
            intent = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
            ResolveInfo target = pm.resolveActivity(intent, 0);
            assertNotNull("no activity takes " + link, target);
            intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        }
        return AppRunner.launch(intent);
    }

    @Test
    public void withoutUserSplashStoresConfigAndCountriesAndOpensSignUp() {
        Activity splash = launchApp(null);
        Activity next = AppRunner.followNext(10000);
        assertTrue(String.valueOf(next), next instanceof SignUpActivity);
        assertTrue(splash.isFinishing());
        assertEquals(2, NorviRex.getApp().getDatabase().getCountries().size());
        // the checkbox shows the server's terms text, from the config the splash stored
        assertEquals(NorviRex.getApp().getAppConfig().getTermsAndConditionMsg(),
                ((CheckBox) next.findViewById(R.id.cbPrivacyPolicy)).getText().toString());
    }

    @Test
    public void signedInUserGoesToMainScreen() throws Exception {
        Accounts.signIn("9100000001");
        launchApp(null);
        Activity next = AppRunner.followNext(10000);
        assertTrue(String.valueOf(next), next instanceof MainActivity);
    }

    @Test
    public void startedProfileGoesBackToCompleteProfile() throws Exception {
        Accounts.signIn("9100000002");
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication(), AppConstants.APP_PREF).putBoolean("profile_flow_started", true);
        launchApp(null);
        Intent next = waitStarted();
        assertEquals(CompleteProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9100000002", next.getStringExtra("phone_no"));
    }

    @Test
    public void linksOpenTheirScreens() throws Exception {
        Accounts.signIn("9100000003");
        launchApp(Uri.parse("https://www.fantasy.example/invite-contest/3/AB12CD"));
        Intent invite = waitStarted();
        assertEquals(JoinContestViaCodeActivityKt.class.getName(), invite.getComponent().getClassName());
        assertEquals(3, invite.getIntExtra("match_id", 0));
        assertEquals("AB12CD", invite.getStringExtra("extraContestCode"));

        launchApp(Uri.parse("https://fantasy.example/upcoming-match/2"));
        Intent match = waitStarted();
        assertEquals(ActivityMatchContestKt.class.getName(), match.getComponent().getClassName());
        assertEquals(2, match.getIntExtra("match_id", 0));
    }

    @Test
    public void maintenanceShowsItsMessageAndCancelClosesTheApp() {
        server.setVersion("1.0", "1.0", true);
        try {
            Activity splash = launchApp(null);
            AlertDialog dialog = waitDialog();
            assertTrue(AppRunner.visibleTexts(dialog.getWindow().getDecorView())
                    .containsAll(java.util.List.of("Under maintenance", "We are upgrading our servers. Please try again later.")));
            assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppRunner.waitFor(() -> false, 300);
            assertTrue(splash.isFinishing());
            assertNull(AppRunner.nextStarted());
        } finally {
            server.setVersion("1.0", "1.0", false);
        }
    }

    @Test
    public void forcedUpdateAsksToUpdateAndCancelClosesTheApp() {
        server.setVersion("2.0", "2.0", false);
        try {
            Activity splash = launchApp(null);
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
    public void updateNotNowGoesOnAndIsNotAskedAgainForThisVersion() {
        server.setVersion("1.0", "2.0", false);
        try {
            launchApp(null);
            AlertDialog dialog = waitDialog();
            assertEquals("NOT NOW", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertTrue(AppRunner.followNext(10000) instanceof SignUpActivity);

            launchApp(null);
            assertTrue(AppRunner.followNext(10000) instanceof SignUpActivity);
            assertTrue(dialog == ShadowDialog.getLatestDialog());
        } finally {
            server.setVersion("1.0", "1.0", false);
        }
    }

    private static Intent waitStarted() {
        Intent[] next = new Intent[1];
        assertTrue(AppRunner.waitFor(() -> (next[0] = AppRunner.nextStarted()) != null, 10000));
        return next[0];
    }

    private static AlertDialog waitDialog() {
        assertTrue(AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
