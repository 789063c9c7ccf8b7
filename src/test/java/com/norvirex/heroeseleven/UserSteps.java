package com.norvirex.heroeseleven;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvirex.heroeseleven.activity.ActivityCaptainVCSelectionKt;
import com.norvirex.heroeseleven.activity.ActivityCreateTeamKt;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;
import com.norvirex.heroeseleven.adapter.CommonPagerAdapter;
import com.norvirex.heroeseleven.api.request.SigninRequest;
import com.norvirex.heroeseleven.database.NorviRexContract;
import com.norvirex.heroeseleven.fragment.ContestsFragmentKt;
import com.norvirex.heroeseleven.fragment.MatchesFragmentKt;
import com.norvirex.heroeseleven.fragment.TeamPlayersFragmentKt;
import com.norvirex.heroeseleven.model.Country;
import com.norvirex.heroeseleven.model.MatchInfo;
import com.norvirex.heroeseleven.model.PlayerDataModel;
import com.norvirex.heroeseleven.util.PlayerRole;
import com.norvirex.heroeseleven.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import retrofit2.Call;

/**
 * What a user does, for the tests: signs in through the calls the app's own screens make (signin,
 * verifyOtp, the profile), sets up teams, contests and verification through the app's API, and
 * starts, reads and taps the screens.
 */
public final class UserSteps {
    public static final int UPCOMING = 101, LIVE = 103;
    /** A team of the upcoming match within every limit (captain 201, vice captain 205). */
    public static final int[] TEAM = {201, 205, 225, 204, 224, 207, 227, 211, 231, 210, 230};
    private static final AtomicLong NEXT_MOBILE = new AtomicLong(9800000000L + System.currentTimeMillis() / 1000 % 10000000 * 10);

    private UserSteps() {
    }

    // ---------------------------------------------------------------- the user, through the app's API

    /** A mobile number no other test uses. */
    private static String freshMobile() {
        return String.valueOf(NEXT_MOBILE.incrementAndGet());
    }

    /** Signs a new user in. */
    public static String signIn() {
        return signIn(freshMobile());
    }

    /**
     * Signs the user of this number in as the OTP screen does (signin, verifyOtp with the code the
     * server sent, loginUser with the access token), on a tall phone screen; the number.
     */
    public static String signIn(String mobile) {
        AppRunner.boot();
        RuntimeEnvironment.setQualifiers("w411dp-h1600dp");
        call(NorviRex.apiClient.signin(udid(), new SigninRequest(mobile, "+91", 1)));
        JsonObject otp = new JsonObject();
        otp.addProperty("mobile", mobile);
        otp.addProperty("country_code", "+91");
        otp.addProperty("otp", AppRunner.server.lastOtp(mobile));
        JsonObject answer = call(NorviRex.apiClient.verifyOtp(udid(), otp));
        JsonObject user = answer.getAsJsonObject("data");
        user.addProperty("access_token", answer.get("access_token").getAsString());
        NorviRex.getApp().loginUser(user);
        return mobile;
    }

