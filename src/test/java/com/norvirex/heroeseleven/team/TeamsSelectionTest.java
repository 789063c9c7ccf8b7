/*
 * Covers the screen where the user chooses which of their teams enter a contest, opened from the
 * join button on a row of the match's contest list. The choose helper opens it and waits until the
 * team data and the drawn rows both reach the expected count. The reload helper has the screen add
 * a team and reload from its first page. The tests check the per-contest entry limits, teams
 * already entered, the selection handed back to the match, and selections kept across a reload.
 */
package com.norvirex.heroeseleven.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.UserSteps;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;
import com.norvirex.heroeseleven.activity.ActivityTeamPreview;
import com.norvirex.heroeseleven.activity.ActivityTeamsSelectionKt;
import com.norvirex.heroeseleven.dialog.JoinContestConfirmationDialogKt;
import com.norvirex.heroeseleven.model.TeamData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Choosing which of the user's teams join a contest, from the join button of a contest row. */
@RunWith(RobolectricTestRunner.class)
public class TeamsSelectionTest {
    /**
     * Two further squads of eleven player ids, used to give the user more than one team.
     */
    private static final int[] SECOND = {202, 222, 201, 203, 224, 206, 226, 208, 209, 228, 229};
    private static final int[] THIRD = {206, 226, 221, 205, 225, 204, 224, 210, 211, 230, 231};

    /** The team choice the join button of a contest row opens. */
    private static ActivityTeamsSelectionKt choose(ActivityMatchContestKt match, int row, int teams) {
        // Taps the join area of the given row in the contest list, after waiting for that list to
        // hold 3 rows.
        UserSteps.tap(UserSteps.loadedList(UserSteps.contests(match, "contest"), 3), row, R.id.lnrJoin);
        Intent started = UserSteps.started(3000);
        assertTrue(UserSteps.isOf(started, ActivityTeamsSelectionKt.class));
        ActivityTeamsSelectionKt screen = AppRunner.launch(started);
        // The team data and the drawn rows must both reach the count, so the rows are on screen
        // before a test taps them.
        assertTrue(AppRunner.waitFor(() -> screen.getMyTeamsList().size() == teams && ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildCount() == teams, 8000));
        return screen;
    }

    /** The user adds a team from the menu and comes back with it made; the list reloads from its first page. */
    private static void reloadWithANewTeam(ActivityTeamsSelectionKt screen, int... players) {
        // The first item is kept as an object so that the reload can be detected by identity.
        TeamData first = screen.getMyTeamsList().get(0);
        shadowOf(screen).clickMenuItem(R.id.action_add_team);
        Intent create = UserSteps.started(3000);
        // The new team is added straight on the server, standing in for what the started create
        // screen would save.
        UserSteps.addTeam(UserSteps.UPCOMING, players);
        // Returning RESULT_OK to the add-team request makes the screen reload its list.
        shadowOf(screen).receiveResult(create, Activity.RESULT_OK, new Intent());
        // A reload builds fresh item objects, so the first one no longer matches by identity.
        assertTrue(AppRunner.waitFor(() -> screen.getMyTeamsList().get(0) != first, 8000));
    }

