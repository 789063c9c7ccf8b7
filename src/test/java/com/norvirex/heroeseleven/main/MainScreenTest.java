/*
 * Exercises the main screen for a signed-in user and for a guest. It covers the bottom tabs and
 * what each loads, the drawer header and menu, what's new after a version change, and the contact
 * screen built from the app config. It also covers info pages in the in-app web view, including
 * certificate errors and going offline, sharing the app, sending the push token, and screens
 * opened from push extras. Helpers read a stat from the profile grid and read or write the
 * APP_PREF store, where tests set key_app_version before launching to decide whether what's new
 * appears. Two tests close the screen while a request is in flight and check that the late answer
 * opens or shows nothing.
 */
package com.norvirex.heroeseleven.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norvirex.heroeseleven.UserSteps.fragment;
import static com.norvirex.heroeseleven.UserSteps.isOf;
import static com.norvirex.heroeseleven.UserSteps.matchLists;
import static com.norvirex.heroeseleven.UserSteps.nextStartedExcept;
import static com.norvirex.heroeseleven.UserSteps.rows;
import static com.norvirex.heroeseleven.UserSteps.text;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.BuildConfig;
import com.norvirex.heroeseleven.MainActivity;
import com.norvirex.heroeseleven.NorviRex;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.UserSteps;
import com.norvirex.heroeseleven.WebViewActivity;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;
import com.norvirex.heroeseleven.activity.ActivityTransactionHistoryKt;
import com.norvirex.heroeseleven.activity.ContactUsActivityKt;
import com.norvirex.heroeseleven.activity.WhatsNewActivity;
import com.norvirex.heroeseleven.fragment.HomeFragmentKt;
import com.norvirex.heroeseleven.fragment.MatchesFragmentKt;
import com.norvirex.heroeseleven.fragment.MyProfileFragmentKt;
import com.norvirex.heroeseleven.fragment.MyWalletFragmentKt;
import com.norvirex.heroeseleven.login.CompleteProfileActivity;
import com.norvirex.heroeseleven.login.SignUpActivity;
import com.norvirex.heroeseleven.model.AppConfig;
import com.norvirex.heroeseleven.model.StatesModel;
import com.norvirex.heroeseleven.norvirex.StatesAdapter;
import com.norvirex.heroeseleven.util.AppConstants;
import com.norvirex.heroeseleven.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSslErrorHandler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The main screen: its tabs, the drawer, the profile tab, what's new, contact us, info pages and pushes. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** The value of a stat in the profile's stats grid. */
    static String stat(MyProfileFragmentKt profile, String title) {
        // Returns null while the grid has no adapter or no stat with that title, so a polling wait
        // can call it before the profile has loaded.
        RecyclerView grid = profile.requireView().findViewById(R.id.rvStates);
        if (grid.getAdapter() == null) return null;
        for (StatesModel s : ((StatesAdapter) grid.getAdapter()).getData())
            if (title.equals(s.getTitle())) return s.getValue();
        return null;
    }

    static String pref(String key) {
        // Reads a string from the APP_PREF preference store of the test application; putPref
        // writes to the same store.
        return PreferenceUtil.getInstance(RuntimeEnvironment.getApplication(), AppConstants.APP_PREF).getString(key);
    }

    static void putPref(String key, String value) {
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication(), AppConstants.APP_PREF).putString(key, value);
    }

    @Test
    public void eachTabLoadsItsDataOnceAndTheDrawerShowsTheUser() throws Exception {
        // signUp returns the new user's mobile number, which the profile and drawer are then
        // expected to show.
        String mobile = UserSteps.signUp("Asha");
        // One team in an upcoming match gives the count of 1 in the upcoming list and in the Teams
        // and Matches stats.
        UserSteps.addTeam(UserSteps.UPCOMING, UserSteps.team(20, 22));
        MainActivity main = AppRunner.launch(MainActivity.class);
        HomeFragmentKt home = fragment(main, HomeFragmentKt.class);
        assertTrue(AppRunner.waitFor(() -> rows(home) == 15, 8000));
        assertEquals(View.VISIBLE, home.requireView().findViewById(R.id.lnrHeader).getVisibility());

        // Each bottom action is clicked in turn, and each tab is waited on until its data arrives.
        main.findViewById(R.id.action_my_matches).performClick();
        MatchesFragmentKt upcoming = matchLists(main).get(0);
        assertTrue(AppRunner.waitFor(() -> rows(upcoming) == 1, 8000));
        main.findViewById(R.id.action_my_wallet).performClick();
        MyWalletFragmentKt wallet = fragment(main, MyWalletFragmentKt.class);
        // The wallet counts as loaded once the cash bonus text ends with 50.
        assertTrue(AppRunner.waitFor(() -> text(wallet.requireView(), R.id.tvCashBonus).endsWith("50"), 8000));
        main.findViewById(R.id.action_profile).performClick();
        MyProfileFragmentKt profile = fragment(main, MyProfileFragmentKt.class);
        assertTrue(AppRunner.waitFor(() -> "1".equals(stat(profile, "Teams")), 8000));
        View details = profile.requireView();
        assertEquals("Asha Rao", text(details, R.id.tvName));
        assertEquals(mobile, text(details, R.id.tvMobileNumber));
        assertEquals("Mumbai", text(details, R.id.tvCity));
        assertEquals("1990-05-14", text(details, R.id.tvBirthDate));
        assertEquals("1", stat(profile, "Matches"));
        assertEquals("0", stat(profile, "Contests"));

        // a second team on the server: coming back to a tab shows what it loaded the first time
        UserSteps.addTeam(102, UserSteps.team(24, 26));
        main.findViewById(R.id.action_home).performClick();
        main.findViewById(R.id.action_my_matches).performClick();
        main.findViewById(R.id.action_profile).performClick();
        // The condition never holds, so this is a fixed pause of 1.5 seconds in which any reload
        // could finish. The counts must still be 1 afterwards.
        AppRunner.waitFor(() -> false, 1500);
        assertEquals(1, rows(upcoming));
        assertEquals("1", stat(profile, "Teams"));

        // the drawer's header shows the user and opens the profile for editing
        View header = main.<NavigationView>findViewById(R.id.navigationView).getHeaderView(0);
        assertEquals("Asha Rao", text(header, R.id.tvUname));
        assertEquals(mobile, text(header, R.id.tvUserPhone));
        // Tapping the header opens profile completion with the user's number and new_user set to
        // false.
        header.findViewById(R.id.layHeader).performClick();
        Intent edit = nextStartedExcept(WhatsNewActivity.class);
        assertTrue(isOf(edit, CompleteProfileActivity.class));
        assertEquals(mobile, edit.getStringExtra("phone_no"));
        // The default given here is true, so the check passes only if the extra is present and
        // false.
        assertFalse(edit.getBooleanExtra("new_user", true));
    }

    @Test
    public void whatsNewShowsAfterAVersionChangeOnly() throws Exception {
        String mobile = UserSteps.signUp("Neha");
        // A stored version older than the build's makes the next launch start what's new.
        putPref("key_app_version", "0.9");
        AppRunner.launch(MainActivity.class);
        Intent whatsNew = nextStartedExcept();
        assertTrue(isOf(whatsNew, WhatsNewActivity.class));
        WhatsNewActivity screen = AppRunner.launch(whatsNew);
        // The start button finishes what's new with RESULT_OK and stores the build's version in
        // place of the old one.
        screen.findViewById(R.id.btnStart).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // the new version is kept, and the server is told
        assertEquals(BuildConfig.VERSION_NAME, pref("key_app_version"));
        // The server's record of the user's version is polled for up to 5 seconds, since it is not
        // in place at once.
        assertTrue(AppRunner.waitFor(() -> BuildConfig.VERSION_NAME.equals(AppRunner.server.appVersion(mobile)), 5000));

        // the same version again, or only a patch change: nothing new to show
        AppRunner.launch(MainActivity.class);
        assertNull(nextStartedExcept());
        // A stored version that only adds a further part after the build's version name starts
        // nothing.
        putPref("key_app_version", BuildConfig.VERSION_NAME + ".7");
        AppRunner.launch(MainActivity.class);
        assertNull(nextStartedExcept());

        // a user who has just signed up goes straight in
        putPref("key_app_version", "0.9");
        // Even with an older stored version, a launch flagged new_user starts nothing.
        AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("new_user", true));
        assertNull(nextStartedExcept());
    }

    @Test
    public void contactUsOffersTheEmailPhoneAndWhatsAppOfTheConfig() throws Exception {
        UserSteps.signUp("Kabir");
        // the app's start fetches the config, then opens the main screen
        UserSteps.launchApp(null);
        // Waits up to 8 seconds for the next started activity and follows it, which must be the
        // main screen.
        Activity main = AppRunner.followNext(8000);
        assertTrue(main instanceof MainActivity);
        // The drawer item is fired by its id, without opening the drawer.
        main.<NavigationView>findViewById(R.id.navigationView).getMenu().performIdentifierAction(R.id.navContact, 0);
        Intent open = nextStartedExcept(WhatsNewActivity.class);
        assertTrue(isOf(open, ContactUsActivityKt.class));
        ContactUsActivityKt contact = AppRunner.launch(open);
        // All three ways of contact appear as visible text.
        assertTrue(AppRunner.visibleTexts(contact.getWindow().getDecorView()).containsAll(List.of("Call us", "E-mail us", "Chat on WhatsApp")));

        contact.findViewById(R.id.imgCall).performClick();
        // The call button uses ACTION_DIAL with a tel URI of the config's number, which opens the
        // dialer rather than placing the call.
        Intent dial = AppRunner.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+91 2212345678", dial.getData().toString());

        contact.findViewById(R.id.imgEmail).performClick();
        // The mail intent arrives wrapped in the EXTRA_INTENT of the started intent, as a chooser
        // carries it. It has type message/rfc822 and the config's address as its first recipient.
        Intent mail = AppRunner.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@fantasy.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        contact.findViewById(R.id.imgWhatsApp).performClick();
        Intent chat = AppRunner.nextStarted();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The chat link is checked by its prefix only, so anything after the number does not
        // affect the check.
        assertTrue(chat.getData().toString().startsWith("https://wa.me/919000000001"));

        // a config without a WhatsApp number hides that way only
        AppConfig config = NorviRex.getApp().getAppConfig();
        // The changed config is stored, and a fresh contact screen is launched to read it.
        config.setWhatsAppNumber("");
        NorviRex.getApp().storeAppConfig(config);
        ContactUsActivityKt again = AppRunner.launch(ContactUsActivityKt.class);
        assertEquals(View.GONE, again.findViewById(R.id.imgWhatsApp).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.imgCall).getVisibility());
    }

    @Test
    public void contactUsWithoutAConfigStaysOpenWhenTapped() {
        UserSteps.signIn();
        // With no stored config, call and email start nothing, the chat button still starts a view
        // intent, and the screen stays open throughout.
        NorviRex.getApp().storeAppConfig(null);
        ContactUsActivityKt contact = AppRunner.launch(ContactUsActivityKt.class);
        contact.findViewById(R.id.imgCall).performClick();
        contact.findViewById(R.id.imgEmail).performClick();
        assertNull(AppRunner.nextStarted());
        contact.findViewById(R.id.imgWhatsApp).performClick();
        assertEquals(Intent.ACTION_VIEW, AppRunner.nextStarted().getAction());
        assertFalse(contact.isFinishing());
    }

    @Test
    public void infoPagesOpenInTheInAppBrowserAndShareSharesTheApp() throws Exception {
        UserSteps.signUp("Isha");
        MainActivity main = AppRunner.launch(MainActivity.class);
        NavigationView drawer = main.findViewById(R.id.navigationView);
        // LinkedHashMap keeps insertion order, so after the loop page holds the intent of the last
        // entry, the points system page.
        Map<Integer, String> pages = new LinkedHashMap<>();
        pages.put(R.id.navTermsAndConditions, "https://play.example/terms-of-service");
        pages.put(R.id.navPrivacyPolicy, "https://main.example/privacypolicy?type=m");
        pages.put(R.id.navWhyNorviRex, "https://play.example/why-play-with-us");
        pages.put(R.id.navFaqs, "https://play.example/faq");
        pages.put(R.id.navPointSystem, "https://play.example/points-system");
        Intent page = null;
        for (Map.Entry<Integer, String> e : pages.entrySet()) {
            // Each drawer item opens the in-app browser with its own URL in the EXTRA_URL extra.
            drawer.getMenu().performIdentifierAction(e.getKey(), 0);
            page = nextStartedExcept(WhatsNewActivity.class);
            assertTrue(isOf(page, WebViewActivity.class));
            assertEquals(e.getValue(), page.getStringExtra(AppConstants.EXTRA_URL));
        }
        WebViewActivity web = AppRunner.launch(page);
        // Once launched, the browser loads that URL into its web view.
        assertEquals("https://play.example/points-system", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // a page whose certificate is not trusted is not loaded, even when the user taps continue
        WebView shown = web.findViewById(R.id.webView);
        // Robolectric creates the handler without a real constructor; its shadow records whether
        // cancel or proceed was called.
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        // The error goes straight to the web view's client with a null error object, and the
        // client answers with a dialog.
        shadowOf(shown).getWebViewClient().onReceivedSslError(shown, handler, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowSslErrorHandler answer = Shadow.extract(handler);
        // Cancel may come only after the dialog click has been handled, so it is waited for;
        // proceed must never have been called.
        assertTrue(AppRunner.waitFor(answer::wasCancelCalled, 2000));
        assertFalse(answer.wasProceedCalled());
        // offline: the no-connection panel instead, and "Try again" loads the page once back online
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that it can be restored after the offline launch.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        WebViewActivity offline = AppRunner.launch(page);
        WebView view = offline.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.layNoInternet).getVisibility());
        // Offline, the web view has loaded nothing and the no-connection panel is visible.
        assertNull(shadowOf(view).getLastLoadedUrl());
        shadowOf(network).setActiveNetworkInfo(online);
        offline.findViewById(R.id.btnTryAgain).performClick();
        // Try again, with the network back, loads the same URL into the same web view and makes it
        // visible.
        assertEquals("https://play.example/points-system", shadowOf(view).getLastLoadedUrl());
        assertEquals(View.VISIBLE, view.getVisibility());
        // the toolbar's trust badge opens "why play with us" too
        main.findViewById(R.id.tvTrustIcon).performClick();
        assertEquals("https://play.example/why-play-with-us", nextStartedExcept().getStringExtra(AppConstants.EXTRA_URL));

        // Sharing goes through a chooser that wraps a plain-text ACTION_SEND carrying the app's
        // share text.
        drawer.getMenu().performIdentifierAction(R.id.navShareApp, 0);
        Intent chooser = nextStartedExcept();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(main.getString(R.string.share_app_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aSignedInStartSendsThePushTokenAndAGuestsSendsNoneAndKeepsNoVersion() throws Exception {
        String mobile = UserSteps.signUp("Rohan");
        AppRunner.launch(MainActivity.class);
        // the token that the device's instance-id service gave reaches the server
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(AppRunner.waitFor(() -> token.equals(AppRunner.server.pushToken(mobile)), 5000));
        assertEquals(BuildConfig.VERSION_NAME, AppRunner.server.appVersion(mobile));

        // a guest: no token asked for or sent, no version kept, and the header leads to sign-in
        NorviRex.getApp().logoutCurrentUser();
        // Clearing the stored version first makes it possible to check that a guest launch writes
        // none.
        putPref("key_app_version", "");
        // The logs are reset so that the check below sees only what the guest launch wrote.
        ShadowLog.reset();
        MainActivity guest = AppRunner.launch(MainActivity.class);
        AppRunner.waitFor(() -> false, 500);
        // No log line may contain the token.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(token)));
        assertEquals("", pref("key_app_version"));
        View header = guest.<NavigationView>findViewById(R.id.navigationView).getHeaderView(0);
        assertEquals(guest.getString(R.string.welcome_guest), text(header, R.id.tvUname));
        assertEquals(guest.getString(R.string.sign_in), text(header, R.id.tvUserPhone));
        // Tapping the guest header starts sign-up and finishes the main screen.
        header.performClick();
        assertTrue(isOf(nextStartedExcept(WhatsNewActivity.class), SignUpActivity.class));
        assertTrue(guest.isFinishing());
    }

    @Test
    public void aPushsExtrasOpenTheScreenItNames() throws Exception {
        UserSteps.signUp("Tara");
        // a tapped notification starts the app with the push's extras
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        launcher.putExtra("type", AppConstants.NOTIFICATION_TYPE_LINEUP_OUT).putExtra("match_id", "101");
        AppRunner.launch(launcher);
        assertTrue(AppRunner.followNext(8000) instanceof MainActivity);
        Intent opened = nextStartedExcept(WhatsNewActivity.class);
        assertTrue(isOf(opened, ActivityMatchContestKt.class));
        // The match id given as the string 101 reaches the match screen as an int extra; the -1
        // default makes the check fail if the extra is missing.
        assertEquals(101, opened.getIntExtra(AppConstants.EXTRA_MATCH_ID, -1));

        // a push delivered to the running main screen
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        // Takes off what setting up the screen started, other than what's new, so that the next
        // check sees only what the push starts.
        nextStartedExcept(WhatsNewActivity.class);
        // A deposit push with no match id opens the transaction history.
        running.newIntent(new Intent().putExtra("type", AppConstants.NOTIFICATION_TYPE_DEPOSIT_CASH));
        assertTrue(isOf(nextStartedExcept(), ActivityTransactionHistoryKt.class));
        // a line-up push without a match, or a kind the app does not know, opens nothing
        running.newIntent(new Intent().putExtra("type", AppConstants.NOTIFICATION_TYPE_LINEUP_OUT).putExtra("match_id", ""));
        running.newIntent(new Intent().putExtra("type", "PROMOTION").putExtra("match_id", "101"));
        // Neither the line-up push with an empty match id nor the unknown type started anything.
        assertNull(nextStartedExcept());
    }

    @Test
    public void profileThatAnswersAfterTheScreenClosedHidesItsProgress() {
        UserSteps.signUp("Asha");
        // A controller lets the test close the screen at a chosen moment.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A fixed one-second pause, since the condition never holds, before the profile tab is
        // tapped.
        AppRunner.waitFor(() -> false, 1000);
        // The tap and the teardown both happen while this thread holds the server object's
        // monitor, so server code that synchronizes on it can only answer after the screen is
        // destroyed.
        synchronized (AppRunner.server) {
            controller.get().findViewById(R.id.action_profile).performClick();
            controller.pause().stop().destroy();
        }
        // the profile comes to the closed screen
        AppRunner.waitFor(() -> false, 1000);
        // After the late answer, the most recent dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
