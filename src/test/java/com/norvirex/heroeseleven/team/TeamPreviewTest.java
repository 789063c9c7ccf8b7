/*
 * Checks the team preview from two of its entry points: the name on a saved team's My Teams row,
 * and the preview button on the create screen while picks are still under way. The preview helper
 * checks that the started intent targets the preview screen, launches it, and waits until the
 * roster has loaded before any texts are read.
 */
package com.norvirex.heroeseleven.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.norvirex.heroeseleven.AppRunner;
import com.norvirex.heroeseleven.NorviRex;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.UserSteps;
import com.norvirex.heroeseleven.activity.ActivityCreateTeamKt;
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt;
import com.norvirex.heroeseleven.activity.ActivityTeamPreview;
import com.norvirex.heroeseleven.fragment.MyTeamsFragmentKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The team preview, opened from My teams, from team creation and from a contest's leaderboard. */
@RunWith(RobolectricTestRunner.class)
public class TeamPreviewTest {

    /**
     * Checks the intent, launches the preview, and waits up to 8000 ms for "Arjun Mehra", so every
     * caller's team must include that player.
     */
    private static ActivityTeamPreview preview(Intent started) {
        assertEquals(ActivityTeamPreview.class.getName(), started.getComponent().getClassName());
        ActivityTeamPreview screen = AppRunner.launch(started);
        assertTrue(AppRunner.waitFor(() -> UserSteps.screenTexts(screen).contains("Arjun Mehra"), 8000));
        return screen;
    }

    @Test
    public void myTeamsRowShowsTheSavedTeam() {
        UserSteps.signIn();
        UserSteps.addTeam(UserSteps.UPCOMING, UserSteps.TEAM);
        ActivityMatchContestKt match = UserSteps.openMatch(UserSteps.UPCOMING);
        ((TabLayout) match.findViewById(R.id.tabLayout)).getTabAt(2).select();
        MyTeamsFragmentKt myTeams = UserSteps.fragment(match, MyTeamsFragmentKt.class);
        assertTrue(AppRunner.waitFor(() -> UserSteps.list(myTeams).getAdapter() != null && UserSteps.list(myTeams).getAdapter().getItemCount() == 1, 8000));
        // Tapping the team name on the My Teams row opens that team's preview.
        UserSteps.tap(UserSteps.list(myTeams), 0, R.id.tvTeamName);
        ActivityTeamPreview screen = preview(UserSteps.started(3000));
        List<String> texts = UserSteps.screenTexts(screen);
        // The header ends with the team's short name, T1 for the user's first team.
        assertTrue(((TextView) screen.findViewById(R.id.tvTeamName)).getText().toString().endsWith("(T1)"));
        assertTrue(texts.toString(), texts.containsAll(List.of("Nikhil Rao", "Harsh Tiwari", "C", "VC", "9.0 Cr")));
    }

    @Test
    public void teamCreationPreviewShowsThePicksSoFar() {
        UserSteps.signIn();
        ActivityMatchContestKt match = UserSteps.openMatch(UserSteps.UPCOMING);
        ActivityCreateTeamKt create = UserSteps.createTeamFrom(match);
        // Only three players are picked, so the preview shows a partial team.
        UserSteps.pick(create, 201, 205, 227);
        // btnSecondary on the create screen previews the current picks under the signed-in user's
        // team name.
        create.findViewById(R.id.btnSecondary).performClick();
        ActivityTeamPreview screen = preview(UserSteps.started(3000));
        List<String> texts = UserSteps.screenTexts(screen);
        assertTrue(texts.toString(), texts.containsAll(List.of("Nikhil Rao", "Yash Chawla", NorviRex.getApp().getCurrentUser().getTeamName())));
        // Harsh Tiwari is not among the three picks, so the preview must not list him.
        assertTrue(texts.toString(), !texts.contains("Harsh Tiwari"));
    }
}