    /**
     * A new user signed in with the profile completed (name, Mumbai, date of birth), which brings
     * the sign-up bonus, and the splash's country list in the database; the number.
     */
    public static String signUp(String firstName) {
        String mobile = signIn();
        completeProfile(firstName, null);
        JsonArray countries = call(NorviRex.apiClient.metadataCountry(udid())).getAsJsonArray("data");
        ContentValues[] rows = new ContentValues[countries.size()];
        try {
            for (int i = 0; i < rows.length; i++) {
                rows[i] = new Country(new JSONObject(countries.get(i).toString())).getContentValue();
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        NorviRex.database.insert(NorviRexContract.CountryMaster.TABLE, rows);
        return mobile;
    }

    /** An account with a completed profile and a PIN on the server; nobody is signed in on the device. */
    public static void register(String mobile, String firstName, String pin) {
        signIn(mobile);
        completeProfile(firstName, pin);
        NorviRex.getApp().logoutCurrentUser();
    }

    private static void completeProfile(String firstName, String pin) {
        String token = token();
        JsonObject profile = new JsonObject();
        profile.addProperty("first_name", firstName);
        profile.addProperty("last_name", "Rao");
        profile.addProperty("city_id", 1);
        profile.addProperty("birth_date", "1990-05-14");
        profile.addProperty("pin", pin);
        profile.addProperty("is_new", 1);
        JsonObject user = call(NorviRex.apiClient.updateUserProfile(udid(), token, profile)).getAsJsonObject("data");
        user.addProperty("access_token", token);
        NorviRex.getApp().loginUser(user);
    }

    /** The 11 players of squads teamA and teamB that make a valid team (1 WK, 4 BAT, 1 AR, 5 BOWL). */
    public static int[] team(int teamA, int teamB) {
        return new int[]{teamA * 10 + 1, teamA * 10 + 4, teamA * 10 + 5, teamA * 10 + 10, teamA * 10 + 11,
                teamB * 10 + 4, teamB * 10 + 5, teamB * 10 + 7, teamB * 10 + 9, teamB * 10 + 10, teamB * 10 + 11};
    }

    /** Saves a team of the signed-in user as the captain screen does; the first two players are captain and vice captain. */
    public static int addTeam(int matchId, int... playerIds) {
        JsonObject body = new JsonObject();
        body.addProperty("match_id", matchId);
        body.addProperty("match_contest_id", -1);
        body.addProperty("captain_id", playerIds[0]);
        body.addProperty("vice_captain_id", playerIds[1]);
        JsonArray ids = new JsonArray();
        for (int id : playerIds) ids.add(id);
        body.add("player_ids", ids);
        return call(NorviRex.apiClient.addTeam(udid(), token(), body)).getAsJsonObject("data").get("team_id").getAsInt();
    }

    /** Joins a contest with teams of the signed-in user, as the join confirmation does (the wallet must hold the fee). */
    public static void join(int matchId, int contestId, int... teamIds) {
        JsonObject body = new JsonObject();
        body.addProperty("match_id", matchId);
        body.addProperty("match_contest_id", contestId);
        JsonArray ids = new JsonArray();
        for (int id : teamIds) ids.add(id);
        body.add("user_team_ids", ids);
        call(NorviRex.apiClient.addTeamInMatchContest(udid(), token(), body));
    }

    /** Creates a single-entry private contest of the signed-in user, as the prize distribution screen does; its id. */
    public static int addPrivateContest(int matchId, String name, int spots, int entry) {
        JsonObject body = new JsonObject();
        body.addProperty("match_id", matchId);
        body.addProperty("contest_name", name);
        body.addProperty("spots", spots);
        body.addProperty("entry", entry);
        body.addProperty("is_single_entry", 1);
        body.addProperty("how_many_entries", 1);
        body.addProperty("no_of_person_win", 1);
        return call(NorviRex.apiClient.addMatchContest(udid(), token(), body)).getAsJsonObject("data").get("match_contest_id").getAsInt();
    }

    /** The match as the screens read it: getMatchInfo's data through Gson. */
    private static MatchInfo matchInfo(int matchId) {
        return new Gson().fromJson(call(NorviRex.apiClient.getMatchInfo(udid(), token(), matchId)).getAsJsonObject("data"), MatchInfo.class);
    }

    /** The server's view of a contest, as the signed-in user gets it. */
    public static JsonObject contest(int contestId) {
        return call(NorviRex.apiClient.getMatchContestDetails(udid(), token(), contestId)).getAsJsonObject("data");
    }

    /** The ids of the contests of a match that the signed-in user has joined, as the server lists them. */
    public static List<Integer> myContests(int matchId) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : call(NorviRex.apiClient.getMyContestList(udid(), token(), matchId, null, null, 100)).getAsJsonArray("data")) {
            ids.add(e.getAsJsonObject().get("match_contest_id").getAsInt());
        }
        return ids;
    }

    /** A part of the wallet the server holds for a user: "balance", "deposit" or "winning". */
    public static double wallet(String mobile, String part) {
        return AppRunner.server.wallet(mobile).get(part).getAsDouble();
    }

