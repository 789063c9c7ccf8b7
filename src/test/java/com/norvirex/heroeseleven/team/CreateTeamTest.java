/*
 * Drives team creation through the real screens: each test signs in, opens the upcoming match,
 * opens the create screen and picks players by id through UserSteps, then reads counts, tab labels
 * and on-screen messages. Results travel back up by UserSteps.returnResult, from the captain
 * screen to the create screen and then to the match. A saved team therefore shows in My Teams only
 * after both hand-offs. Wherever the app loads from the test server, AppRunner.waitFor polls a
 * condition for up to 8000 ms.
 */
package com.norvirex.heroeseleven.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.UserSteps;
import com.norvirex.heroeseleven.activity.ActivityCaptainVCSelectionKt;
import com.norvirex.heroeseleven.activity.ActivityCreateTeamKt;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;
import com.norvirex.heroeseleven.activity.ActivityTeamPreview;
import com.norvirex.heroeseleven.dialog.ExitTeamBottomSheetFragmentKt;
import com.norvirex.heroeseleven.fragment.MyTeamsFragmentKt;
import com.norvirex.heroeseleven.util.PlayerRole;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** Creating a team: players by role within the limits, then captain and vice captain. */
@RunWith(RobolectricTestRunner.class)
public class CreateTeamTest {

    @Test
    public void createdTeamIsSavedAndListedInMyTeams() {
        UserSteps.signIn();
        ActivityMatchContestKt match = UserSteps.openMatch(UserSteps.UPCOMING);
        ActivityCreateTeamKt screen = UserSteps.createTeamFrom(match);
        UserSteps.pick(screen, UserSteps.TEAM);
        // With the full TEAM picked, all eleven places are filled and 14.5 credits are left.
        assertEquals("11/11", UserSteps.text(screen, R.id.tvPlayerCount));
        assertEquals("14.5", UserSteps.text(screen, R.id.tvCreditCount));
        // The per-side counts add up to the squad: 6 + 5 = 11.
        assertEquals("CK 6", UserSteps.text(screen, R.id.tvTeamACount));
        assertEquals("DF 5", UserSteps.text(screen, R.id.tvTeamBCount));
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        // The role tab labels carry the picked count per role, and 1 + 4 + 2 + 4 = 11, which
        // matches tvPlayerCount.
        assertEquals("WK(1)", tabs.getTabAt(0).getText().toString());
        assertEquals("BAT(4)", tabs.getTabAt(1).getText().toString());
        assertEquals("AR(2)", tabs.getTabAt(2).getText().toString());
        assertEquals("BOWL(4)", tabs.getTabAt(3).getText().toString());

        ActivityCaptainVCSelectionKt captains = UserSteps.captainsFrom(screen);
        RecyclerView list = captains.findViewById(R.id.recyclerView);
        // Row 0 is made captain and row 1 vice captain, so the two roles sit on different rows and
        // saving is allowed.
        UserSteps.tap(list, 0, R.id.tvCaptain);
        UserSteps.tap(list, 1, R.id.tvViseCaptain);
        captains.findViewById(R.id.btnPrimary).performClick();
        // The save goes to the server, so the test waits for the captain screen to finish.
        assertTrue(AppRunner.waitFor(captains::isFinishing, 8000));

        // The captain screen's result reaches the create screen, which closes on it; its own
        // result is then handed on to the match.
        UserSteps.returnResult(captains, screen);
        assertTrue(screen.isFinishing());
        UserSteps.returnResult(screen, match);
        TabLayout matchTabs = match.findViewById(R.id.tabLayout);
        // Tab 2 of the match is My Teams, and its label count goes from none to one once the match
        // has reloaded.
        assertTrue(AppRunner.waitFor(() -> matchTabs.getTabAt(2).getText().toString().equals("My Teams (1)"), 8000));
        MyTeamsFragmentKt myTeams = UserSteps.fragment(match, MyTeamsFragmentKt.class);
        assertTrue(AppRunner.waitFor(() -> UserSteps.list(myTeams).getAdapter() != null && UserSteps.list(myTeams).getAdapter().getItemCount() == 1, 8000));
        List<String> row = UserSteps.rowTexts(UserSteps.list(myTeams), 0);
        // The row text list is put in the failure message, so a mismatch shows what the row held.
        assertTrue(row.toString(), row.containsAll(List.of("Arjun Mehra", "Nikhil Rao")));
    }

