package com.norvirex.heroeseleven.contest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.NorviRex;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.activity.ActivityAddCashKt;
import com.norvirex.heroeseleven.activity.ActivityContestDetailsKt;
import com.norvirex.heroeseleven.activity.ActivityCreateTeamKt;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;
import com.norvirex.heroeseleven.activity.ActivityTeamPreview;
import com.norvirex.heroeseleven.activity.ActivityTeamsSelectionKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Joining a contest: pick or create a team, confirm the fee against the wallet, join; too little money leads to add cash. */
@RunWith(RobolectricTestRunner.class)
public class JoinContestTest {

    @Test
    public void joinFromTheListWithAPickedTeamChargesTheFeeAndListsItInMyContests() throws Exception {
        String mobile = ContestFlow.signIn();
        ContestFlow.addTeam(202);
        AppRunner.server.addWinnings(mobile, 100);
        ActivityMatchContestKt match = ContestFlow.openMatch(101);
        // Mega Contest: entry 49.
        ContestFlow.tap(ContestFlow.row(ContestFlow.pageList(match, 0), "Mega Contest").findViewById(R.id.lnrJoin));

        Intent pick = ContestFlow.started(5000);
        assertEquals(ActivityTeamsSelectionKt.class.getName(), pick.getComponent().getClassName());
        Activity selection = AppRunner.launch(pick);
        ContestFlow.pickFirstTeam(selection);
        ContestFlow.returnResult(match, pick, selection);

        ContestFlow.dialog(match, "fragment_alert");
        assertTrue(ContestFlow.shows(match, "₹49"));
        assertTrue(ContestFlow.shows(match, "₹100"));
        ContestFlow.dialog(match, "fragment_alert").getDialog().findViewById(R.id.tvJoin).performClick();
        assertTrue(AppRunner.waitFor(() -> ContestFlow.balance(mobile) == 51, 10000));

        TabLayout tabs = match.findViewById(R.id.tabLayout);
        assertTrue(AppRunner.waitFor(() -> tabs.getTabAt(1).getText().toString().equals("My Contests (1)"), 10000));
        tabs.getTabAt(1).select();
        ContestFlow.row(ContestFlow.pageList(match, 1), "Mega Contest");
        assertEquals(51, NorviRex.getApp().getCurrentUser().getBalance(), 0.001);
    }

    @Test
    public void newTeamWithTooLittleMoneyLeadsToAddCashWithTheMissingAmount() throws Exception {
        String mobile = ContestFlow.signIn();
        AppRunner.server.addWinnings(mobile, 10);
        ActivityMatchContestKt match = ContestFlow.openMatch(101);
        // Mega Contest: entry 49; the user has no team yet.
        ContestFlow.tap(ContestFlow.row(ContestFlow.pageList(match, 0), "Mega Contest").findViewById(R.id.lnrJoin));

        Intent create = ContestFlow.started(5000);
        assertEquals(ActivityCreateTeamKt.class.getName(), create.getComponent().getClassName());
        assertEquals(1001, create.getIntExtra("extraContestId", -1));
        int teamId = ContestFlow.addTeam(202);
        shadowOf(match).receiveResult(create, Activity.RESULT_OK, new Intent().putExtra("extraTeamId", teamId));

        Intent addCash = ContestFlow.started(10000);
        assertEquals(ActivityAddCashKt.class.getName(), addCash.getComponent().getClassName());
        assertEquals(39.0, addCash.getDoubleExtra("defaultAmount", 0), 0.001);
        ActivityAddCashKt cash = AppRunner.launch(addCash);
        assertEquals("39", ((EditText) cash.findViewById(R.id.edtAmount)).getText().toString());
        assertEquals(10, ContestFlow.balance(mobile), 0.001);
    }

    @Test
    public void joinFromTheContestScreenShowsTheEntryAndOnlyOwnTeamsOpenBeforeTheStart() throws Exception {
        String other = ContestFlow.signIn();
        AppRunner.server.addWinnings(other, 100);
        ContestFlow.join(101, 1001, ContestFlow.addTeam(208));
        String mobile = ContestFlow.signIn();
        int me = NorviRex.getApp().getCurrentUser().getUserId();
        ContestFlow.addTeam(206);
        AppRunner.server.addWinnings(mobile, 100);

        ActivityContestDetailsKt details = ContestDetailsTest.openContest(101, 0, "Mega Contest");
        assertTrue(AppRunner.waitFor(() -> details.findViewById(R.id.btnPrimary).isShown(), 10000));
        details.findViewById(R.id.btnPrimary).performClick();
        Intent pick = ContestFlow.started(5000);
        Activity selection = AppRunner.launch(pick);
        ContestFlow.pickFirstTeam(selection);
        ContestFlow.returnResult(details, pick, selection);
        assertTrue(ContestFlow.shows(details, "₹49"));
        ContestFlow.dialog(details, "fragment_alert").getDialog().findViewById(R.id.tvJoin).performClick();
        assertTrue(AppRunner.waitFor(() -> ContestFlow.balance(mobile) == 51, 10000));

        // The screen turns to the leaderboard, where the new entry shows.
        ContestFlow.tap(ContestFlow.row(ContestFlow.pageList(details, 1), "Team" + me + "("));
        Intent preview = ContestFlow.started(5000);
        assertEquals(ActivityTeamPreview.class.getName(), preview.getComponent().getClassName());
        String otherTeam = AppRunner.visibleTexts(ContestFlow.pageList(details, 1)).stream()
                .filter(t -> t.startsWith("Team") && !t.startsWith("Team" + me + "(")).findFirst().get();
        ContestFlow.tap(ContestFlow.row(ContestFlow.pageList(details, 1), otherTeam));
        assertTrue(ContestFlow.shows(details, "You can see other teams once the match has started"));
        assertEquals(null, AppRunner.nextStarted());
    }

    @Test
    public void fullContestsAndUsedSingleEntriesRefuseAnotherEntry() throws Exception {
        String friend = ContestFlow.signIn();
        AppRunner.server.addWinnings(friend, 100);
        int friendTeam = ContestFlow.addTeam(208);
        String host = ContestFlow.signIn();
        AppRunner.server.addWinnings(host, 100);
        int team = ContestFlow.addTeam(202);
        int pair = ContestFlow.createPrivateContest("Pair Cup", 2, 30);
        ContestFlow.join(101, pair, team);
        ContestFlow.join(101, ContestFlow.createPrivateContest("Solo Cup", 5, 30), team);
        ContestFlow.signIn(friend);
        ContestFlow.join(101, pair, friendTeam);
        ContestFlow.signIn(host);
        ActivityMatchContestKt match = ContestFlow.openMatch(101);

        ContestFlow.tap(ContestFlow.row(ContestFlow.pageList(match, 0), "Private Contest", "2 Spots").findViewById(R.id.lnrJoin));
        assertTrue(ContestFlow.shows(match, "This contest is full"));
        ContestFlow.tap(ContestFlow.row(ContestFlow.pageList(match, 0), "Private Contest", "5 Spots").findViewById(R.id.lnrJoin));
        assertTrue(ContestFlow.shows(match, "You have already joined this contest"));
        assertEquals(null, AppRunner.nextStarted());
    }
}