    /**
     * Verifies the first steps (1 e-mail, 2 PAN, 3 bank) of the signed-in user through the calls the
     * verification steps make, the e-mail link opened as the user would from the mail.
     */
    public static void verifyAccount(String mobile, int steps) throws IOException {
        String token = token();
        JsonObject email = new JsonObject();
        email.addProperty("email", "asha" + mobile + "@mail.example");
        call(NorviRex.apiClient.verifyEmailAddress(udid(), token, email));
        openLink(AppRunner.server.emailLink(mobile));
        if (steps < 2) {
            return;
        }
        JsonObject pan = new JsonObject();
        pan.addProperty("pan_name", "Asha Rao");
        pan.addProperty("pan_number", "ABCDE1234F");
        pan.addProperty("pan_dob", "1990-03-05");
        pan.addProperty("state_id", 1);
        int verificationId = call(NorviRex.apiClient.verifyPANDetails(udid(), token, pan)).getAsJsonObject("data").get("id").getAsInt();
        call(NorviRex.apiClient.uploadMedia(udid(), token, "PAN", null, verificationId, null, null, upload("pan.jpg", "image/jpeg")));
        if (steps < 3) {
            return;
        }
        JsonObject bank = new JsonObject();
        bank.addProperty("bank_account_number", "123456789012");
        bank.addProperty("ifsc_code", "SBIN0000691");
        bank.addProperty("bank_name", "State Bank of India");
        bank.addProperty("bank_branch_name", "New Delhi Main Branch");
        bank.addProperty("user_verification_id", verificationId);
        call(NorviRex.apiClient.verifyBankDetails(udid(), token, bank));
        call(NorviRex.apiClient.uploadMedia(udid(), token, "BANK", null, verificationId, null, null, upload("bank.pdf", "application/pdf")));
    }

