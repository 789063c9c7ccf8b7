package com.norvirex.heroeseleven.contest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.NorviRex;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;
import com.norvirex.heroeseleven.adapter.CommonPagerAdapter;
import com.norvirex.heroeseleven.api.request.SigninRequest;
import com.norvirex.heroeseleven.util.Utils;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Response;

/** Steps the contest tests share: a signed-in user, a team saved as the captain screen saves it, taps, results. */
final class ContestFlow {
    private static final AtomicInteger NEXT_MOBILE = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 1000000));

    private ContestFlow() {
    }

    /** A new mobile number for each test, so the server's state of one test does not reach another. */
    static String newMobile() {
        return String.format("98%08d", NEXT_MOBILE.incrementAndGet() % 100000000);
    }

    private static String udid() {
        return Utils.udid(RuntimeEnvironment.getApplication());
    }

    private static JsonObject body(Response<JsonObject> response) {
        assertTrue("HTTP " + response.code(), response.isSuccessful());
        JsonObject body = response.body();
        assertTrue(String.valueOf(body), body.get("status").getAsBoolean());
        return body;
    }

    /** Other test runs on this machine use the same ports: the first boot waits until they are free. */
    private static void waitForFreePorts() {
        if (AppRunner.server != null) return;
        long end = System.currentTimeMillis() + 600000;
        while (System.currentTimeMillis() < end) {
            try (java.net.ServerSocket a = new java.net.ServerSocket(8089, 50, java.net.InetAddress.getLoopbackAddress());
                 java.net.ServerSocket b = new java.net.ServerSocket(1883, 50, java.net.InetAddress.getLoopbackAddress())) {
                return;
            } catch (IOException busy) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Signs a new user in as the app does: the OTP the server sent, then loginUser with the token. */
    static String signIn() throws IOException {
        return signIn(newMobile());
    }

    /** Signs in the user of this mobile number (a new user, or one the server already has). */
    static String signIn(String mobile) throws IOException {
        waitForFreePorts();
        AppRunner.boot();
        // A tall screen, so the contest lists show under the large match headers without scrolling.
        RuntimeEnvironment.setQualifiers("w411dp-h1600dp");
        body(NorviRex.apiClient.signin(udid(), new SigninRequest(mobile, "+91", 1)).execute());
        JsonObject otp = new JsonObject();
        otp.addProperty("mobile", mobile);
        otp.addProperty("country_code", "+91");
        otp.addProperty("otp", AppRunner.server.lastOtp(mobile));
        JsonObject body = body(NorviRex.apiClient.verifyOtp(udid(), otp).execute());
        JsonObject user = body.getAsJsonObject("data");
        user.addProperty("access_token", body.get("access_token").getAsString());
        NorviRex.getApp().loginUser(user);
        return mobile;
    }

    /** Saves a team of match 101 (CK vs DF) for the signed-in user as ActivityCaptainVCSelectionKt sends it; its id. */
    static int addTeam(int captainId) throws IOException {
        JsonObject team = new JsonObject();
        team.addProperty("match_id", 101);
        team.addProperty("match_contest_id", -1);
        team.addProperty("captain_id", captainId);
        team.addProperty("vice_captain_id", 222);
        JsonArray players = new JsonArray();
        for (int id : new int[]{201, 202, 203, 206, 208, 209, 222, 224, 226, 228, 229}) players.add(id);
        team.add("player_ids", players);
        return body(NorviRex.apiClient.addTeam(udid(), NorviRex.getApp().getAccessToken(), team).execute())
                .getAsJsonObject("data").get("team_id").getAsInt();
    }

    /**
     * Taps a view of a list as a finger does: down and up at its centre, sent to the list (a pager
     * here slides its pages only while drawing, which Robolectric does not do).
     */
    static void tap(View view) {
        View target = view;
        while (!(target instanceof RecyclerView) && target.getParent() instanceof View) target = (View) target.getParent();
        int[] at = new int[2];
        int[] targetAt = new int[2];
        view.getLocationInWindow(at);
        target.getLocationInWindow(targetAt);
        float x = at[0] - targetAt[0] + view.getWidth() / 2f, y = at[1] - targetAt[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        target.dispatchTouchEvent(down);
        target.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        AppRunner.waitFor(() -> true, 0);
    }

    /** The row of a list that shows these texts, once the list has it. */
    static View row(RecyclerView list, String... texts) {
        View[] found = new View[1];
        AppRunner.waitFor(() -> {
            for (int k = 0; k < list.getChildCount(); k++) {
                java.util.List<String> shown = AppRunner.visibleTexts(list.getChildAt(k));
                if (java.util.Arrays.stream(texts).allMatch(text -> shown.stream().anyMatch(t -> t.contains(text)))) {
                    found[0] = list.getChildAt(k);
                    return true;
                }
            }
            return false;
        }, 10000);
        assertNotNull("no row shows " + java.util.Arrays.toString(texts) + " in " + AppRunner.visibleTexts(list), found[0]);
        return found[0];
    }

    /** Whether the screen (window and its dialogs) shows a text, waiting for it a while. */
    static boolean shows(Activity activity, String text) {
        return AppRunner.waitFor(() -> screenTexts(activity).stream().anyMatch(t -> t.contains(text)), 10000);
    }

    static java.util.List<String> screenTexts(Activity activity) {
        java.util.List<String> texts = AppRunner.visibleTexts(activity.getWindow().getDecorView());
        if (activity instanceof FragmentActivity) {
            for (androidx.fragment.app.Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                    texts.addAll(AppRunner.visibleTexts(((DialogFragment) f).getDialog().getWindow().getDecorView()));
                }
            }
        }
        return texts;
    }

    /** The dialog fragment the activity shows under this tag, once it is up. */
    static DialogFragment dialog(FragmentActivity activity, String tag) {
        DialogFragment[] found = new DialogFragment[1];
        AppRunner.waitFor(() -> {
            found[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return found[0] != null && found[0].getDialog() != null && found[0].getDialog().isShowing();
        }, 10000);
        assertNotNull("no dialog " + tag, found[0]);
        return found[0];
    }

    /** Hands the result a finished child screen set back to the screen that started it for a result. */
    static void returnResult(Activity parent, Intent started, Activity child) {
        assertTrue(child.getClass().getSimpleName() + " did not finish", child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppRunner.waitFor(() -> true, 0);
    }

    /** Waits for the screen to start another one; its intent. */
    static Intent started(long ms) {
        Intent[] next = new Intent[1];
        AppRunner.waitFor(() -> (next[0] = AppRunner.nextStarted()) != null, ms);
        assertNotNull("no screen was started", next[0]);
        return next[0];
    }

    /** A page (tab) of the screen's pager, once it has its view. */
    static androidx.fragment.app.Fragment page(Activity activity, int index) {
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.viewPager);
        androidx.fragment.app.Fragment[] f = new androidx.fragment.app.Fragment[1];
        AppRunner.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > index
                && (f[0] = ((CommonPagerAdapter) pager.getAdapter()).getFragment(index)) != null
                && f[0].getView() != null, 10000);
        assertNotNull("no page " + index, f[0]);
        return f[0];
    }

    /** The list on a page of the screen's pager. */
    static RecyclerView pageList(Activity activity, int index) {
        return page(activity, index).requireView().findViewById(R.id.recyclerView);
    }

    /** The match screen of a match, as a deep link or a match row opens it. */
    static ActivityMatchContestKt openMatch(int matchId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMatchContestKt.class);
        intent.putExtra("match_id", matchId);
        return AppRunner.launch(intent);
    }

    /** Picks the user's first team on the team selection screen and confirms. */
    static void pickFirstTeam(Activity selection) {
        RecyclerView teams = selection.findViewById(R.id.recyclerView);
        tap(row(teams, "(T1)").findViewById(R.id.imgIsChecked));
        selection.findViewById(R.id.btnPrimary).performClick();
    }

    /** Joins a contest with a team through the server, as the join confirmation does. */
    static void join(int matchId, int contestId, int teamId) throws IOException {
        JsonObject request = new JsonObject();
        request.addProperty("match_id", matchId);
        request.addProperty("match_contest_id", contestId);
        JsonArray ids = new JsonArray();
        ids.add(teamId);
        request.add("user_team_ids", ids);
        body(NorviRex.apiClient.addTeamInMatchContest(udid(), NorviRex.getApp().getAccessToken(), request).execute());
    }

    /** Creates a private contest of match 101 through the server, as the prize distribution screen does; its id. */
    static int createPrivateContest(String name, int spots, int entry) throws IOException {
        JsonObject request = new JsonObject();
        request.addProperty("match_id", 101);
        request.addProperty("contest_name", name);
        request.addProperty("spots", String.valueOf(spots));
        request.addProperty("entry", String.valueOf(entry));
        request.addProperty("is_single_entry", 1);
        request.addProperty("how_many_entries", "1");
        request.addProperty("no_of_person_win", "1");
        return body(NorviRex.apiClient.addMatchContest(udid(), NorviRex.getApp().getAccessToken(), request).execute())
                .getAsJsonObject("data").get("match_contest_id").getAsInt();
    }

    /** The ids of the contests of a match that the signed-in user has joined, as the server lists them. */
    static java.util.List<Integer> myContests(int matchId) throws IOException {
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        for (com.google.gson.JsonElement e : body(NorviRex.apiClient.getMyContestList(udid(), NorviRex.getApp().getAccessToken(),
                matchId, null, null, 100).execute()).getAsJsonArray("data")) {
            ids.add(e.getAsJsonObject().get("match_contest_id").getAsInt());
        }
        return ids;
    }

    /** The wallet balance the server holds for a user. */
    static double balance(String mobile) {
        return AppRunner.server.wallet(mobile).get("balance").getAsDouble();
    }
}
