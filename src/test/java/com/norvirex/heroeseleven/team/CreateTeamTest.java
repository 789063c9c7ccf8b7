package com.norvirex.heroeseleven.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.activity.ActivityCaptainVCSelectionKt;
import com.norvirex.heroeseleven.activity.ActivityCreateTeamKt;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;
import com.norvirex.heroeseleven.dialog.ExitTeamBottomSheetFragmentKt;
import com.norvirex.heroeseleven.fragment.MyTeamsFragmentKt;
import com.norvirex.heroeseleven.match.MatchKit;
import com.norvirex.heroeseleven.util.PlayerRole;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Creating a team: players by role within the limits, then captain and vice captain. */
@RunWith(RobolectricTestRunner.class)
public class CreateTeamTest {

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The team screen the match screen's "Create Your Team" opens. */
    static ActivityCreateTeamKt createFrom(ActivityMatchContestKt match, Intent[] started) {
        match.findViewById(R.id.btnPrimary).performClick();
        started[0] = MatchKit.started(3000);
        assertEquals(ActivityCreateTeamKt.class.getName(), started[0].getComponent().getClassName());
        ActivityCreateTeamKt screen = AppRunner.launch(started[0]);
        MatchKit.roleTab(screen, PlayerRole.BOW);
        return screen;
    }

    static ActivityCaptainVCSelectionKt next(ActivityCreateTeamKt screen, Intent[] started) {
        screen.findViewById(R.id.btnPrimary).performClick();
        started[0] = MatchKit.started(3000);
        assertEquals(ActivityCaptainVCSelectionKt.class.getName(), started[0].getComponent().getClassName());
        ActivityCaptainVCSelectionKt captains = AppRunner.launch(started[0]);
        RecyclerView list = captains.findViewById(R.id.recyclerView);
        assertTrue(AppRunner.waitFor(() -> list.getChildCount() > 0, 3000));
        return captains;
    }

    @Test
    public void createdTeamIsSavedAndListedInMyTeams() {
        MatchKit.signIn();
        ActivityMatchContestKt match = MatchKit.openMatch(MatchKit.UPCOMING);
        Intent[] createIntent = new Intent[1];
        ActivityCreateTeamKt screen = createFrom(match, createIntent);
        MatchKit.pick(screen, MatchKit.TEAM);
        assertEquals("11/11", text(screen, R.id.tvPlayerCount));
        assertEquals("14.5", text(screen, R.id.tvCreditCount));
        assertEquals("CK 6", text(screen, R.id.tvTeamACount));
        assertEquals("DF 5", text(screen, R.id.tvTeamBCount));
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals("WK(1)", tabs.getTabAt(0).getText().toString());
        assertEquals("BAT(4)", tabs.getTabAt(1).getText().toString());
        assertEquals("AR(2)", tabs.getTabAt(2).getText().toString());
        assertEquals("BOWL(4)", tabs.getTabAt(3).getText().toString());

        Intent[] captainIntent = new Intent[1];
        ActivityCaptainVCSelectionKt captains = next(screen, captainIntent);
        RecyclerView list = captains.findViewById(R.id.recyclerView);
        MatchKit.tap(list, 0, R.id.tvCaptain);
        MatchKit.tap(list, 1, R.id.tvViseCaptain);
        captains.findViewById(R.id.btnPrimary).performClick();
        assertTrue(AppRunner.waitFor(captains::isFinishing, 8000));

        MatchKit.returnResult(screen, captainIntent[0], captains);
        assertTrue(screen.isFinishing());
        MatchKit.returnResult(match, createIntent[0], screen);
        TabLayout matchTabs = match.findViewById(R.id.tabLayout);
        assertTrue(AppRunner.waitFor(() -> matchTabs.getTabAt(2).getText().toString().equals("My Teams (1)"), 8000));
        MyTeamsFragmentKt myTeams = MatchKit.fragment(match, MyTeamsFragmentKt.class);
        assertTrue(AppRunner.waitFor(() -> MatchKit.list(myTeams).getAdapter() != null && MatchKit.list(myTeams).getAdapter().getItemCount() == 1, 8000));
        List<String> row = MatchKit.rowTexts(MatchKit.list(myTeams), 0);
        assertTrue(row.toString(), row.containsAll(List.of("Arjun Mehra", "Nikhil Rao")));
    }

