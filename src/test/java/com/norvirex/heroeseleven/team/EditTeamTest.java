package com.norvirex.heroeseleven.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.activity.ActivityCaptainVCSelectionKt;
import com.norvirex.heroeseleven.activity.ActivityCreateTeamKt;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;
import com.norvirex.heroeseleven.fragment.MyTeamsFragmentKt;
import com.norvirex.heroeseleven.match.MatchKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Editing a team from My teams: other players and another captain, saved and listed. */
@RunWith(RobolectricTestRunner.class)
public class EditTeamTest {

    @Test
    public void editedTeamIsSavedAndTheListShowsTheChange() {
        MatchKit.signIn();
        int team = MatchKit.addTeam(MatchKit.UPCOMING, MatchKit.TEAM);
        ActivityMatchContestKt match = MatchKit.openMatch(MatchKit.UPCOMING);
        ((TabLayout) match.findViewById(R.id.tabLayout)).getTabAt(2).select();
        MyTeamsFragmentKt myTeams = MatchKit.fragment(match, MyTeamsFragmentKt.class);
        assertTrue(AppRunner.waitFor(() -> MatchKit.list(myTeams).getAdapter() != null && MatchKit.list(myTeams).getAdapter().getItemCount() == 1, 8000));
        MatchKit.tap(MatchKit.list(myTeams), 0, R.id.lnrEdit);
        Intent editIntent = MatchKit.started(3000);
        assertEquals(team, editIntent.getIntExtra("extraTeamId", -1));
        ActivityCreateTeamKt edit = AppRunner.launch(editIntent);
        assertTrue(AppRunner.waitFor(() -> CreateTeamTest.text(edit, R.id.tvPlayerCount).equals("11/11"), 8000));
        assertTrue(edit.getTitle().toString().endsWith("(T1)"));

        MatchKit.pick(edit, 230, 229);
        assertEquals("11/11", CreateTeamTest.text(edit, R.id.tvPlayerCount));
        Intent[] captainIntent = new Intent[1];
        ActivityCaptainVCSelectionKt captains = CreateTeamTest.next(edit, captainIntent);
        RecyclerView list = captains.findViewById(R.id.recyclerView);
        assertTrue(MatchKit.rowTexts(list, 0).containsAll(List.of("Arjun Mehra", "2x")));
        int last = list.getAdapter().getItemCount() - 1;
        assertTrue(MatchKit.rowTexts(list, last).contains("Gaurav Tandon"));
        MatchKit.tap(list, last, R.id.tvCaptain);
        captains.findViewById(R.id.btnPrimary).performClick();
        assertTrue(AppRunner.waitFor(captains::isFinishing, 8000));

        MatchKit.returnResult(edit, captainIntent[0], captains);
        MatchKit.returnResult(match, editIntent, edit);
        assertTrue(AppRunner.waitFor(() -> MatchKit.list(myTeams).getAdapter().getItemCount() == 1
                && MatchKit.rowTexts(MatchKit.list(myTeams), 0).contains("Gaurav Tandon"), 8000));
        assertTrue(MatchKit.rowTexts(MatchKit.list(myTeams), 0).contains("Nikhil Rao"));
        assertEquals("My Teams (1)", ((TabLayout) match.findViewById(R.id.tabLayout)).getTabAt(2).getText().toString());
    }
}
