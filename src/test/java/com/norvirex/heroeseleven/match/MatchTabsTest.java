/*
 * Drives the match screen's tabs other than Contests. A user with a team and added winnings joins
 * contest 1003 before the screen opens. The My Contests tab must then count and list just that
 * contest, and still do so after the activity is recreated. On the live match the third tab is
 * Player Stats, which shows 15 rows on its first page and 22 in all. Like the contest list, it
 * asks again for a page whose request failed. The tabs helper looks the TabLayout up on the screen
 * it is given, so a recreated screen's new views are found.
 */
package com.norvirex.heroeseleven.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.UserSteps;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;
import com.norvirex.heroeseleven.fragment.PlayerStatsFragmentKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The My contests, My teams and Player stats tabs of the match screen. */
@RunWith(RobolectricTestRunner.class)
public class MatchTabsTest {

    static TabLayout tabs(ActivityMatchContestKt screen) {
        return screen.findViewById(R.id.tabLayout);
    }

    @Test
    public void myContestsTabListsTheContestsTheUserJoined() {
        String mobile = UserSteps.signIn();
        int team = UserSteps.addTeam(UserSteps.UPCOMING, UserSteps.TEAM);
        AppRunner.server.addWinnings(mobile, 25);
        UserSteps.join(UserSteps.UPCOMING, 1003, team);
        ActivityMatchContestKt screen = UserSteps.openMatch(UserSteps.UPCOMING);
        assertEquals("My Contests (1)", tabs(screen).getTabAt(1).getText().toString());
        tabs(screen).getTabAt(1).select();
        RecyclerView list = UserSteps.loadedList(UserSteps.contests(screen, "my_contest"), 1);
        assertEquals(1, list.getAdapter().getItemCount());
        List<String> row = UserSteps.rowTexts(list, 0);
        assertTrue(row.toString(), row.containsAll(List.of("Small League", "Joined", "₹215")));
    }

    @Test
    public void playerStatsTabOfALiveMatchListsThePlayersByPoints() {
        UserSteps.signIn();
        ActivityMatchContestKt screen = UserSteps.openMatch(UserSteps.LIVE);
        TabLayout tabs = tabs(screen);
        // A live match has three tabs, with Player Stats as the third.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Player Stats", tabs.getTabAt(2).getText().toString());
        tabs.getTabAt(2).select();
        RecyclerView list = UserSteps.loadedList(UserSteps.fragment(screen, PlayerStatsFragmentKt.class), 15);
        List<String> top = UserSteps.rowTexts(list, 0);
        assertTrue(top.toString(), top.contains("Vikram Sood"));
        assertTrue(top.toString(), top.containsAll(List.of("DF - bat", "74.0")));
        list.scrollToPosition(14);
        // The second page takes the count from 15 to 22, seven more rows.
        assertTrue(AppRunner.waitFor(() -> list.getAdapter().getItemCount() == 22, 8000));
    }

    @Test
    public void aFailedNextPageOfPlayerStatsIsAskedForAgain() {
        UserSteps.signIn();
        // a phone screen, on which the first page does not fit
        RuntimeEnvironment.setQualifiers("w411dp-h640dp");
        ActivityMatchContestKt screen = UserSteps.openMatch(UserSteps.LIVE);
        tabs(screen).getTabAt(2).select();
        RecyclerView list = UserSteps.loadedList(UserSteps.fragment(screen, PlayerStatsFragmentKt.class), 15);
        // The next getMatchPlayerStats call fails, so the page this scroll asks for never arrives
        // and the list stays at 15.
        AppRunner.server.failNext("getMatchPlayerStats");
        list.scrollToPosition(14);
        AppRunner.waitFor(() -> false, 1000);
        assertEquals(15, list.getAdapter().getItemCount());

        // Scrolling away and back to the end asks for the failed page again, which now brings the
        // count to 22.
        list.scrollToPosition(0);
        AppRunner.waitFor(() -> false, 300);
        list.scrollToPosition(14);
        assertTrue(AppRunner.waitFor(() -> list.getAdapter().getItemCount() == 22, 8000));
    }

    @Test
    public void myContestsTabOfARecreatedScreenListsTheJoinedContestsOnly() {
        String mobile = UserSteps.signIn();
        int team = UserSteps.addTeam(UserSteps.UPCOMING, UserSteps.TEAM);
        AppRunner.server.addWinnings(mobile, 25);
        UserSteps.join(UserSteps.UPCOMING, 1003, team);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMatchContestKt.class).putExtra("match_id", UserSteps.UPCOMING);
        ActivityController<ActivityMatchContestKt> controller = Robolectric.buildActivity(ActivityMatchContestKt.class, intent).setup();
        // Waits for the first page to show its three contests, so the recreate happens on a loaded
        // screen.
        UserSteps.loadedList(UserSteps.page(controller.get(), 0), 3);
        // the system re-creates the screen, as after a configuration change
        controller.recreate();
        ActivityMatchContestKt screen = controller.get();
        // The recreated activity builds its tabs again; more than one tab means they are back.
        assertTrue(AppRunner.waitFor(() -> tabs(screen).getTabCount() > 1, 10000));
        tabs(screen).getTabAt(1).select();
        RecyclerView list = UserSteps.loadedList(UserSteps.page(screen, 1), 1);
        // A fixed half-second pause gives any late load time to add rows, so a list that grows
        // past the one joined contest fails the count below.
        AppRunner.waitFor(() -> false, 500);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(UserSteps.rowTexts(list, 0).contains("Small League"));
    }
}