    /** Opens a link as the user's browser would (GET). */
    public static void openLink(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            in.readAllBytes();
        }
    }

    private static okhttp3.MultipartBody.Part upload(String name, String type) {
        return okhttp3.MultipartBody.Part.createFormData("file", name,
                okhttp3.RequestBody.create(okhttp3.MediaType.get(type), new byte[]{1, 2, 3, 4}));
    }

    private static String udid() {
        return Utils.udid(RuntimeEnvironment.getApplication());
    }

    private static String token() {
        return NorviRex.getApp().getAccessToken();
    }

    /** The server's answer to a call, which must succeed. */
    private static JsonObject call(Call<JsonObject> call) {
        try {
            JsonObject body = call.execute().body();
            assertNotNull(call.request().url().toString(), body);
            assertTrue(call.request().url() + ": " + body, body.get("status").getAsBoolean());
            return body;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    // ---------------------------------------------------------------- starting screens

    /** Starts the app as the device does: from the launcher, or from a link the app's filters take. */
    public static Activity launchApp(Uri link) {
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

    /** Opens the match screen as the match lists do (extraMatchInfo) and waits for its tabs. */
    public static ActivityMatchContestKt openMatch(int matchId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMatchContestKt.class);
        intent.putExtra("extraMatchInfo", matchInfo(matchId));
        ActivityMatchContestKt screen = AppRunner.launch(intent);
        assertTrue(AppRunner.waitFor(() -> ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabCount() > 0, 8000));
        return screen;
    }

    /** The team screen that the match screen's "Create Your Team" opens, once its players are listed. */
    public static ActivityCreateTeamKt createTeamFrom(ActivityMatchContestKt match) {
        match.findViewById(R.id.btnPrimary).performClick();
        Intent started = started(3000);
        assertTrue(isOf(started, ActivityCreateTeamKt.class));
        ActivityCreateTeamKt screen = AppRunner.launch(started);
        roleTab(screen, PlayerRole.BOW);
        return screen;
    }

    /** The captain screen that the team screen's Next opens, once it lists the players. */
    public static ActivityCaptainVCSelectionKt captainsFrom(ActivityCreateTeamKt screen) {
        screen.findViewById(R.id.btnPrimary).performClick();
        Intent started = started(3000);
        assertTrue(isOf(started, ActivityCaptainVCSelectionKt.class));
        ActivityCaptainVCSelectionKt captains = AppRunner.launch(started);
        RecyclerView list = captains.findViewById(R.id.recyclerView);
        assertTrue(AppRunner.waitFor(() -> list.getChildCount() > 0, 3000));
        return captains;
    }

    /** The next activity the app started, waiting for it. */
    public static Intent started(long timeoutMs) {
        Intent[] next = new Intent[1];
        assertTrue("no screen was started", AppRunner.waitFor(() -> (next[0] = AppRunner.nextStarted()) != null, timeoutMs));
        return next[0];
    }

    /** The next activity the app started that is not in skip, waiting a while for it, or null. */
    public static Intent nextStartedExcept(Class<?>... skip) {
        Intent[] found = new Intent[1];
        AppRunner.waitFor(() -> {
            for (Intent i; (i = AppRunner.nextStarted()) != null; ) {
                Intent next = i;
                if (Arrays.stream(skip).noneMatch(c -> isOf(next, c))) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }, 3000);
        return found[0];
    }

    public static boolean isOf(Intent intent, Class<?> cls) {
        return intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName());
    }

    /** Hands the result a finished child screen set back to the screen that started it, as the system does. */
    public static void returnResult(Activity child, Activity parent) {
        assertTrue(child.getClass().getSimpleName() + " is still open: " + screenTexts(child), child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppRunner.waitFor(() -> false, 300);
    }

    // ---------------------------------------------------------------- what the screen shows

    /** The texts the user sees on the activity's window and the dialogs of its fragments. */
    public static List<String> screenTexts(Activity activity) {
        List<String> texts = AppRunner.visibleTexts(activity.getWindow().getDecorView());
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                    texts.addAll(AppRunner.visibleTexts(((DialogFragment) f).getDialog().getWindow().getDecorView()));
                }
            }
        }
        return texts;
    }

    /** Whether the screen shows a text (or a text holding it), waiting for it a while. */
    public static boolean shows(Activity activity, String text) {
        return AppRunner.waitFor(() -> screenTexts(activity).stream().anyMatch(t -> t.contains(text)), 10000);
    }

    /** Waits until the screen shows the text; fails with what it shows instead. */
    public static void waitShown(Activity activity, String text) {
        assertTrue("'" + text + "' not shown; the screen shows: " + screenTexts(activity), shows(activity, text));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The fragment of that class the activity (or one of its fragments) holds, or null. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        return find(activity.getSupportFragmentManager(), cls);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> cls) {
        for (Fragment f : manager.getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), cls) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** The dialog fragment the activity shows under this tag, once it is up. */
    public static DialogFragment dialog(FragmentActivity activity, String tag) {
        DialogFragment[] found = new DialogFragment[1];
        assertTrue("no dialog " + tag, AppRunner.waitFor(() -> {
            found[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return found[0] != null && found[0].getDialog() != null && found[0].getDialog().isShowing();
        }, 10000));
        return found[0];
    }

    /** The upcoming, live and completed lists of the main screen's My Matches tab, in tab order. */
    public static List<MatchesFragmentKt> matchLists(MainActivity main) {
        List<MatchesFragmentKt> out = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f.isAdded()) for (Fragment c : f.getChildFragmentManager().getFragments())
                if (c instanceof MatchesFragmentKt) out.add((MatchesFragmentKt) c);
        return out;
    }

    /** A page (tab) of the screen's pager, once it has its view. */
    public static Fragment page(Activity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        Fragment[] f = new Fragment[1];
        assertTrue("no page " + index, AppRunner.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > index
                && (f[0] = ((CommonPagerAdapter) pager.getAdapter()).getFragment(index)) != null && f[0].getView() != null, 10000));
        return f[0];
    }

    /** The list on a page of the screen's pager. */
    public static RecyclerView pageList(Activity activity, int index) {
        return list(page(activity, index));
    }

    /** The match screen's contest tab ("contest") or my-contest tab ("my_contest"). */
    public static ContestsFragmentKt contests(ActivityMatchContestKt screen, String type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof ContestsFragmentKt && ((ContestsFragmentKt) f).getContestType().equals(type)) return (ContestsFragmentKt) f;
        return null;
    }

    public static RecyclerView list(Fragment fragment) {
        return fragment.requireView().findViewById(R.id.recyclerView);
    }

    /** The number of rows of a fragment's list, or -1 before it has an adapter. */
    public static int rows(Fragment fragment) {
        RecyclerView list = list(fragment);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The list of a tab's fragment once it holds at least that many rows. */
    public static RecyclerView loadedList(Fragment fragment, int rows) {
        assertTrue(AppRunner.waitFor(() -> fragment.getView() != null && rows(fragment) >= rows, 8000));
        return list(fragment);
    }

    /** The texts of a row of a list. */
    public static List<String> rowTexts(RecyclerView list, int position) {
        list.scrollToPosition(position);
        assertTrue("row " + position, AppRunner.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 3000));
        return AppRunner.visibleTexts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** The row of a list that shows these texts, once the list has it. */
    public static View row(RecyclerView list, String... texts) {
        View[] found = new View[1];
        AppRunner.waitFor(() -> {
            for (int k = 0; k < list.getChildCount(); k++) {
                List<String> shown = AppRunner.visibleTexts(list.getChildAt(k));
                if (Arrays.stream(texts).allMatch(text -> shown.stream().anyMatch(t -> t.contains(text)))) {
                    found[0] = list.getChildAt(k);
                    return true;
                }
            }
            return false;
        }, 10000);
        assertNotNull("no row shows " + Arrays.toString(texts) + " in " + AppRunner.visibleTexts(list), found[0]);
        return found[0];
    }

    // ---------------------------------------------------------------- what the user does

    /** Taps one view of a list row (the row itself for 0), after scrolling to it. */
    public static void tap(RecyclerView list, int position, int viewId) {
        list.scrollToPosition(position);
        assertTrue("row " + position + " of " + list.getAdapter().getItemCount(),
                AppRunner.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 3000));
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        tap(viewId == 0 || row.getId() == viewId ? row : row.findViewById(viewId));
    }

    /**
     * Taps a view of a list as a finger does: down and up at its centre, sent to the list, a pause
     * after the last tap so that two taps are not taken as one double tap.
     */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View list = view;
        while (!(list instanceof RecyclerView) && list.getParent() instanceof View) list = (View) list.getParent();
        Rect bounds = new Rect(0, 0, view.getWidth(), view.getHeight());
        ((RecyclerView) list).offsetDescendantRectToMyCoords(view, bounds);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bounds.exactCenterX(), bounds.exactCenterY(), 0);
        MotionEvent up = MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, bounds.exactCenterX(), bounds.exactCenterY(), 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        AppRunner.waitFor(() -> true, 0);
    }

    /** The role tab of the team screen, once its players are listed. */
    public static TeamPlayersFragmentKt roleTab(ActivityCreateTeamKt screen, PlayerRole role) {
        TeamPlayersFragmentKt[] tab = new TeamPlayersFragmentKt[1];
        assertTrue(AppRunner.waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments())
                if (f instanceof TeamPlayersFragmentKt && ((TeamPlayersFragmentKt) f).getMinMaxPlayerConfig().getType() == role
                        && f.getView() != null) tab[0] = (TeamPlayersFragmentKt) f;
            return tab[0] != null && rows(tab[0]) > 0;
        }, 8000));
        return tab[0];
    }

    /** Taps a view of a player's row on the player's role tab, after choosing that tab. */
    public static void tapPlayer(ActivityCreateTeamKt screen, int playerId, int viewId) {
        for (PlayerRole role : PlayerRole.values()) {
            TeamPlayersFragmentKt tab = roleTab(screen, role);
            List<PlayerDataModel> players = tab.getPlayerList();
            for (int k = 0; k < players.size(); k++) {
                if (players.get(k).getPlayerId() == playerId) {
                    ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(role.ordinal()).select();
                    tap(list(tab), k, viewId);
                    return;
                }
            }
        }
        throw new AssertionError("no player " + playerId);
    }

    /** Taps the +/- of each of these players. */
    public static void pick(ActivityCreateTeamKt screen, int... playerIds) {
        for (int id : playerIds) tapPlayer(screen, id, R.id.tvAddRemove);
    }

    /** Picks the user's first team on the team selection screen and confirms. */
    public static void pickFirstTeam(Activity selection) {
        tap(row(selection.findViewById(R.id.recyclerView), "(T1)").findViewById(R.id.imgIsChecked));
        selection.findViewById(R.id.btnPrimary).performClick();
    }

    /** Picks the option with this label in the chooser dialog the screen shows. */
    public static void chooseOption(String label) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppRunner.waitFor(() -> false, 200);
                return;
            }
        }
        throw new AssertionError("No option " + label);
    }

    /** Answers the picker the screen started for a result (gallery or file picker) with this file. */
    public static void pickFile(Activity host, File file) {
        Intent request = AppRunner.nextStarted();
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppRunner.waitFor(() -> false, 300);
    }

    /** A small real picture (PNG) written to a file. */
    public static File picture(String name) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(60, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                image.setRGB(x, y, (x * 4) << 16 | (y * 6) << 8 | 0x80);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        javax.imageio.ImageIO.write(image, "png", file);
        return file;
    }
}
