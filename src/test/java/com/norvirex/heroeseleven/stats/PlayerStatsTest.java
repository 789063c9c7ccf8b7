/*
 * Follows a player's stats screen, opened from the create-team flow, and tests the filters that
 * narrow it. statsPage and tile look through the activity's fragments for the batting or bowling
 * StatesListFragment, and tile reads the value shown next to a title. waitTile and waitLastMatches
 * poll those reads for up to ten seconds and fail with what was on screen. openFilters taps the
 * action bar's filter badge and returns the filter activity it starts, and badge reads the count
 * shown on the badge. The tests cover player 206's tiles and last matches, loading after the user
 * leaves mid-request, and how the ball-type filter and reset change the tiles, the form list and
 * the badge.
 */
package com.norvirex.heroeseleven.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.UserSteps;
import com.norvirex.heroeseleven.activity.ActivityCreateTeamKt;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;
import com.norvirex.heroeseleven.adapter.CommonPagerAdapter;
import com.norvirex.heroeseleven.fragment.TeamPlayersFragmentKt;
import com.norvirex.heroeseleven.model.PlayerDataModel;
import com.norvirex.heroeseleven.norvirex.FilterPlayerProfileActivity;
import com.norvirex.heroeseleven.norvirex.PlayerStatsActivityKt;
import com.norvirex.heroeseleven.norvirex.StatesListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** A player's stats from the mini profile, and the filters that narrow them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerStatsTest {

    /** The texts of the batting or bowling page of the stats pager. */
    private static List<String> statsPage(FragmentActivity stats, PlayerStatsActivityKt.StateType type) {
        // Returns the visible texts of the first attached StatesListFragment whose type matches.
        for (Fragment fragment : stats.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StatesListFragment && ((StatesListFragment) fragment).getStateType() == type) {
                return AppRunner.visibleTexts(fragment.requireView());
            }
        }
        throw new AssertionError("No " + type + " page");
    }

    /** The value of the tile with this title on the batting or bowling page, or null. */
    private static String tile(FragmentActivity stats, PlayerStatsActivityKt.StateType type, String title) {
        for (Fragment fragment : stats.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StatesListFragment && ((StatesListFragment) fragment).getStateType() == type) {
                RecyclerView tiles = fragment.requireView().findViewById(R.id.rvStates);
                // Only tiles currently laid out as children of the RecyclerView are searched, so a
                // tile that is off screen or not yet bound yields null and waitTile keeps polling.
                for (int k = 0; k < tiles.getChildCount(); k++) {
                    View tile = tiles.getChildAt(k);
                    if (title.equals(((TextView) tile.findViewById(R.id.tvTitle)).getText().toString())) {
                        return ((TextView) tile.findViewById(R.id.tvValue)).getText().toString();
                    }
                }
            }
        }
        // null covers both a missing page and a missing title; value.equals(null) in waitTile is
        // then false.
        return null;
    }

    private static void waitTile(FragmentActivity stats, PlayerStatsActivityKt.StateType type, String title, String value) {
        if (!AppRunner.waitFor(() -> value.equals(tile(stats, type, title)), 10000)) {
            // The message lists the page's texts, so a failure shows what the tiles held instead.
            throw new AssertionError(title + " is not " + value + " on the " + type + " page: " + statsPage(stats, type));
        }
    }

    private static List<String> lastMatches(Activity stats) {
        return AppRunner.visibleTexts(stats.findViewById(R.id.rvLastMatches));
    }

    private static void waitLastMatches(Activity stats, String text) {
        if (!AppRunner.waitFor(() -> lastMatches(stats).contains(text), 10000)) {
            throw new AssertionError(text + " not in the last matches: " + lastMatches(stats));
        }
    }

    /** Taps the filter badge of the action bar. */
    private static Activity openFilters(Activity stats) {
        // The badge lives in the action bar, so it is found through the window's decor view rather
        // than the content view.
        View count = stats.getWindow().getDecorView().findViewById(R.id.txtCount);
        ((View) count.getParent()).performClick();
        Activity filter = AppRunner.followNext(10000);
        assertTrue(filter instanceof FilterPlayerProfileActivity);
        // A fixed 300 ms pause lets the filter screen lay out before the caller reads its tabs.
        AppRunner.waitFor(() -> false, 300);
        return filter;
    }

    private static String badge(Activity stats) {
        TextView count = stats.getWindow().getDecorView().findViewById(R.id.txtCount);
        // A hidden badge reads as an empty string, which the filter test expects after a reset.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void statsOpenFromTheMiniProfileWithBattingBowlingAndLastMatches() {
        UserSteps.signUp("Asha");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMatchContestKt.class).putExtra("match_id", UserSteps.UPCOMING);
        ActivityMatchContestKt match = AppRunner.launch(intent);
        assertTrue(AppRunner.waitFor(() -> match.getMatchInfo() != null, 10000));
        // Drains the starts the match screen made while loading, so followNext below gets the
        // create-team screen.
        while (AppRunner.nextStarted() != null) {
            // the match screen's own starts
        }
        match.findViewById(R.id.btnPrimary).performClick();
        ActivityCreateTeamKt createTeam = (ActivityCreateTeamKt) AppRunner.followNext(3000);
        ViewPager pager = createTeam.findViewById(R.id.viewPager);
        assertTrue(AppRunner.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4, 10000));

        // The all-rounders' tab, then Aditya Kulkarni's info on his row.
        ((TabLayout) createTeam.findViewById(R.id.tabLayout)).getTabAt(2).select();
        AppRunner.waitFor(() -> false, 300);
        TeamPlayersFragmentKt allRounders = (TeamPlayersFragmentKt) ((CommonPagerAdapter) pager.getAdapter()).getFragment(2);
        RecyclerView players = allRounders.requireView().findViewById(R.id.recyclerView);
        List<PlayerDataModel> rows = allRounders.getPlayerListAdapterKt().getData();
        int row = -1;
        // Keeps the last row with this name; row stays -1 if there is none, which the next
        // assertion rejects.
        for (int k = 0; k < rows.size(); k++) {
            if ("Aditya Kulkarni".equals(rows.get(k).getPlayerName())) {
                row = k;
            }
        }
        assertTrue(row >= 0);
        UserSteps.tap(players, row, R.id.rtlPlayerInfo);
        // The mini profile is a DialogFragment shown through the list fragment's child manager
        // under this tag.
        DialogFragment profile = (DialogFragment) allRounders.getChildFragmentManager().findFragmentByTag("fragment_alert");
        assertTrue(profile != null);
        // The profile's 19 runs off 14 balls are the same figures the stats screen shows below as
        // the Runs tile and the 19(14) form entry.
        assertTrue(AppRunner.waitFor(() -> AppRunner.visibleTexts(profile.requireView()).contains("Scored 19 (14) vs RT"), 10000));
        profile.requireView().findViewById(R.id.tvViewMoreDetails).performClick();

        PlayerStatsActivityKt stats = (PlayerStatsActivityKt) AppRunner.followNext(3000);
        assertEquals("Aditya Kulkarni", UserSteps.text(stats, R.id.tvPlayerName));
        waitTile(stats, PlayerStatsActivityKt.StateType.BATTING, "Runs", "19");
        assertEquals("1", tile(stats, PlayerStatsActivityKt.StateType.BATTING, "Matches"));
        // Strike rate is runs per 100 balls: 19 / 14 × 100 = 135.714…, shown to two decimals as
        // 135.71.
        assertEquals("135.71", tile(stats, PlayerStatsActivityKt.StateType.BATTING, "Strike Rate"));
        waitLastMatches(stats, "19(14)");
        assertTrue(lastMatches(stats).contains("River Titans vs Coastal Kings"));
        assertTrue(lastMatches(stats).contains("lbw b Lamba"));

        // Bowling: the spinner's second entry shows the bowling page and the bowling form.
        // (setSelection(int) under Robolectric calls the listener with no item view, as a restored spinner does.)
        ((Spinner) stats.findViewById(R.id.spinnerFilter)).setSelection(1);
        waitLastMatches(stats, "4.0-0-33-1");
        // Page 1 of the stats pager is bowling, so the spinner moved the pager as well as the form
        // list.
        assertEquals(1, ((ViewPager) stats.findViewById(R.id.viewPager)).getCurrentItem());
        waitTile(stats, PlayerStatsActivityKt.StateType.BOWLING, "Wickets", "1");
        // Economy is runs per over: 33 runs in 4.0 overs gives 8.25.
        assertEquals("8.25", tile(stats, PlayerStatsActivityKt.StateType.BOWLING, "Economy"));
    }

    @Test
    public void statsLeftWhileLoadingLoadWhenTheUserComesBack() {
        UserSteps.signUp("Asha");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerStatsActivityKt.class)
                .putExtra("extraPlayerId", 206).putExtra("extraPlayerName", "Aditya Kulkarni");
        ActivityController<PlayerStatsActivityKt> stats = Robolectric.buildActivity(PlayerStatsActivityKt.class, intent).setup();
        // the server is slow: the stats call starts and the user leaves before it answers
        synchronized (AppRunner.server) {
            // While the lock is held, 400 ms of main-looper time pass and the screen is paused and
            // stopped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            stats.pause().stop();
        }
        // The screen comes back only after the lock is released, and its Runs tile must still
        // reach 19.
        stats.restart().start().resume();
        waitTile(stats.get(), PlayerStatsActivityKt.StateType.BATTING, "Runs", "19");
    }

    @Test
    public void chosenFiltersNarrowTheStatsAndClearingThemRestoresThem() {
        UserSteps.signUp("Asha");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerStatsActivityKt.class)
                .putExtra("extraPlayerId", 206).putExtra("extraPlayerName", "Aditya Kulkarni");
        PlayerStatsActivityKt stats = AppRunner.launch(intent);
        waitTile(stats, PlayerStatsActivityKt.StateType.BATTING, "Runs", "19");
        waitLastMatches(stats, "19(14)");
        assertEquals("1", badge(stats));

        // Ball type: tennis. This player has played only with a leather ball.
        Activity filter = openFilters(stats);
        TabLayout tabs = filter.findViewById(R.id.tabLayout);
        // Six filter tabs; the fourth (index 3) is titled with the ball-type string resource.
        assertEquals(6, tabs.getTabCount());
        assertEquals(filter.getString(R.string.tab_ball_type), tabs.getTabAt(3).getText().toString());
        tabs.getTabAt(3).select();
        AppRunner.waitFor(() -> false, 300);
        Fragment ballType = ((CommonPagerAdapter) ((ViewPager) filter.findViewById(R.id.viewPager)).getAdapter()).getFragment(3);
        RecyclerView options = ballType.requireView().findViewById(R.id.recyclerView);
        assertTrue(AppRunner.visibleTexts(options).contains("TENNIS"));
        UserSteps.tap(options, 0, 0);
        filter.findViewById(R.id.btnApplyFilter).performClick();
        // Hands the filter screen's result back to the stats screen, which must then show the
        // filtered stats.
        UserSteps.returnResult(filter, stats);

        // With tennis chosen no match qualifies, so Matches and Runs drop to 0, the empty-form
        // text replaces the last matches, and the badge counts 2.
        waitTile(stats, PlayerStatsActivityKt.StateType.BATTING, "Matches", "0");
        assertEquals("0", tile(stats, PlayerStatsActivityKt.StateType.BATTING, "Runs"));
        assertTrue(UserSteps.shows(stats, stats.getString(R.string.empty_current_form)));
        assertFalse(stats.findViewById(R.id.rvLastMatches).isShown());
        assertEquals("2", badge(stats));

        // Reset clears every filter; the stats come back.
        filter = openFilters(stats);
        // Reset followed by apply must clear the filters fully: the tiles and form come back and
        // the badge hides.
        filter.findViewById(R.id.btnResetFilter).performClick();
        filter.findViewById(R.id.btnApplyFilter).performClick();
        UserSteps.returnResult(filter, stats);
        waitTile(stats, PlayerStatsActivityKt.StateType.BATTING, "Runs", "19");
        waitLastMatches(stats, "19(14)");
        assertEquals("", badge(stats));
    }
}