    /** The players of TEAM with these two of them first, as captain and vice captain. */
    private static int[] captainFirst(int captain, int vice) {
        // The captain and the vice fill slots 0 and 1, and the loop fills the other nine slots in
        // TEAM order; for example, captainFirst(0, 3) gives TEAM[0], TEAM[3], TEAM[1], TEAM[2],
        // TEAM[4] to TEAM[10].
        int[] ids = {UserSteps.TEAM[captain], UserSteps.TEAM[vice], 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // The captain and the vice must be different indexes from 0 to 10; if they are equal, ten
        // indexes remain and overflow the nine free slots.
        for (int k = 0, n = 2; k < 11; k++) if (k != captain && k != vice) ids[n++] = UserSteps.TEAM[k];
        return ids;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chosenTeamsGoBackToTheMatchToJoin() {
        String mobile = UserSteps.signIn();
        // The winnings cover the entry for two teams, so the join confirmation opens without
        // asking to add cash.
        AppRunner.server.addWinnings(mobile, 100);
        int first = UserSteps.addTeam(UserSteps.UPCOMING, UserSteps.TEAM);
        int second = UserSteps.addTeam(UserSteps.UPCOMING, SECOND);
        ActivityMatchContestKt match = UserSteps.openMatch(UserSteps.UPCOMING);
        ActivityTeamsSelectionKt screen = choose(match, 2, 2);
        // Row 2 of the contest list allows up to two teams.
        assertEquals("You can enter this contest with up to 2 teams", UserSteps.text(screen, R.id.tvTeamSelectionLimit));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        UserSteps.tap(list, 0, R.id.imgIsChecked);
        UserSteps.tap(list, 1, R.id.imgIsChecked);
        // Both teams count as chosen.
        assertEquals("2", UserSteps.text(screen, R.id.tvTeamNameNumber));
        screen.findViewById(R.id.btnPrimary).performClick();
        assertTrue(screen.isFinishing());
        // The chosen teams go back to the match as the "teamSelection" extra of the result intent,
        // in list order.
        List<TeamData> chosen = (List<TeamData>) shadowOf(screen).getResultIntent().getSerializableExtra("teamSelection");
        assertEquals(List.of(first, second), List.of(chosen.get(0).getUserTeamId(), chosen.get(1).getUserTeamId()));

        UserSteps.returnResult(screen, match);
        JoinContestConfirmationDialogKt confirm = UserSteps.fragment(match, JoinContestConfirmationDialogKt.class);
        assertNotNull("join confirmation", confirm);
        // The confirmation dialog shows ₹50 once its figures have loaded.
        assertTrue(AppRunner.waitFor(() -> AppRunner.visibleTexts(confirm.requireView()).contains("₹50"), 8000));
    }

    @Test
    public void choiceKeepsToTheContestsEntries() {
        String mobile = UserSteps.signIn();
        int joined = UserSteps.addTeam(UserSteps.UPCOMING, UserSteps.TEAM);
        UserSteps.addTeam(UserSteps.UPCOMING, SECOND);
        UserSteps.addTeam(UserSteps.UPCOMING, THIRD);
        AppRunner.server.addWinnings(mobile, 49);
        // The first team already sits in contest 1001.
        UserSteps.join(UserSteps.UPCOMING, 1001, joined);
        ActivityMatchContestKt match = UserSteps.openMatch(UserSteps.UPCOMING);

        // Head to Head: one team only; a second pick replaces the first.
        ActivityTeamsSelectionKt single = choose(match, 1, 3);
        RecyclerView list = single.findViewById(R.id.recyclerView);
        single.findViewById(R.id.btnPrimary).performClick();
        assertTrue(UserSteps.screenTexts(single).contains("Please select a team"));
        // Tapping row 1 and then row 2 leaves only row 2 chosen, and its name shows in
        // tvTeamNameNumber.
        UserSteps.tap(list, 1, R.id.imgIsChecked);
        UserSteps.tap(list, 2, R.id.imgIsChecked);
        assertEquals(1, single.getSelectedTeams().size());
        assertEquals(single.getMyTeamsList().get(2).getTeamName(), UserSteps.text(single, R.id.tvTeamNameNumber));

        // Small League allows 2 entries.
        ActivityTeamsSelectionKt multi = choose(match, 2, 3);
        list = multi.findViewById(R.id.recyclerView);
        UserSteps.tap(list, 0, R.id.imgIsChecked);
        UserSteps.tap(list, 1, R.id.imgIsChecked);
        // The third tap is refused with the two-team message, and the count stays at 2.
        UserSteps.tap(list, 2, R.id.imgIsChecked);
        assertTrue(UserSteps.screenTexts(multi).contains("You can enter this contest with up to 2 teams"));
        assertEquals("2", UserSteps.text(multi, R.id.tvTeamNameNumber));

        // Mega Contest: the team already in it cannot be picked again; its card opens its preview.
        ActivityTeamsSelectionKt mega = choose(match, 0, 3);
        list = mega.findViewById(R.id.recyclerView);
        // The team that already joined has its checkbox disabled in row 0.
        assertFalse(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgIsChecked).isEnabled());
        // The tap selects nothing and starts the preview of the joined team instead.
        UserSteps.tap(list, 0, R.id.imgIsChecked);
        assertEquals(0, mega.getSelectedTeams().size());
        Intent preview = UserSteps.started(3000);
        assertEquals(ActivityTeamPreview.class.getName(), preview.getComponent().getClassName());
        assertEquals(joined, preview.getIntExtra("extraTeamId", -1));
    }

    @Test
    public void chosenTeamsStayChosenWhenTheListReloads() {
        UserSteps.signIn();
        UserSteps.addTeam(UserSteps.UPCOMING, UserSteps.TEAM);
        UserSteps.addTeam(UserSteps.UPCOMING, SECOND);
        ActivityTeamsSelectionKt screen = choose(UserSteps.openMatch(UserSteps.UPCOMING), 2, 2);
        // Team 0 is chosen before the reload.
        UserSteps.tap(screen.findViewById(R.id.recyclerView), 0, R.id.imgIsChecked);
        TeamData chosen = screen.getMyTeamsList().get(0);
        reloadWithANewTeam(screen, THIRD);
        assertEquals(3, screen.getMyTeamsList().size());
        // After the reload the chosen team is found by equality, since the new objects are not the
        // same instances, and it must still be marked as chosen.
        assertTrue(screen.getMyTeamsList().stream().filter(chosen::equals).findFirst().get().isSelected());
        assertEquals("1", UserSteps.text(screen, R.id.tvTeamNameNumber));
    }

    @Test
    public void aTeamOfALaterPageCanBeChosenAfterTheListReloads() {
        UserSteps.signIn();
        // setMaxTeamsPerMatch returns the previous limit, which the finally block restores for
        // later tests.
        int previousMax = AppRunner.server.setMaxTeamsPerMatch(20);
        try {
            // Creates 16 teams with different captain and vice pairs: for k from 0 to 10 the pairs
            // are (k, k+1 mod 11), and for k from 11 to 15 they are (0, 2) to (4, 6).
            for (int k = 0; k < 16; k++) UserSteps.addTeam(UserSteps.UPCOMING, captainFirst(k % 11, (k % 11 + 1 + k / 11) % 11));
            ActivityMatchContestKt match = UserSteps.openMatch(UserSteps.UPCOMING);
            UserSteps.tap(UserSteps.loadedList(UserSteps.contests(match, "contest"), 3), 2, R.id.lnrJoin);
            ActivityTeamsSelectionKt screen = AppRunner.launch(UserSteps.started(3000));
            // The first page holds 15 of the 16 teams.
            assertTrue(AppRunner.waitFor(() -> screen.getMyTeamsList().size() == 15, 8000));
            // The pair (0, 3) is not among the 16, so the new team is a 17th distinct one, and the
            // reload starts again from page one.
            reloadWithANewTeam(screen, captainFirst(0, 3));

            RecyclerView list = screen.findViewById(R.id.recyclerView);
            // Scrolling near the end of the first page loads the next one, bringing the adapter to
            // all 17 teams.
            list.scrollToPosition(14);
            assertTrue(AppRunner.waitFor(() -> list.getAdapter().getItemCount() == 17, 8000));
            UserSteps.tap(list, 16, R.id.imgIsChecked);
            assertEquals("1", UserSteps.text(screen, R.id.tvTeamNameNumber));
            // The chosen team is the item at adapter position 16, the last team, which sits on the
            // second page.
            assertEquals(((TeamData) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getItem(16)).getUserTeamId(),
                    screen.getSelectedTeams().get(0).getUserTeamId());
        } finally {
            AppRunner.server.setMaxTeamsPerMatch(previousMax);
        }
    }
}
