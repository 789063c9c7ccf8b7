/*
 * Drives joining contests of the upcoming match under Robolectric, starting both from the match
 * list and from the contest screen. On each path the user picks or creates a team and returns it
 * to the calling screen. That screen shows a confirmation dialog tagged fragment_alert with the
 * fee, and tapping Join charges the wallet on the test server and lists the contest. Other cases
 * cover the dialog surviving re-creation and too little money leading to add cash for the
 * shortfall. They also cover leaderboard teams that only their owner can open before the start,
 * and full or already-joined contests refusing entry.
 */
package com.norvirex.heroeseleven.contest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.NorviRex;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.UserSteps;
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
        String mobile = UserSteps.signIn();
        UserSteps.addTeam(UserSteps.UPCOMING, UserSteps.TEAM);
        AppRunner.server.addWinnings(mobile, 100);
        ActivityMatchContestKt match = UserSteps.openMatch(UserSteps.UPCOMING);
        // Mega Contest: entry 49.
        UserSteps.tap(UserSteps.row(UserSteps.pageList(match, 0), "Mega Contest").findViewById(R.id.lnrJoin));

        Intent pick = UserSteps.started(5000);
        // The user already has a team, so the join goes to team selection.
        assertEquals(ActivityTeamsSelectionKt.class.getName(), pick.getComponent().getClassName());
        Activity selection = AppRunner.launch(pick);
        UserSteps.pickFirstTeam(selection);
        // The picked team goes back to the match screen as the selection's result, and the
        // confirmation then opens.
        UserSteps.returnResult(selection, match);

        UserSteps.dialog(match, "fragment_alert");
        // The dialog shows the 49 fee against the 100 balance.
        assertTrue(UserSteps.shows(match, "₹49"));
        assertTrue(UserSteps.shows(match, "₹100"));
        UserSteps.dialog(match, "fragment_alert").getDialog().findViewById(R.id.tvJoin).performClick();
        // 100 - 49 = 51 on the server.
        assertTrue(AppRunner.waitFor(() -> UserSteps.wallet(mobile, "balance") == 51, 10000));

        TabLayout tabs = match.findViewById(R.id.tabLayout);
        assertTrue(AppRunner.waitFor(() -> tabs.getTabAt(1).getText().toString().equals("My Contests (1)"), 10000));
        tabs.getTabAt(1).select();
        UserSteps.row(UserSteps.pageList(match, 1), "Mega Contest");
        // The app's current user also carries the new balance.
        assertEquals(51, NorviRex.getApp().getCurrentUser().getBalance(), 0.001);
    }

    @Test
    public void theConfirmationStillJoinsAfterTheScreenIsRotated() throws Exception {
        String mobile = UserSteps.signIn();
        UserSteps.addTeam(UserSteps.UPCOMING, UserSteps.TEAM);
        AppRunner.server.addWinnings(mobile, 100);
        ActivityMatchContestKt match = UserSteps.openMatch(UserSteps.UPCOMING);
        UserSteps.tap(UserSteps.row(UserSteps.pageList(match, 0), "Mega Contest").findViewById(R.id.lnrJoin));
        Activity selection = AppRunner.launch(UserSteps.started(5000));
        UserSteps.pickFirstTeam(selection);
        UserSteps.returnResult(selection, match);
        UserSteps.dialog(match, "fragment_alert");

        // The dialog comes back with the re-created activity. Its amount is polled because it may
        // be filled in only after re-creation.
        ActivityMatchContestKt rotated = AppRunner.recreate(match);
        View confirm = UserSteps.dialog(rotated, "fragment_alert").getDialog().getWindow().getDecorView();
        assertTrue(AppRunner.waitFor(() -> UserSteps.text(confirm, R.id.tvToPayAmount).equals("₹49"), 10000));
        confirm.findViewById(R.id.tvJoin).performClick();
        // Joining from the restored dialog charges as before, leaving 51.
        assertTrue(AppRunner.waitFor(() -> UserSteps.wallet(mobile, "balance") == 51, 10000));
    }

    @Test
    public void newTeamWithTooLittleMoneyLeadsToAddCashWithTheMissingAmount() throws Exception {
        String mobile = UserSteps.signIn();
        // 10 in the wallet against a 49 entry fee.
        AppRunner.server.addWinnings(mobile, 10);
        ActivityMatchContestKt match = UserSteps.openMatch(UserSteps.UPCOMING);
        // Mega Contest: entry 49; the user has no team yet.
        UserSteps.tap(UserSteps.row(UserSteps.pageList(match, 0), "Mega Contest").findViewById(R.id.lnrJoin));

        Intent create = UserSteps.started(5000);
        // With no team yet, the join opens team creation for contest 1001.
        assertEquals(ActivityCreateTeamKt.class.getName(), create.getComponent().getClassName());
        assertEquals(1001, create.getIntExtra("extraContestId", -1));
        int teamId = UserSteps.addTeam(UserSteps.UPCOMING, UserSteps.TEAM);
        // A team is added on the server and returned as team creation's OK result.
        shadowOf(match).receiveResult(create, Activity.RESULT_OK, new Intent().putExtra("extraTeamId", teamId));

        Intent addCash = UserSteps.started(10000);
        assertEquals(ActivityAddCashKt.class.getName(), addCash.getComponent().getClassName());
        // Add cash opens with the shortfall: 49 - 10 = 39.
        assertEquals(39.0, addCash.getDoubleExtra("defaultAmount", 0), 0.001);
        ActivityAddCashKt cash = AppRunner.launch(addCash);
        assertEquals("39", ((EditText) cash.findViewById(R.id.edtAmount)).getText().toString());
        // Nothing was charged.
        assertEquals(10, UserSteps.wallet(mobile, "balance"), 0.001);
    }

    @Test
    public void joinFromTheContestScreenShowsTheEntryAndOnlyOwnTeamsOpenBeforeTheStart() throws Exception {
        String other = UserSteps.signIn();
        AppRunner.server.addWinnings(other, 100);
        // Another user joins first, so the leaderboard holds a team that is not the viewer's.
        UserSteps.join(UserSteps.UPCOMING, 1001, UserSteps.addTeam(UserSteps.UPCOMING, UserSteps.TEAM));
        String mobile = UserSteps.signIn();
        // The viewer's id tells their own rows, which start with "Team" followed by that id and
        // "(", apart from other users' rows.
        int me = NorviRex.getApp().getCurrentUser().getUserId();
        UserSteps.addTeam(UserSteps.UPCOMING, UserSteps.TEAM);
        AppRunner.server.addWinnings(mobile, 100);

        ActivityContestDetailsKt details = ContestDetailsTest.openContest(UserSteps.UPCOMING, 0, "Mega Contest");
        // The join button shows once the contest data is in.
        assertTrue(AppRunner.waitFor(() -> details.findViewById(R.id.btnPrimary).isShown(), 10000));
        details.findViewById(R.id.btnPrimary).performClick();
        Intent pick = UserSteps.started(5000);
        Activity selection = AppRunner.launch(pick);
        UserSteps.pickFirstTeam(selection);
        UserSteps.returnResult(selection, details);
        assertTrue(UserSteps.shows(details, "₹49"));
        UserSteps.dialog(details, "fragment_alert").getDialog().findViewById(R.id.tvJoin).performClick();
        assertTrue(AppRunner.waitFor(() -> UserSteps.wallet(mobile, "balance") == 51, 10000));

        // The screen turns to the leaderboard, where the new entry shows.
        UserSteps.tap(UserSteps.row(UserSteps.pageList(details, 1), "Team" + me + "("));
        // Tapping the viewer's own row starts the team preview.
        Intent preview = UserSteps.started(5000);
        assertEquals(ActivityTeamPreview.class.getName(), preview.getComponent().getClassName());
        // Another user's team is any row with the Team prefix that lacks the viewer's id.
        String otherTeam = AppRunner.visibleTexts(UserSteps.pageList(details, 1)).stream()
                .filter(t -> t.startsWith("Team") && !t.startsWith("Team" + me + "(")).findFirst().get();
        UserSteps.tap(UserSteps.row(UserSteps.pageList(details, 1), otherTeam));
        // Before the match starts, tapping another user's team gives only this message and starts
        // nothing.
        assertTrue(UserSteps.shows(details, "You can see other teams once the match has started"));
        assertEquals(null, AppRunner.nextStarted());
    }

    @Test
    public void fullContestsAndUsedSingleEntriesRefuseAnotherEntry() throws Exception {
        String friend = UserSteps.signIn();
        AppRunner.server.addWinnings(friend, 100);
        // The friend and the host each get 100 and a team.
        int friendTeam = UserSteps.addTeam(UserSteps.UPCOMING, UserSteps.TEAM);
        String host = UserSteps.signIn();
        AppRunner.server.addWinnings(host, 100);
        int team = UserSteps.addTeam(UserSteps.UPCOMING, UserSteps.TEAM);
        // Pair Cup has 2 spots and Solo Cup has 5, both with a 30 fee, and the host joins each.
        int pair = UserSteps.addPrivateContest(UserSteps.UPCOMING, "Pair Cup", 2, 30);
        UserSteps.join(UserSteps.UPCOMING, pair, team);
        UserSteps.join(UserSteps.UPCOMING, UserSteps.addPrivateContest(UserSteps.UPCOMING, "Solo Cup", 5, 30), team);
        // The friend fills Pair Cup's second spot.
        UserSteps.signIn(friend);
        UserSteps.join(UserSteps.UPCOMING, pair, friendTeam);
        UserSteps.signIn(host);
        ActivityMatchContestKt match = UserSteps.openMatch(UserSteps.UPCOMING);

        // Each row is found by two texts, its label and its spot count.
        UserSteps.tap(UserSteps.row(UserSteps.pageList(match, 0), "Private Contest", "2 Spots").findViewById(R.id.lnrJoin));
        assertTrue(UserSteps.shows(match, "This contest is full"));
        UserSteps.tap(UserSteps.row(UserSteps.pageList(match, 0), "Private Contest", "5 Spots").findViewById(R.id.lnrJoin));
        // Solo Cup still has room, but the host's single entry is already used.
        assertTrue(UserSteps.shows(match, "You have already joined this contest"));
        assertEquals(null, AppRunner.nextStarted());
    }
}
