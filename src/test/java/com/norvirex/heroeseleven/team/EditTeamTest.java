/*
 * Edits a saved team end to end: it is added on the server, opened from its My Teams row, changed
 * on the create screen and on the captain screen, saved, and checked in the refreshed list. The
 * edit screen gets the team id through the "extraTeamId" extra, and the id from UserSteps.addTeam
 * is matched against it. The tab count staying at one shows that the saved edit replaced the team
 * and added no second one.
 */
package com.norvirex.heroeseleven.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.UserSteps;
import com.norvirex.heroeseleven.activity.ActivityCaptainVCSelectionKt;
import com.norvirex.heroeseleven.activity.ActivityCreateTeamKt;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;
import com.norvirex.heroeseleven.fragment.MyTeamsFragmentKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Editing a team from My teams: other players and another captain, saved and listed. */
@RunWith(RobolectricTestRunner.class)
public class EditTeamTest {

    @Test
    public void editedTeamIsSavedAndTheListShowsTheChange() {
        UserSteps.signIn();
        int team = UserSteps.addTeam(UserSteps.UPCOMING, UserSteps.TEAM);
        ActivityMatchContestKt match = UserSteps.openMatch(UserSteps.UPCOMING);
        ((TabLayout) match.findViewById(R.id.tabLayout)).getTabAt(2).select();
        MyTeamsFragmentKt myTeams = UserSteps.fragment(match, MyTeamsFragmentKt.class);
        assertTrue(AppRunner.waitFor(() -> UserSteps.list(myTeams).getAdapter() != null && UserSteps.list(myTeams).getAdapter().getItemCount() == 1, 8000));
        // The row's edit area starts the create screen in edit mode for that team.
        UserSteps.tap(UserSteps.list(myTeams), 0, R.id.lnrEdit);
        Intent editIntent = UserSteps.started(3000);
        assertEquals(team, editIntent.getIntExtra("extraTeamId", -1));
        ActivityCreateTeamKt edit = AppRunner.launch(editIntent);
        // The saved players load from the server, so the count only reaches 11/11 after a wait.
        assertTrue(AppRunner.waitFor(() -> UserSteps.text(edit, R.id.tvPlayerCount).equals("11/11"), 8000));
        // The title carries the team's short name, T1 for the user's first team.
        assertTrue(edit.getTitle().toString().endsWith("(T1)"));

        // These two picks leave the count at eleven, so the team stays complete after the change.
        UserSteps.pick(edit, 230, 229);
        assertEquals("11/11", UserSteps.text(edit, R.id.tvPlayerCount));
        ActivityCaptainVCSelectionKt captains = UserSteps.captainsFrom(edit);
        RecyclerView list = captains.findViewById(R.id.recyclerView);
        // Row 0 shows Arjun Mehra with the 2x label.
        assertTrue(UserSteps.rowTexts(list, 0).containsAll(List.of("Arjun Mehra", "2x")));
        int last = list.getAdapter().getItemCount() - 1;
        assertTrue(UserSteps.rowTexts(list, last).contains("Gaurav Tandon"));
        // The captain moves to the last row, Gaurav Tandon.
        UserSteps.tap(list, last, R.id.tvCaptain);
        captains.findViewById(R.id.btnPrimary).performClick();
        assertTrue(AppRunner.waitFor(captains::isFinishing, 8000));

        UserSteps.returnResult(captains, edit);
        UserSteps.returnResult(edit, match);
        // The list must have reloaded with the new captain and still hold a single team, so the
        // edit did not add a second row.
        assertTrue(AppRunner.waitFor(() -> UserSteps.list(myTeams).getAdapter().getItemCount() == 1
                && UserSteps.rowTexts(UserSteps.list(myTeams), 0).contains("Gaurav Tandon"), 8000));
        assertTrue(UserSteps.rowTexts(UserSteps.list(myTeams), 0).contains("Nikhil Rao"));
        assertEquals("My Teams (1)", ((TabLayout) match.findViewById(R.id.tabLayout)).getTabAt(2).getText().toString());
    }
}
