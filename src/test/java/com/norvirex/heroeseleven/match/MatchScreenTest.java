package com.norvirex.heroeseleven.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.NorviRex;
import com.norvirex.heroeseleven.R;
import com.google.gson.JsonObject;
import com.norvirex.heroeseleven.activity.ActivityCreateTeamKt;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;
import com.norvirex.heroeseleven.activity.ActivityTeamsSelectionKt;
import com.norvirex.heroeseleven.dialog.DeadlinePassedBottomSheetFragmentKt;
import com.norvirex.heroeseleven.fragment.ContestsFragmentKt;
import com.norvirex.heroeseleven.model.ContestData;
import com.norvirex.heroeseleven.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** The match screen (ActivityMatchContestKt) and its tabs, as a user opens them from a match. */
@RunWith(RobolectricTestRunner.class)
public class MatchScreenTest {

    private static String text(ActivityMatchContestKt screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void headerCountsDownToTheStartThenTheDeadlineSheetClosesTheScreen() {
        MatchKit.signIn();
        ActivityMatchContestKt screen = MatchKit.openMatch(MatchKit.UPCOMING);
        assertTrue(AppRunner.waitFor(() -> text(screen, R.id.tvTeamAName).equals("Coastal Kings"), 8000));
        assertEquals("Desert Falcons", text(screen, R.id.tvTeamBName));
        assertEquals("CK vs DF", screen.getTitle().toString());
        String countdown = text(screen, R.id.tvCountDownView);
        assertTrue(countdown, countdown.matches(".*[1-9].*"));

        long left = Utils.getDateMilisecFromString(screen.getMatchInfo().getStartDatetime(), "yyyy-MM-dd'T'HH:mm:ss") - System.currentTimeMillis();
        // The clock runs on to a minute past the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(left + 60_000));
        DeadlinePassedBottomSheetFragmentKt sheet = MatchKit.fragment(screen, DeadlinePassedBottomSheetFragmentKt.class);
        assertNotNull("deadline sheet", sheet);
        assertFalse(sheet.isCancelable());
        sheet.requireView().findViewById(R.id.btnViewMatches).performClick();
        AppRunner.waitFor(() -> true, 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void contestsTabShowsEachContestsFeePrizeAndSpotsLeft() {
        MatchKit.signIn();
        ActivityMatchContestKt screen = MatchKit.openMatch(MatchKit.UPCOMING);
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals("Contests", tabs.getTabAt(0).getText().toString());
        assertEquals("My Contests (0)", tabs.getTabAt(1).getText().toString());
        assertEquals("My Teams (0)", tabs.getTabAt(2).getText().toString());
        RecyclerView list = MatchKit.loadedList(MatchKit.contests(screen, "contest"), 3);
        List<String> mega = MatchKit.rowTexts(list, 0);
        String megaLeft = MatchKit.contest(1001).get("sports_remain").getAsInt() + " spots left";
        assertTrue(mega.toString(), mega.containsAll(List.of("Mega Contest", "₹49", "₹22500", "₹5000", "Upto 6 entries", "500 Spots", megaLeft)));
        List<String> headToHead = MatchKit.rowTexts(list, 1);
        assertTrue(headToHead.toString(), headToHead.containsAll(List.of("Head to Head", "₹100", "Single entry", "2 Spots")));
    }

    @Test
    public void infoIconsOfARowExplainEntriesAndPrizes() {
        MatchKit.signIn();
        ActivityMatchContestKt screen = MatchKit.openMatch(MatchKit.UPCOMING);
        RecyclerView list = MatchKit.loadedList(MatchKit.contests(screen, "contest"), 3);
        MatchKit.tap(list, 0, R.id.imgEntryInfo);
        assertTrue(MatchKit.screenTexts(screen).contains("You can join this contest with up to 6 teams"));
        MatchKit.tap(list, 1, R.id.imgEntryInfo);
        assertTrue(MatchKit.screenTexts(screen).contains("You can join this contest with only 1 team"));
        MatchKit.tap(list, 0, R.id.imgWinningBreakUpInfoFirst);
        assertTrue(MatchKit.screenTexts(screen).contains("The first rank wins ₹5000"));
        MatchKit.tap(list, 0, R.id.imgWinningBreakUpInfo);
        assertTrue(MatchKit.screenTexts(screen).contains("Winnings can be withdrawn to your bank account or used to join contests"));
    }

    @Test
    public void joinButtonOfARowLeadsToTeamCreationThenToTeamChoice() {
        MatchKit.signIn();
        ActivityMatchContestKt screen = MatchKit.openMatch(MatchKit.UPCOMING);
        ContestsFragmentKt fragment = MatchKit.contests(screen, "contest");
        MatchKit.tap(MatchKit.loadedList(fragment, 3), 2, R.id.lnrJoin);
        Intent create = MatchKit.started(3000);
        assertEquals(ActivityCreateTeamKt.class.getName(), create.getComponent().getClassName());
        assertEquals(1003, create.getIntExtra("extraContestId", -1));

        MatchKit.addTeam(MatchKit.UPCOMING, MatchKit.TEAM);
        fragment.onRefresh();
        assertTrue(AppRunner.waitFor(() -> fragment.getContestList().get(0).getTotalTeam() == 1, 8000));
        MatchKit.tap(MatchKit.list(fragment), 2, R.id.lnrJoin);
        Intent choose = MatchKit.started(3000);
        assertEquals(ActivityTeamsSelectionKt.class.getName(), choose.getComponent().getClassName());
        assertEquals(1003, (int) ((ContestData) choose.getParcelableExtra("extraContestInfo")).getMatchContestId());
    }

    @Test
    public void joinButtonRefusesASecondEntryOfASingleEntryContestAndAFullContest() {
        String owner = MatchKit.signIn();
        int contest = MatchKit.addPrivateContest(MatchKit.UPCOMING, "Friends", 2, 25);
        int team = MatchKit.addTeam(MatchKit.UPCOMING, MatchKit.TEAM);
        AppRunner.server.addWinnings(owner, 25);
        MatchKit.join(MatchKit.UPCOMING, contest, team);
        ActivityMatchContestKt screen = MatchKit.openMatch(MatchKit.UPCOMING);
        ContestsFragmentKt fragment = MatchKit.contests(screen, "contest");
        RecyclerView list = MatchKit.loadedList(fragment, 4);
        MatchKit.tap(list, 3, R.id.lnrJoin);
        assertTrue(MatchKit.screenTexts(screen).contains("You have already joined this contest"));
        assertNull(AppRunner.nextStarted());

        JsonObject ownerUser = NorviRex.getApp().getCurrentUser().toJson();
        String friend = MatchKit.signIn();
        int friendTeam = MatchKit.addTeam(MatchKit.UPCOMING, MatchKit.TEAM);
        AppRunner.server.addWinnings(friend, 25);
        MatchKit.join(MatchKit.UPCOMING, contest, friendTeam);
        NorviRex.getApp().loginUser(ownerUser);
        fragment.onRefresh();
        assertTrue(AppRunner.waitFor(() -> fragment.getContestList().size() == 4 && fragment.getContestList().get(3).getSpotsRemain() == 0, 8000));
        MatchKit.tap(list, 3, R.id.lnrJoin);
        assertTrue(MatchKit.screenTexts(screen).contains("This contest is full"));
        assertNull(AppRunner.nextStarted());
    }

    @Test
    public void contestsPageOnScrollAndPullToRefreshStartsAgainFromTheFirstPage() {
        MatchKit.signIn();
        for (int k = 1; k <= 13; k++) MatchKit.addPrivateContest(MatchKit.UPCOMING, "League " + k, 3, 25);
        ActivityMatchContestKt screen = MatchKit.openMatch(MatchKit.UPCOMING);
        ContestsFragmentKt fragment = MatchKit.contests(screen, "contest");
        RecyclerView list = MatchKit.loadedList(fragment, 15);
        assertEquals(15, list.getAdapter().getItemCount());
        list.scrollToPosition(14);
        assertTrue(AppRunner.waitFor(() -> list.getAdapter().getItemCount() == 16, 8000));
        assertTrue(MatchKit.rowTexts(list, 15).contains("Private Contest"));
        assertEquals("League 13", ((ContestData) fragment.getContestAdapterKt().getData().get(15)).getContestName());

        list.scrollToPosition(0);
        AppRunner.waitFor(() -> false, 300);
        fragment.onRefresh();
        assertTrue(AppRunner.waitFor(() -> list.getAdapter().getItemCount() == 15, 8000));
        assertTrue(MatchKit.rowTexts(list, 0).contains("Mega Contest"));
    }
}
