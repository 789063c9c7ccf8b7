package com.norvirex.heroeseleven.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;
import com.norvirex.heroeseleven.fragment.MyTeamsFragmentKt;
import com.norvirex.heroeseleven.fragment.PlayerStatsFragmentKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The My contests, My teams and Player stats tabs of the match screen. */
@RunWith(RobolectricTestRunner.class)
public class MatchTabsTest {

    static TabLayout tabs(ActivityMatchContestKt screen) {
        return screen.findViewById(R.id.tabLayout);
    }

    @Test
    public void myContestsTabListsTheContestsTheUserJoined() {
        String mobile = MatchKit.signIn();
        int team = MatchKit.addTeam(MatchKit.UPCOMING, MatchKit.TEAM);
        AppRunner.server.addWinnings(mobile, 25);
        MatchKit.join(MatchKit.UPCOMING, 1003, team);
        ActivityMatchContestKt screen = MatchKit.openMatch(MatchKit.UPCOMING);
        assertEquals("My Contests (1)", tabs(screen).getTabAt(1).getText().toString());
        tabs(screen).getTabAt(1).select();
        RecyclerView list = MatchKit.loadedList(MatchKit.contests(screen, "my_contest"), 1);
        assertEquals(1, list.getAdapter().getItemCount());
        List<String> row = MatchKit.rowTexts(list, 0);
        assertTrue(row.toString(), row.containsAll(List.of("Small League", "Joined", "₹215")));
    }

    @Test
    public void myTeamsTabListsTheUsersTeams() {
        MatchKit.signIn();
        MatchKit.addTeam(MatchKit.UPCOMING, 202, 222, 201, 203, 224, 206, 226, 208, 209, 228, 229);
        MatchKit.addTeam(MatchKit.UPCOMING, 206, 226, 221, 205, 225, 204, 224, 210, 211, 230, 231);
        ActivityMatchContestKt screen = MatchKit.openMatch(MatchKit.UPCOMING);
        assertEquals("My Teams (2)", tabs(screen).getTabAt(2).getText().toString());
        tabs(screen).getTabAt(2).select();
        RecyclerView list = MatchKit.loadedList(MatchKit.fragment(screen, MyTeamsFragmentKt.class), 2);
        List<String> first = MatchKit.rowTexts(list, 0);
        assertTrue(first.toString(), first.containsAll(List.of("Rohan Iyer", "Vikram Sood", "6", "5", "WK 1 | BAT 4 | AR 2 | BOWL 4")));
        List<String> second = MatchKit.rowTexts(list, 1);
        assertTrue(second.toString(), second.containsAll(List.of("Aditya Kulkarni", "Karan Dhillon")));
        assertTrue(first.get(0), first.get(0).endsWith("(T1)"));
    }

    @Test
    public void playerStatsTabOfALiveMatchListsThePlayersByPoints() {
        MatchKit.signIn();
        ActivityMatchContestKt screen = MatchKit.openMatch(MatchKit.LIVE);
        TabLayout tabs = tabs(screen);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Player Stats", tabs.getTabAt(2).getText().toString());
        tabs.getTabAt(2).select();
        RecyclerView list = MatchKit.loadedList(MatchKit.fragment(screen, PlayerStatsFragmentKt.class), 15);
        List<String> top = MatchKit.rowTexts(list, 0);
        assertTrue(top.toString(), top.contains("Vikram Sood"));
        assertTrue(top.toString(), top.containsAll(List.of("DF - bat", "74.0")));
        list.scrollToPosition(14);
        assertTrue(AppRunner.waitFor(() -> list.getAdapter().getItemCount() == 22, 8000));
    }
}
