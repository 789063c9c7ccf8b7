/*
 * Checks the three lists of My Matches against teams the test adds on the server before launch:
 * upcoming, live and completed, at tab positions 0, 1 and 2. Helpers read a row straight from a
 * list's adapter and switch lists by clicking the tab's own view. The tests cover opening a row,
 * the empty state and its button back to home, reloading when a list is chosen again, choosing
 * lists quickly while home is still loading, and a failed next page of upcoming matches.
 */
package com.norvirex.heroeseleven.main;

import static com.norvirex.heroeseleven.UserSteps.isOf;
import static com.norvirex.heroeseleven.UserSteps.matchLists;
import static com.norvirex.heroeseleven.UserSteps.rows;
import static com.norvirex.heroeseleven.UserSteps.fragment;
import static com.norvirex.heroeseleven.UserSteps.nextStartedExcept;
import static com.norvirex.heroeseleven.UserSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.norvirex.android.view.CustomViewPager;
import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.MainActivity;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.UserSteps;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;
import com.norvirex.heroeseleven.activity.WhatsNewActivity;
import com.norvirex.heroeseleven.adapter.MatchListAdapterKt;
import com.norvirex.heroeseleven.fragment.HomeFragmentKt;
import com.norvirex.heroeseleven.fragment.MatchesFragmentKt;
import com.norvirex.heroeseleven.model.MatchInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** My Matches: the user's upcoming, live and completed matches. */
@RunWith(RobolectricTestRunner.class)
public class MyMatchesTest {

    /**
     * Reads from the adapter's data, so position counts loaded matches, not views on screen.
     */
    static MatchInfo row(MatchesFragmentKt tab, int position) {
        RecyclerView list = tab.requireView().findViewById(R.id.recyclerView);
        return ((MatchListAdapterKt) list.getAdapter()).getData().get(position);
    }

    static void selectTab(MainActivity main, int position) {
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Clicks the tab's view itself, so the selection goes through the same path as a tap.
        tabs.getTabAt(position).view.performClick();
    }

    @Test
    public void upcomingLiveAndCompletedMatchesAndARowOpensItsMatch() throws Exception {
        UserSteps.signUp("Dev");
        // A team in each of three matches. The server then starts 117 and ends 118 with a result,
        // leaving one match for each list.
        UserSteps.addTeam(UserSteps.UPCOMING, UserSteps.team(20, 22));
        UserSteps.addTeam(117, UserSteps.team(20, 22));
        UserSteps.addTeam(118, UserSteps.team(24, 26));
        AppRunner.server.startMatch(117);
        AppRunner.server.endMatch(118, "RT won by 5 wickets");
        MainActivity main = AppRunner.launch(MainActivity.class);
        main.findViewById(R.id.action_my_matches).performClick();
        List<MatchesFragmentKt> tabs = matchLists(main);

        // Each list is waited on after its tab is chosen and must hold exactly its one match.
        assertTrue(AppRunner.waitFor(() -> rows(tabs.get(0)) == 1, 8000));
        assertEquals(101, (int) row(tabs.get(0), 0).getMatchId());
        selectTab(main, 1);
        assertTrue(AppRunner.waitFor(() -> rows(tabs.get(1)) == 1, 8000));
        assertEquals(117, (int) row(tabs.get(1), 0).getMatchId());
        // Live and completed rows show their status label as visible text.
        assertTrue(AppRunner.visibleTexts(tabs.get(1).requireView()).contains(main.getString(R.string.live)));
        selectTab(main, 2);
        assertTrue(AppRunner.waitFor(() -> rows(tabs.get(2)) == 1, 8000));
        assertEquals(118, (int) row(tabs.get(2), 0).getMatchId());
        assertTrue(AppRunner.visibleTexts(tabs.get(2).requireView()).contains(main.getString(R.string.completed)));

        UserSteps.tap(tabs.get(2).requireView().findViewById(R.id.recyclerView), 0, 0);
        // A completed match opens the match screen just as an upcoming one does, with the match as
        // the parcelable extra.
        Intent open = nextStartedExcept(WhatsNewActivity.class);
        assertTrue(isOf(open, ActivityMatchContestKt.class));
        assertEquals(118, (int) ((MatchInfo) open.getParcelableExtra("extraMatchInfo")).getMatchId());
    }