    @Test
    public void picksPastALimitAreRefusedWithTheLimitsMessage() {
        UserSteps.signIn();
        ActivityCreateTeamKt screen = UserSteps.createTeamFrom(UserSteps.openMatch(UserSteps.UPCOMING));
        // Seven picks are accepted here, which fills the one-team limit that the next pick runs
        // into.
        UserSteps.pick(screen, 201, 202, 203, 204, 205, 206, 207);
        // The eighth pick, 208, is refused with the one-team message, and the count stays at 7.
        UserSteps.pick(screen, 208);
        assertTrue(UserSteps.screenTexts(screen).contains("Max 7 players from one team"));
        assertEquals("7/11", UserSteps.text(screen, R.id.tvPlayerCount));

        // Of these three picks the count rises by only two, from 7 to 9, and the bat tab shows its
        // six-player cap.
        UserSteps.pick(screen, 222, 223, 224);
        assertEquals("You can select at most 6 players",
                ((TextView) UserSteps.roleTab(screen, PlayerRole.BAT).requireView().findViewById(R.id.tvPlayerSelectionLimit)).getText().toString());
        assertEquals("9/11", UserSteps.text(screen, R.id.tvPlayerCount));

        // Three more picks would make 12, but the count stops at 11 and the credit message shows,
        // leaving 5.0 credits.
        UserSteps.pick(screen, 228, 229, 226);
        assertTrue(UserSteps.screenTexts(screen).contains("Not enough credits left for this player"));
        assertEquals("11/11", UserSteps.text(screen, R.id.tvPlayerCount));
        assertEquals("5.0", UserSteps.text(screen, R.id.tvCreditCount));

        // Once the team is full, this batch leaves the count at 11/11 and shows the eleven-player
        // message.
        UserSteps.pick(screen, 202, 230, 231);
        assertTrue(UserSteps.screenTexts(screen).contains("You can select at most 11 players"));
        assertEquals("11/11", UserSteps.text(screen, R.id.tvPlayerCount));
    }

    @Test
    public void nextNeedsEveryRolesMinimumThenAFullTeam() {
        UserSteps.signIn();
        ActivityCreateTeamKt screen = UserSteps.createTeamFrom(UserSteps.openMatch(UserSteps.UPCOMING));
        // Next with no picks at all puts the wicket-keeper minimum on the WK tab.
        screen.findViewById(R.id.btnPrimary).performClick();
        assertEquals("Select at least 1 Wicket-keeper",
                ((TextView) UserSteps.roleTab(screen, PlayerRole.WK).requireView().findViewById(R.id.tvPlayerSelectionLimit)).getText().toString());

        // After one keeper is picked, tab 0 is reselected so that the check below can see Next
        // move the pager on.
        UserSteps.pick(screen, 201);
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(0).select();
        screen.findViewById(R.id.btnPrimary).performClick();
        AppRunner.waitFor(() -> true, 0);
        // With the keeper minimum met, Next moves the pager to tab 1 and shows the batsman minimum
        // there.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("Select at least 3 Batsman",
                ((TextView) UserSteps.roleTab(screen, PlayerRole.BAT).requireView().findViewById(R.id.tvPlayerSelectionLimit)).getText().toString());

