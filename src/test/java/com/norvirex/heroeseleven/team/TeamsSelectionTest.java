package com.norvirex.heroeseleven.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;
import com.norvirex.heroeseleven.activity.ActivityTeamPreview;
import com.norvirex.heroeseleven.activity.ActivityTeamsSelectionKt;
import com.norvirex.heroeseleven.dialog.JoinContestConfirmationDialogKt;
import com.norvirex.heroeseleven.match.MatchKit;
import com.norvirex.heroeseleven.model.TeamData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Choosing which of the user's teams join a contest, from the join button of a contest row. */
@RunWith(RobolectricTestRunner.class)
public class TeamsSelectionTest {
    private static final int[] SECOND = {202, 222, 201, 203, 224, 206, 226, 208, 209, 228, 229};
    private static final int[] THIRD = {206, 226, 221, 205, 225, 204, 224, 210, 211, 230, 231};

    /** The team choice the join button of a contest row opens. */
    private static ActivityTeamsSelectionKt choose(ActivityMatchContestKt match, int row, Intent[] started, int teams) {
        MatchKit.tap(MatchKit.loadedList(MatchKit.contests(match, "contest"), 3), row, R.id.lnrJoin);
        started[0] = MatchKit.started(3000);
        assertEquals(ActivityTeamsSelectionKt.class.getName(), started[0].getComponent().getClassName());
        ActivityTeamsSelectionKt screen = AppRunner.launch(started[0]);
        assertTrue(AppRunner.waitFor(() -> screen.getMyTeamsList().size() == teams && ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildCount() == teams, 8000));
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chosenTeamsGoBackToTheMatchToJoin() {
        String mobile = MatchKit.signIn();
        AppRunner.server.addWinnings(mobile, 100);
        int first = MatchKit.addTeam(MatchKit.UPCOMING, MatchKit.TEAM);
        int second = MatchKit.addTeam(MatchKit.UPCOMING, SECOND);
        ActivityMatchContestKt match = MatchKit.openMatch(MatchKit.UPCOMING);
        Intent[] started = new Intent[1];
        ActivityTeamsSelectionKt screen = choose(match, 2, started, 2);
        assertEquals("You can enter this contest with up to 2 teams", text(screen, R.id.tvTeamSelectionLimit));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        MatchKit.tap(list, 0, R.id.imgIsChecked);
        MatchKit.tap(list, 1, R.id.imgIsChecked);
        assertEquals("2", text(screen, R.id.tvTeamNameNumber));
        screen.findViewById(R.id.btnPrimary).performClick();
        assertTrue(screen.isFinishing());
        List<TeamData> chosen = (List<TeamData>) shadowOf(screen).getResultIntent().getSerializableExtra("teamSelection");
        assertEquals(List.of(first, second), List.of(chosen.get(0).getUserTeamId(), chosen.get(1).getUserTeamId()));

        MatchKit.returnResult(match, started[0], screen);
        JoinContestConfirmationDialogKt confirm = MatchKit.fragment(match, JoinContestConfirmationDialogKt.class);
        assertNotNull("join confirmation", confirm);
        assertTrue(AppRunner.waitFor(() -> AppRunner.visibleTexts(confirm.requireView()).contains("₹50"), 8000));
    }

    @Test
    public void choiceKeepsToTheContestsEntries() {
        String mobile = MatchKit.signIn();
        int joined = MatchKit.addTeam(MatchKit.UPCOMING, MatchKit.TEAM);
        MatchKit.addTeam(MatchKit.UPCOMING, SECOND);
        MatchKit.addTeam(MatchKit.UPCOMING, THIRD);
        AppRunner.server.addWinnings(mobile, 49);
        MatchKit.join(MatchKit.UPCOMING, 1001, joined);
        ActivityMatchContestKt match = MatchKit.openMatch(MatchKit.UPCOMING);
        Intent[] started = new Intent[1];

        // Head to Head: one team only; a second pick replaces the first.
        ActivityTeamsSelectionKt single = choose(match, 1, started, 3);
        RecyclerView list = single.findViewById(R.id.recyclerView);
        single.findViewById(R.id.btnPrimary).performClick();
        assertTrue(MatchKit.screenTexts(single).contains("Please select a team"));
        MatchKit.tap(list, 1, R.id.imgIsChecked);
        MatchKit.tap(list, 2, R.id.imgIsChecked);
        assertEquals(1, single.getSelectedTeams().size());
        assertEquals(single.getMyTeamsList().get(2).getTeamName(), text(single, R.id.tvTeamNameNumber));

        // Small League allows 2 entries.
        ActivityTeamsSelectionKt multi = choose(match, 2, started, 3);
        list = multi.findViewById(R.id.recyclerView);
        MatchKit.tap(list, 0, R.id.imgIsChecked);
        MatchKit.tap(list, 1, R.id.imgIsChecked);
        MatchKit.tap(list, 2, R.id.imgIsChecked);
        assertTrue(MatchKit.screenTexts(multi).contains("You can enter this contest with up to 2 teams"));
        assertEquals("2", text(multi, R.id.tvTeamNameNumber));

        // Mega Contest: the team already in it cannot be picked again; its card opens its preview.
        ActivityTeamsSelectionKt mega = choose(match, 0, started, 3);
        list = mega.findViewById(R.id.recyclerView);
        assertFalse(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgIsChecked).isEnabled());
        MatchKit.tap(list, 0, R.id.imgIsChecked);
        assertEquals(0, mega.getSelectedTeams().size());
        Intent preview = MatchKit.started(3000);
        assertEquals(ActivityTeamPreview.class.getName(), preview.getComponent().getClassName());
        assertEquals(joined, preview.getIntExtra("extraTeamId", -1));
    }
}