    @Test
    public void anEmptyListOffersJoinNowAndLoadsAgainWhenChosenAgain() throws Exception {
        UserSteps.signUp("Pooja");
        MainActivity main = AppRunner.launch(MainActivity.class);
        main.findViewById(R.id.action_my_matches).performClick();
        MatchesFragmentKt upcoming = matchLists(main).get(0);
        // With no teams, the upcoming list shows its empty view with its own message.
        View empty = upcoming.requireView().findViewById(R.id.viewEmpty);
        assertTrue(AppRunner.waitFor(() -> empty.getVisibility() == View.VISIBLE, 8000));
        assertEquals(main.getString(R.string.msg_empty_my_contest), text(empty, R.id.tvEmptyViewTitle));

        // after joining a match, choosing the tab again shows it
        UserSteps.addTeam(UserSteps.UPCOMING, UserSteps.team(20, 22));
        // Moving to the live tab and back to upcoming makes upcoming load again and pick up the
        // new team.
        selectTab(main, 1);
        MatchesFragmentKt live = matchLists(main).get(1);
        assertTrue(AppRunner.waitFor(() -> live.requireView().findViewById(R.id.viewEmpty).getVisibility() == View.VISIBLE, 8000));
        selectTab(main, 0);
        assertTrue(AppRunner.waitFor(() -> empty.getVisibility() == View.GONE, 8000));
        assertEquals(1, rows(upcoming));

        // "Join now" on an empty list leads to the home tab
        live.requireView().findViewById(R.id.btnEmptyViewPrimaryAction).performClick();
        // Join now on the empty live list moves the pager to item 0, the home tab.
        assertEquals(0, main.<CustomViewPager>findViewById(R.id.viewPager).getCurrentItem());
    }

    @Test
    public void listsChosenInQuickSuccessionAllLoad() throws Exception {
        UserSteps.signUp("Sana");
        UserSteps.addTeam(UserSteps.UPCOMING, UserSteps.team(20, 22));
        MainActivity main = AppRunner.launch(MainActivity.class);
        // the user goes to My Matches and through its tabs while the home screen is still loading
        main.findViewById(R.id.action_my_matches).performClick();
        // Tabs 1, 2 and 0 are chosen back to back without any wait between them.
        selectTab(main, 1);
        selectTab(main, 2);
        selectTab(main, 0);
        List<MatchesFragmentKt> tabs = matchLists(main);
        HomeFragmentKt home = fragment(main, HomeFragmentKt.class);
        // All four loads must finish: home has rows, upcoming has its one match, and live and
        // completed show their empty views.
        assertTrue(AppRunner.waitFor(() -> rows(home) > 0 && rows(tabs.get(0)) == 1
                && tabs.get(1).requireView().findViewById(R.id.viewEmpty).getVisibility() == View.VISIBLE
                && tabs.get(2).requireView().findViewById(R.id.viewEmpty).getVisibility() == View.VISIBLE, 8000));
    }

    @Test
    public void aFailedNextPageOfUpcomingMatchesKeepsTheListAndIsAskedForAgain() throws Exception {
        UserSteps.signUp("Dev");
        // a team in each of 16 upcoming matches (105 to 120), whose squads follow this cycle
        int[][] squads = {{20, 22}, {24, 26}, {22, 24}, {26, 20}, {20, 24}, {22, 26}};
        // Cycles through six squads by (id - 105) % 6. Match 105 takes index 0, {20, 22}; 111
        // wraps back to index 0; 120 takes 15 % 6 = 3, {26, 20}.
        for (int id = 105; id <= 120; id++) UserSteps.addTeam(id, UserSteps.team(squads[(id - 105) % 6][0], squads[(id - 105) % 6][1]));
        MainActivity main = AppRunner.launch(MainActivity.class);
        main.findViewById(R.id.action_my_matches).performClick();
        MatchesFragmentKt upcoming = matchLists(main).get(0);
        // With 16 matches and a first page of 15, exactly one is left for the next page.
        assertTrue(AppRunner.waitFor(() -> rows(upcoming) == 15, 8000));
        RecyclerView list = upcoming.requireView().findViewById(R.id.recyclerView);
        // The next request for the user's upcoming matches fails, so the load that the scroll
        // below triggers brings nothing.
        AppRunner.server.failNext("getMyUpcomingMatches");
        list.scrollToPosition(14);
        AppRunner.waitFor(() -> false, 1000);
        // The main data stays visible with the 15 rows loaded so far.
        assertEquals(View.VISIBLE, upcoming.requireView().findViewById(R.id.lnrMainData).getVisibility());
        assertEquals(15, rows(upcoming));

        // Scrolling away and back asks for the page again, and this time the sixteenth match
        // arrives.
        list.scrollToPosition(0);
        AppRunner.waitFor(() -> false, 300);
        list.scrollToPosition(14);
        assertTrue(AppRunner.waitFor(() -> rows(upcoming) == 16, 8000));
    }
}