        // Seven more picks make eight in all, so 11 - 8 = 3 players are still missing.
        UserSteps.pick(screen, 202, 203, 222, 206, 208, 209, 228);
        screen.findViewById(R.id.btnPrimary).performClick();
        AppRunner.waitFor(() -> true, 0);
        assertTrue(UserSteps.screenTexts(screen).contains("Select 3 more players to complete your team"));
        // No screen is started while the team is incomplete.
        assertNull(AppRunner.nextStarted());
    }

    @Test
    public void nextWithoutThePlayerListShowsWhatIsMissing() {
        UserSteps.signIn();
        ActivityMatchContestKt match = UserSteps.openMatch(UserSteps.UPCOMING);
        // Only the next player-list request fails, so the create screen opens with no players to
        // pick.
        AppRunner.server.failNext("getTeamPlayerList");
        match.findViewById(R.id.btnPrimary).performClick();
        ActivityCreateTeamKt screen = AppRunner.launch(UserSteps.started(3000));
        UserSteps.waitShown(screen, "Something went wrong");
        screen.findViewById(R.id.btnPrimary).performClick();
        // With zero picks, Next reports all 11 places as missing and leaves the screen open.
        assertTrue(UserSteps.screenTexts(screen).contains("Select 11 more players to complete your team"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void savingNeedsACaptainAndADifferentViceCaptain() {
        UserSteps.signIn();
        ActivityCreateTeamKt screen = UserSteps.createTeamFrom(UserSteps.openMatch(UserSteps.UPCOMING));
        UserSteps.pick(screen, UserSteps.TEAM);
        ActivityCaptainVCSelectionKt captains = UserSteps.captainsFrom(screen);
        RecyclerView list = captains.findViewById(R.id.recyclerView);
        captains.findViewById(R.id.btnPrimary).performClick();
        // Saving with no captain is refused first, before the vice captain is checked.
        assertTrue(UserSteps.screenTexts(captains).contains("Please select a captain"));
        UserSteps.tap(list, 0, R.id.tvCaptain);
        captains.findViewById(R.id.btnPrimary).performClick();
        assertTrue(UserSteps.screenTexts(captains).contains("Please select a vice captain"));
        // The vice captain tap lands on the captain's own row.
        UserSteps.tap(list, 0, R.id.tvViseCaptain);
        // After that tap, row 0 shows C with the 1.5x label.
        assertTrue(UserSteps.rowTexts(list, 0).containsAll(List.of("C", "1.5x")));
        captains.findViewById(R.id.btnPrimary).performClick();
        // Saving now asks for a captain again, and the screen stays open.
        assertTrue(UserSteps.screenTexts(captains).contains("Please select a captain"));
        assertFalse(captains.isFinishing());
    }

    @Test
    public void rolesMovedFarDownTheListLeaveOneCaptainAndOneViceCaptainInThePreview() {
        UserSteps.signIn();
        ActivityCreateTeamKt screen = UserSteps.createTeamFrom(UserSteps.openMatch(UserSteps.UPCOMING));
        UserSteps.pick(screen, UserSteps.TEAM);
        // A short screen is set before the captain screen is made, so the first and the last rows
        // of its list are not on screen at the same time.
        RuntimeEnvironment.setQualifiers("w411dp-h640dp");
        ActivityCaptainVCSelectionKt captains = UserSteps.captainsFrom(screen);
        RecyclerView list = captains.findViewById(R.id.recyclerView);
        UserSteps.tap(list, 0, R.id.tvCaptain);
        UserSteps.tap(list, 1, R.id.tvViseCaptain);
        // Captain and vice are moved from rows 0 and 1 to the last two rows, which lie far down
        // the list.
        int last = list.getAdapter().getItemCount() - 1;
        UserSteps.tap(list, last, R.id.tvCaptain);
        UserSteps.tap(list, last - 1, R.id.tvViseCaptain);
        // btnSecondary opens the preview of the picks and roles as they stand.
        captains.findViewById(R.id.btnSecondary).performClick();
        // A taller screen is set before the preview is made, for the texts it lays out and the
        // test counts.
        RuntimeEnvironment.setQualifiers("w411dp-h1600dp");
        ActivityTeamPreview preview = AppRunner.launch(UserSteps.started(3000));
        List<String> texts = UserSteps.screenTexts(preview);
        // Collections.frequency counts exact matches, so exactly one C and one VC must appear
        // across the whole preview.
        assertEquals(texts.toString(), 1, Collections.frequency(texts, "C"));
        assertEquals(texts.toString(), 1, Collections.frequency(texts, "VC"));
    }

    @Test
    public void leavingWithPicksAsksFirst() {
        UserSteps.signIn();
        ActivityCreateTeamKt screen = UserSteps.createTeamFrom(UserSteps.openMatch(UserSteps.UPCOMING));
        // One pick is enough for Back to ask before leaving.
        UserSteps.pick(screen, 201);
        screen.onBackPressed();
        AppRunner.waitFor(() -> true, 0);
        ExitTeamBottomSheetFragmentKt sheet = UserSteps.fragment(screen, ExitTeamBottomSheetFragmentKt.class);
        assertNotNull(sheet);
        assertFalse(screen.isFinishing());
        // Continue closes the sheet, keeps the single pick and leaves the screen open.
        sheet.requireView().findViewById(R.id.btnContinue).performClick();
        AppRunner.waitFor(() -> true, 0);
        assertNull(UserSteps.fragment(screen, ExitTeamBottomSheetFragmentKt.class));
        assertFalse(screen.isFinishing());
        assertEquals("1/11", UserSteps.text(screen, R.id.tvPlayerCount));

        screen.onBackPressed();
        AppRunner.waitFor(() -> true, 0);
        // On the second Back, Discard closes the create screen.
        UserSteps.fragment(screen, ExitTeamBottomSheetFragmentKt.class).requireView().findViewById(R.id.btnDiscard).performClick();
        AppRunner.waitFor(() -> true, 0);
        assertTrue(screen.isFinishing());
    }
}
