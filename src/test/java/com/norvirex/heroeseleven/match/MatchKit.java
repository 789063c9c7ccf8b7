package com.norvirex.heroeseleven.match;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.NorviRex;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.activity.ActivityCreateTeamKt;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;
import com.norvirex.heroeseleven.fragment.ContestsFragmentKt;
import com.norvirex.heroeseleven.fragment.TeamPlayersFragmentKt;
import com.norvirex.heroeseleven.model.PlayerDataModel;
import com.norvirex.heroeseleven.util.PlayerRole;
import com.google.android.material.tabs.TabLayout;
import com.norvirex.heroeseleven.api.request.SigninRequest;
import com.norvirex.heroeseleven.model.MatchInfo;
import com.norvirex.heroeseleven.util.Utils;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Random;

import retrofit2.Call;

/**
 * What the match and team tests share: a user signed in through the app's own sign-in calls, a
 * match read as the app reads it, teams and contests set up through the app's API, and a user's
 * tap on a list row.
 */
public final class MatchKit {
    public static final int UPCOMING = 101, LIVE = 103;
    /** A team of the upcoming match within every limit (captain 201, vice captain 205). */
    public static final int[] TEAM = {201, 205, 225, 204, 224, 207, 227, 211, 231, 210, 230};
    private static final Random RANDOM = new Random();

    private MatchKit() {
    }

    /** Signs a new user in (signin, then verifyOtp with the code sent) and stores it as the app does. */
    public static String signIn() {
        AppRunner.boot();
        // A phone's screen: the team screen's header leaves no room for the player list on the
        // default 320x470dp one.
        RuntimeEnvironment.setQualifiers("w360dp-h760dp");
        String mobile = "7" + (100000000 + RANDOM.nextInt(899999999));
        String udid = udid();
        call(NorviRex.apiClient.signin(udid, new SigninRequest(mobile, "+91", 1)));
        JsonObject otp = new JsonObject();
        otp.addProperty("mobile", mobile);
        otp.addProperty("country_code", "+91");
        otp.addProperty("otp", AppRunner.server.lastOtp(mobile));
        JsonObject answer = call(NorviRex.apiClient.verifyOtp(udid, otp));
        JsonObject user = answer.getAsJsonObject("data");
        user.addProperty("access_token", answer.get("access_token").getAsString());
        NorviRex.getApp().loginUser(user);
        return mobile;
    }

    /** The match as the screens read it: getMatchInfo's data through Gson. */
    public static MatchInfo matchInfo(int matchId) {
        JsonObject data = call(NorviRex.apiClient.getMatchInfo(udid(), token(), matchId)).getAsJsonObject("data");
        return new Gson().fromJson(data, MatchInfo.class);
    }

    /** Saves a team of the signed-in user; the first two players are captain and vice captain. */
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

    /** Joins a contest with teams of the signed-in user (the wallet must hold the fee). */
    public static void join(int matchId, int contestId, int... teamIds) {
        JsonObject body = new JsonObject();
        body.addProperty("match_id", matchId);
        body.addProperty("match_contest_id", contestId);
        JsonArray ids = new JsonArray();
        for (int id : teamIds) ids.add(id);
        body.add("user_team_ids", ids);
        call(NorviRex.apiClient.addTeamInMatchContest(udid(), token(), body));
    }

    /** Creates a private contest of the signed-in user and gives its id. */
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

    private static String udid() {
        return Utils.udid(RuntimeEnvironment.getApplication());
    }

    private static String token() {
        return NorviRex.getApp().getAccessToken();
    }