    @Test
    public void picksPastALimitAreRefusedWithTheLimitsMessage() {
        MatchKit.signIn();
        Intent[] started = new Intent[1];
        ActivityCreateTeamKt screen = createFrom(MatchKit.openMatch(MatchKit.UPCOMING), started);
        MatchKit.pick(screen, 201, 202, 203, 204, 205, 206, 207);
        MatchKit.pick(screen, 208);
        assertTrue(MatchKit.screenTexts(screen).contains("Max 7 players from one team"));
        assertEquals("7/11", text(screen, R.id.tvPlayerCount));

        MatchKit.pick(screen, 222, 223, 224);
        assertEquals("You can select at most 6 players",
                ((TextView) MatchKit.roleTab(screen, PlayerRole.BAT).requireView().findViewById(R.id.tvPlayerSelectionLimit)).getText().toString());
        assertEquals("9/11", text(screen, R.id.tvPlayerCount));

        MatchKit.pick(screen, 228, 229, 226);
        assertTrue(MatchKit.screenTexts(screen).contains("Not enough credits left for this player"));
        assertEquals("11/11", text(screen, R.id.tvPlayerCount));
        assertEquals("5.0", text(screen, R.id.tvCreditCount));

        MatchKit.pick(screen, 202, 230, 231);
        assertTrue(MatchKit.screenTexts(screen).contains("You can select at most 11 players"));
        assertEquals("11/11", text(screen, R.id.tvPlayerCount));
    }

    @Test
    public void nextNeedsEveryRolesMinimumThenAFullTeam() {
        MatchKit.signIn();
        Intent[] started = new Intent[1];
        ActivityCreateTeamKt screen = createFrom(MatchKit.openMatch(MatchKit.UPCOMING), started);
        screen.findViewById(R.id.btnPrimary).performClick();
        assertEquals("Select at least 1 Wicket-keeper",
                ((TextView) MatchKit.roleTab(screen, PlayerRole.WK).requireView().findViewById(R.id.tvPlayerSelectionLimit)).getText().toString());

        MatchKit.pick(screen, 201);
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(0).select();
        screen.findViewById(R.id.btnPrimary).performClick();
        AppRunner.waitFor(() -> true, 0);
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("Select at least 3 Batsman",
                ((TextView) MatchKit.roleTab(screen, PlayerRole.BAT).requireView().findViewById(R.id.tvPlayerSelectionLimit)).getText().toString());

        MatchKit.pick(screen, 202, 203, 222, 206, 208, 209, 228);
        screen.findViewById(R.id.btnPrimary).performClick();
        AppRunner.waitFor(() -> true, 0);
        assertTrue(MatchKit.screenTexts(screen).contains("Select 3 more players to complete your team"));
        assertNull(AppRunner.nextStarted());
    }

    @Test
    public void savingNeedsACaptainAndADifferentViceCaptain() {
        MatchKit.signIn();
        Intent[] started = new Intent[1];
        ActivityCreateTeamKt screen = createFrom(MatchKit.openMatch(MatchKit.UPCOMING), started);
        MatchKit.pick(screen, MatchKit.TEAM);
        ActivityCaptainVCSelectionKt captains = next(screen, started);
        RecyclerView list = captains.findViewById(R.id.recyclerView);
        captains.findViewById(R.id.btnPrimary).performClick();
        assertTrue(MatchKit.screenTexts(captains).contains("Please select a captain"));
        MatchKit.tap(list, 0, R.id.tvCaptain);
        captains.findViewById(R.id.btnPrimary).performClick();
        assertTrue(MatchKit.screenTexts(captains).contains("Please select a vice captain"));
        MatchKit.tap(list, 0, R.id.tvViseCaptain);
        assertTrue(MatchKit.rowTexts(list, 0).containsAll(List.of("C", "1.5x")));
        captains.findViewById(R.id.btnPrimary).performClick();
        assertTrue(MatchKit.screenTexts(captains).contains("Please select a captain"));
        assertFalse(captains.isFinishing());
    }

    @Test
    public void leavingWithPicksAsksFirst() {
        MatchKit.signIn();
        Intent[] started = new Intent[1];
        ActivityCreateTeamKt screen = createFrom(MatchKit.openMatch(MatchKit.UPCOMING), started);
        MatchKit.pick(screen, 201);
        screen.onBackPressed();
        AppRunner.waitFor(() -> true, 0);
        ExitTeamBottomSheetFragmentKt sheet = MatchKit.fragment(screen, ExitTeamBottomSheetFragmentKt.class);
        assertNotNull(sheet);
        assertFalse(screen.isFinishing());
        sheet.requireView().findViewById(R.id.btnContinue).performClick();
        AppRunner.waitFor(() -> true, 0);
        assertNull(MatchKit.fragment(screen, ExitTeamBottomSheetFragmentKt.class));
        assertFalse(screen.isFinishing());
        assertEquals("1/11", text(screen, R.id.tvPlayerCount));

        screen.onBackPressed();
        AppRunner.waitFor(() -> true, 0);
        MatchKit.fragment(screen, ExitTeamBottomSheetFragmentKt.class).requireView().findViewById(R.id.btnDiscard).performClick();
        AppRunner.waitFor(() -> true, 0);
        assertTrue(screen.isFinishing());
    }
}