    private static JsonObject call(Call<JsonObject> call) {
        try {
            JsonObject body = call.execute().body();
            assertNotNull(body);
            assertTrue(String.valueOf(body), body.get("status").getAsBoolean());
            return body;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- the screen

    /** Opens the match screen as the match lists do (extraMatchInfo) and waits for its tabs. */
    public static ActivityMatchContestKt openMatch(int matchId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMatchContestKt.class);
        intent.putExtra("extraMatchInfo", matchInfo(matchId));
        ActivityMatchContestKt screen = AppRunner.launch(intent);
        assertTrue(AppRunner.waitFor(() -> ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabCount() > 0, 8000));
        return screen;
    }

    /** The role tab of the team screen, once its players are listed. */
    public static TeamPlayersFragmentKt roleTab(ActivityCreateTeamKt screen, PlayerRole role) {
        TeamPlayersFragmentKt[] tab = new TeamPlayersFragmentKt[1];
        assertTrue(AppRunner.waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments())
                if (f instanceof TeamPlayersFragmentKt && ((TeamPlayersFragmentKt) f).getMinMaxPlayerConfig().getType() == role
                        && f.getView() != null) tab[0] = (TeamPlayersFragmentKt) f;
            return tab[0] != null && list(tab[0]).getAdapter() != null && list(tab[0]).getAdapter().getItemCount() > 0;
        }, 8000));
        return tab[0];
    }

    /** Taps a view of a player's row (the +/- by default) on the player's role tab, after choosing that tab. */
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

    public static RecyclerView list(Fragment fragment) {
        return fragment.requireView().findViewById(R.id.recyclerView);
    }

    /** The list of a tab's fragment once it holds at least that many rows. */
    public static RecyclerView loadedList(Fragment fragment, int rows) {
        assertTrue(AppRunner.waitFor(() -> fragment.getView() != null && list(fragment).getAdapter() != null
                && list(fragment).getAdapter().getItemCount() >= rows, 8000));
        return list(fragment);
    }

    /** The match screen's contest tab ("contest") or my-contest tab ("my_contest"). */
    public static ContestsFragmentKt contests(ActivityMatchContestKt screen, String type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof ContestsFragmentKt && ((ContestsFragmentKt) f).getContestType().equals(type)) return (ContestsFragmentKt) f;
        return null;
    }

    /** A user's tap on one view of a list row: a touch down and up on the list at that view. */
    public static void tap(RecyclerView list, int position, int viewId) {
        // A pause since the last tap, so that two taps are not taken as one double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        list.scrollToPosition(position);
        assertTrue("row " + position + " of " + list.getAdapter().getItemCount() + " list " + list.getWidth() + "x" + list.getHeight()
                + " children " + list.getChildCount() + " attached " + list.isAttachedToWindow() + " shown " + list.isShown() + " parent " + ((View) list.getParent()).getWidth() + "x" + ((View) list.getParent()).getHeight(),
                AppRunner.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 3000));
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View target = row.getId() == viewId ? row : row.findViewById(viewId);
        Rect bounds = new Rect(0, 0, target.getWidth(), target.getHeight());
        list.offsetDescendantRectToMyCoords(target, bounds);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bounds.exactCenterX(), bounds.exactCenterY(), 0);
        MotionEvent up = MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, bounds.exactCenterX(), bounds.exactCenterY(), 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        AppRunner.waitFor(() -> true, 0);
    }

    /** The server's view of a contest, as the signed-in user gets it. */
    public static JsonObject contest(int contestId) {
        return call(NorviRex.apiClient.getMatchContestDetails(udid(), token(), contestId)).getAsJsonObject("data");
    }

    /** The texts of a row of a list. */
    public static List<String> rowTexts(RecyclerView list, int position) {
        list.scrollToPosition(position);
        assertTrue("row " + position, AppRunner.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 3000));
        return AppRunner.visibleTexts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** The texts the user sees on the activity's window. */
    public static List<String> screenTexts(Activity activity) {
        return AppRunner.visibleTexts(activity.getWindow().getDecorView());
    }

    /** The fragment of that class the activity (or one of its fragments) holds, or null. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        return find(activity.getSupportFragmentManager(), cls);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> cls) {
        for (Fragment f : manager.getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
            T inner = find(f.getChildFragmentManager(), cls);
            if (inner != null) return inner;
        }
        return null;
    }

    /** The next activity the app started, waiting for it. */
    public static Intent started(long timeoutMs) {
        Intent[] next = new Intent[1];
        AppRunner.waitFor(() -> (next[0] = AppRunner.nextStarted()) != null, timeoutMs);
        return next[0];
    }

    /** Hands the result a finished child screen set back to the screen that started it. */
    public static void returnResult(Activity parent, Intent startedIntent, Activity child) {
        shadowOf(parent).receiveResult(startedIntent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppRunner.waitFor(() -> true, 0);
    }
}
